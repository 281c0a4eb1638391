/*
 * Backs an icon-and-title picker list, built either from plain strings sharing one icon or from
 * model rows whose titles and icons come from the rows. Titles and icon ids are kept in two
 * parallel lists filled by the constructors. getView reads both by position and falls back to the
 * k99 drawable when an icon id is 0 or none is stored.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.model.DataAccount;
import valneria.model.DataBase;
import valneria.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;

public class ChoiceListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context = null;

    /**
     * Every title gets the same defaultIconId, so iconIds holds one entry per title; a null title
     * list leaves iconIds empty.
     */
    public ChoiceListAdapter(Context context, List<String> in_titles, int defaultIconId) {
        inflater = LayoutInflater.from(context);
        titles = in_titles;
        iconIds = new ArrayList<Integer>();
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                iconIds.add(new Integer(defaultIconId));
            }
        }
        this.context = context;
    }

    public class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    public List<String> titles = null;
    public List<Integer> iconIds = null;

    /**
     * With no icon ids at all, k99 is returned. An id of 0 is overwritten with k99 in the list
     * itself, so later calls return it directly. Other positions must lie within iconIds.
     */
    public int getIconId(int position) {
        if (iconIds.size() == 0) {
            return (R.drawable.k99);
        } else if (iconIds.get(position).intValue() == 0) {
            iconIds.set(position, Integer.valueOf(R.drawable.k99));
            return (R.drawable.k99);
        } else {
            return (iconIds.get(position).intValue());
        }
    }

    /**
     * An empty list yields the "add new item" prompt instead of indexing; getView reads titles
     * directly rather than through this method.
     */
    public String getTitle(int position) {
        if (titles.size() == 0) {
            return (context.getResources().getString(R.string.plz_add_new_item));
        } else {
            return (titles.get(position));
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    /**
     * Rows carry no item object or id, so callers work from the position alone.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_choice_list_item, null);

            holder = new ViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.image);
            holder.titleView = (TextView) view.findViewById(R.id.text);

            ThemeManager.applyTextColors(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An exception while setting the icon or title is printed, and the row view is still
        // returned.
        try {
            holder.iconView.setImageResource(getIconId(position));
            holder.titleView.setText(titles.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * A list whose first element is a DataAccount is read as accounts, each row cast and shown by
     * TitleMoney; any other DataBase list uses Title. Icons go through resolveDrawableK99 in both
     * cases. The list must be non-null, and an empty one leaves both lists empty.
     */
    public ChoiceListAdapter(Context context, List<? extends DataBase> list) {//利用有圖示資料來產生
        titles = new ArrayList<String>();
        iconIds = new ArrayList<Integer>();
        inflater = LayoutInflater.from(context);
        this.context = context;
        if ((list.size() > 0) && (list.get(0) instanceof DataAccount)) {
            for (int i = 0; i < list.size(); i++) {
                DataAccount row = (DataAccount) list.get(i);
                titles.add(row.TitleMoney);
                iconIds.add(main.resolveDrawableK99(context, row.Icon));
            }
        } else {
            for (DataBase row : list) {
                titles.add(row.Title);
                iconIds.add(main.resolveDrawableK99(context, row.Icon));
            }
        }
    }
}
