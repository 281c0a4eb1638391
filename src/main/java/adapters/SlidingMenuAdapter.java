/*
 * Builds and draws the sliding menu as one flat list of DataExpandModel entries: header rows
 * (order 1) and sub-rows (order 2) placed right after their header. buildMenu fills the list from
 * language checks, group VIP status, a remote-config title and the magazine flag. The database
 * header is the only expandable one, and its five sub-rows are added only when buildMenu gets 5.
 * getView draws each entry and wires the expandable header so that a tap rebuilds the list
 * expanded or collapsed and refreshes the view.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.MemberHelper;
import valneria.helper.badge.NewBadgeManager;
import valneria.model.DataExpandModel;
import valneria.utils.RemoteConfigHelper;

import badge.Badge;
import badge.BadgeAttacher;
import app.feature.LanguageCheck;
import app.theme.ThemeManager;

import java.util.ArrayList;

public class SlidingMenuAdapter extends BaseAdapter
{
    /**
     * Rebuilt by buildMenu; getView and the click handler read it by list position.
     */
    public ArrayList<DataExpandModel> menuItems =new ArrayList<DataExpandModel>();
    public LayoutInflater inflater;
    public Context context=null;
    /**
     * Read by buildMenu and getView; setMagazineEnabled changes it and rebuilds the list.
     */
    public boolean magazineEnabled=false;

    /**
     * The checked argument marks the header as expandable by setting selected, which gives it the
     * arrow and click handler in getView; the item's own checked field, meaning expanded, always
     * starts false and is set by buildMenu.
     */
    public final DataExpandModel addHeaderItem(int index, String name, int iconResId, boolean checked, DataExpandModel.EAction action)
    {

        DataExpandModel item = new DataExpandModel();
        item.pageIndex=index;
        item.label=name;
        item.iconRes=iconResId;
        item.checked=false;
        item.order=1;


        if(checked==true)
        {

            item.selected=true;
        }
        item.action=action;
        menuItems.add(item);
        return item;
    }

    /**
     * Adds an order-2 row, drawn with the second layout; it lands right after the header only
     * because buildMenu calls it next.
     */
    public final DataExpandModel addSubItem(int index, String name, int iconResId, int parentId, DataExpandModel.EAction action)
    {

        DataExpandModel item = new DataExpandModel();
        item.pageIndex=index;
        item.label=name;
        item.iconRes=iconResId;
        item.order=2;
        item.selected=false;
        menuItems.add(item);
        // Assigned after adding; the list holds the same object, so the action still applies.
        item.action=action;
        return item;
    }

    /**
     * Clears and refills the list in display order; curIndex 5 expands the database header and any
     * other value leaves it collapsed. buildMenu(5) yields the database header with checked true
     * followed by entries 51 to 55. It reads strings through the context field, so that must be
     * set first.
     */
    public final void buildMenu(int curIndex)
    {
        DataExpandModel item;
        menuItems.clear();

        // Pay and, when VIP manager, the group VIP entry appear only when LanguageCheck.isEnabled;
        // store and achievement also need traditional Chinese.
        if(LanguageCheck.isEnabled())
        {
            if( MemberHelper.isGroupVipManager())
            {
                addHeaderItem(101, context.getString(R.string.menu_group_vip_manager), R.drawable.icon_menu_group_vip_manager,false, DataExpandModel.EAction.GroupVIP);
            }
            addHeaderItem(1,context.getString(R.string.menu_pay_center), R.drawable.icon_menu_paycenter,false, DataExpandModel.EAction.Pay);

            if(LanguageCheck.isTraditionalChinese())
            {
                addHeaderItem(2,"點數商城", R.drawable.icon_menu_store,false, DataExpandModel.EAction.Store);
                addHeaderItem(3,"成就系統", R.drawable.icon_menu_achivement,false, DataExpandModel.EAction.Achievement);
            }
        }

        addHeaderItem(4, context.getString(R.string.menu_cyclepay_remind), R.drawable.icon_menu_cyclepay, false, DataExpandModel.EAction.CyclePay);


        if(LanguageCheck.isEnabled())
        {
            addHeaderItem(21, RemoteConfigHelper.getBankExchangeRateTitle(), R.drawable.icon_menu_bank_exchange_rates, false, DataExpandModel.EAction.BankExchangeRates);
        }


        addHeaderItem(5,context.getString(R.string.menu_database), R.drawable.icon_menu_data, true, DataExpandModel.EAction.DatabaseMneu);
        if(curIndex==5)
        {
            // The entry just added is the database header, so it is the last in the list.
            item = menuItems.get(menuItems.size()-1);//DatabaseMneu
            item.checked=true;
            addSubItem(51,context.getString(R.string.main_menu4_7), R.drawable.icon_cloud, item.pageIndex, DataExpandModel.EAction.CWCloud);
            addSubItem(52,context.getString(R.string.main_menu4_5), R.drawable.icon_menu_data, item.pageIndex, DataExpandModel.EAction.BackupDB);
            addSubItem(53,context.getString(R.string.main_menu4_6), R.drawable.icon_menu_data, item.pageIndex, DataExpandModel.EAction.RestoreDB);
            addSubItem(54,context.getString(R.string.main_menu4_3), R.drawable.icon_file, item.pageIndex, DataExpandModel.EAction.ExportExcel);
            addSubItem(55,context.getString(R.string.main_menu4_4), R.drawable.icon_file, item.pageIndex, DataExpandModel.EAction.ExportCSV);
        }


        if(LanguageCheck.isEnabled() && magazineEnabled)
        {
            addHeaderItem(6,context.getString(R.string.main_menu_magzine), R.drawable.icon_menu_magazine,false, DataExpandModel.EAction.MAGAZINE);
        }


        // Coupon and FAQ entries appear only for traditional Chinese.
        if(LanguageCheck.isTraditionalChinese())
        {
            addHeaderItem(7,context.getString(R.string.main_menu_coupon), R.drawable.icon_menu_coupon, false, DataExpandModel.EAction.COUPON);
            addHeaderItem(8,"常見問題", R.drawable.icon_menu_qa, false, DataExpandModel.EAction.FAQ);
        }


        // Settings is always added last.
        addHeaderItem(9,context.getString(R.string.main_menu_setting), R.drawable.index_icon_setting,false, DataExpandModel.EAction.Setting);
    }

    /**
     * Rebuilds with the default expansion, collapsed for traditional Chinese and expanded
     * otherwise. It does not notify the view, so a caller with a list already shown has to.
     */
    public void setMagazineEnabled(boolean value)
    {
        magazineEnabled=value;
        if(LanguageCheck.isTraditionalChinese())
        {
            buildMenu(0);
        }
        else
        {
            buildMenu(5);
        }
    }

    /**
     * Context is stored before buildMenu, which reads its strings through it.
     */
    public SlidingMenuAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        this.context=context;
        if(LanguageCheck.isTraditionalChinese())
        {
            buildMenu(0);
        }
        else
        {
            buildMenu(5);
        }


    }


    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Views and badge looked up once per inflated row and kept in the row's tag.
     */
    public class MenuViewHolder
    {
        public LinearLayout group1Layout;
        public LinearLayout group2Layout;
        public TextView title;
        public ImageView icon;
        public TextView subTitle;
        public ImageView subIcon;
        public ImageView iconExpand;
        public View badgeView;
        public Badge badge;
    }

    @Override
    public View getView(int position, View cacheView, ViewGroup parent)
    {
        final MenuViewHolder holder;
        View vi=cacheView;
        if(cacheView==null)
        {
            vi=inflater.inflate(R.layout.adapter_home_slidingmenu, null);
            holder=new MenuViewHolder();

            holder.group1Layout=(LinearLayout)vi.findViewById(R.id.group1);
            holder.group2Layout=(LinearLayout)vi.findViewById(R.id.group2);
            holder.title=(TextView)vi.findViewById(R.id.title);
            holder.icon=(ImageView)vi.findViewById(R.id.icon);

            holder.subTitle=(TextView)vi.findViewById(R.id.subTitle);
            holder.subIcon=(ImageView)vi.findViewById(R.id.subIcon);

            holder.iconExpand=(ImageView)vi.findViewById(R.id.icon_expand);

            holder.badgeView =  vi.findViewById(R.id.badge_view);
            // The badge is bound once per inflated row and reused when the row is recycled.
            holder.badge = new BadgeAttacher(context).bindTarget( holder. badgeView);
            holder.badge.setGravity(Gravity.END| Gravity.TOP);

            holder.title.setAlpha(0.8f);
            holder.icon.setAlpha(0.8f);

            holder.subTitle.setAlpha(0.8f);
            holder.subIcon.setAlpha(0.8f);

            vi.setTag(holder);
        }
        else
        {
            holder=(MenuViewHolder) vi.getTag();
        }
        // Theme text color is applied on every bind because rows are reused.
        ThemeManager.applyListTextColor(holder.title);
        ThemeManager.applyListTextColor(holder.subTitle);



        DataExpandModel item = menuItems.get(position);
        if(item.order==1)
        {
            holder.group1Layout.setVisibility(View.VISIBLE);
            holder.group2Layout.setVisibility(View.GONE);

            holder.title.setText(menuItems.get(position).label);
            holder.icon.setImageResource(menuItems.get(position).iconRes);
            ThemeManager.tintImage(holder.icon);


            // Only headers added as expandable get the arrow and the tap handler.
            if(item.selected)
            {
                holder.iconExpand.setVisibility(View.VISIBLE);

                // Down arrow while collapsed, up arrow while expanded.
                if(item.checked==false)
                {
                    holder.iconExpand.setImageResource(R.drawable.icon_down);
                    ThemeManager.tintImage(holder.iconExpand);
                }
                else
                {
                    holder.iconExpand.setImageResource(R.drawable.icon_up);
                    ThemeManager.tintImage(holder.iconExpand);
                }
                // The tag stores this row's position, so the listener reads the current position
                // at tap time instead of capturing it.
                holder.group1Layout.setTag(position);
                holder.group1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        main.vibrateAsync(context);
                        int dataPosition = (int)view.getTag();

                        DataExpandModel data = menuItems.get(dataPosition);
                        // An expanded header collapses through buildMenu(0); a collapsed one
                        // expands through its own pageIndex, 5 for the database header.
                        if(data.checked==true)
                        {
                            buildMenu(0);
                        }
                        else
                        {
                            buildMenu(data.pageIndex);
                        }
                        // Rebuilding changes the row count, so the list must be told to redraw.
                        notifyDataSetChanged();

                    }
                });
            }
            else
            {
                holder.iconExpand.setVisibility(View.GONE);
                // setOnClickListener makes the view clickable even with a null listener, so
                // clickable is cleared afterward; a recycled row that showed the expandable header
                // then stops taking taps.
                holder.group1Layout.setOnClickListener(null);
                holder.group1Layout.setClickable(false);
            }

            // Reset on every bind so a recycled row does not keep another entry's count.
            holder.badge.setCount(0);
            // The first row gets no badge and keeps its background.
            if(position!=0)
            {
                if( LanguageCheck.isEnabled() && LanguageCheck.isTraditionalChinese())
                {
                    // Unread counts appear only for the store (pageIndex 2) and achievement
                    // (pageIndex 3) entries.
                    if(menuItems.get(position).pageIndex==2)
                    {
                        holder.badge.setCount(NewBadgeManager.getUnreadCount(context, NewBadgeManager.NewBadgeMode.Market));
                    }
                    if(menuItems.get(position).pageIndex==3)
                    {
                        holder.badge.setCount(NewBadgeManager.getUnreadCount(context, NewBadgeManager.NewBadgeMode.Achievement));
                    }
                }
                if(magazineEnabled && item.action== DataExpandModel.EAction.MAGAZINE)
                {

                }
                else if(item.action== DataExpandModel.EAction.COUPON)
                {

                }
                // Headers after the first get a transparent background.
                holder.group1Layout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        else if(item.order==2)
        {
            // Sub-rows hide the header layout and show the indented one.
            holder.group1Layout.setVisibility(View.GONE);
            holder.group2Layout.setVisibility(View.VISIBLE);
            holder.subTitle.setText(menuItems.get(position).label);
            holder.subIcon.setImageResource(menuItems.get(position).iconRes);
            ThemeManager.tintImage(holder.subIcon);
        }

        return vi;
    }
}
