/*
 * Shows budget categories (DataKind) as list rows with a planned amount, a spent or received
 * amount, a capped progress bar and an icon, for either the expense or the income kind table
 * chosen by kindMode. As a drop listener it writes a dragged row's new sort value to the database
 * and asks the hosting BudgetActivity to reload. editMode and sortMode only toggle the info and
 * sort button areas in each row. getView reads them on each bind, so rows already drawn change
 * only after the list is refreshed.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valneria.ui.widget.DropListener;
import valneria.ui.widget.RemoveListener;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.EEditMode;
import valneria.enums.ESortMode;
import valneria.helper.database.DBMethod.EKindMode;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataBase;
import valneria.model.DataKind;
import valneria.utils.DecimalUtils;
import valneria.viewcontroller.BudgetActivity;

import java.util.List;

import app.theme.ThemeManager;

public class BudgetAdapter extends BaseAdapter implements RemoveListener, DropListener {
    public LayoutInflater inflater;
    /**
     * Backing rows, shared by reference with the caller; getCount and getView read it directly, so
     * it must be non-null before the list is shown.
     */
    public List<DataKind> kinds = null;
    /**
     * Selects which table onDrop writes to and which sign, colour and icon set getView uses; any
     * value other than expense is handled as income.
     */
    public EKindMode kindMode;
    public Context context = null;
    public EEditMode editMode = EEditMode.Normal;
    public ESortMode sortMode = ESortMode.Normal;

    public class ViewHolder {
        public TextView titleView;
        public TextView moneyView;
        public TextView outView;
        public ProgressBar progressBar;
        public ImageView iconView;
        public RelativeLayout infoButtonLayout;
        public RelativeLayout sortButtonLayout;

        public ViewHolder() {}
    }

    public BudgetAdapter(Context context, List<DataKind> list, EKindMode mode) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.kinds = list;
        this.kindMode = mode;
    }

    @Override
    public void onDrop(int from, int to) {
        // Returns without writing only when to equals from + 1, e.g. from 2 to 3; any other pair,
        // including to == from, goes on to the update.
        if (to - from - 1 == 0) return;
        main.vibrateAsync(context);
        DataBase move_kind = kinds.get(from);
        DataKind target_kind = kinds.get(to);

        // The dragged row gets a sort value of 5 plus the target's Order, e.g. target Order 3
        // gives "8", written to kind_table for expense kinds and to in_kind_table otherwise, keyed
        // by the dragged row's ID.
        DatabaseHelper pDB = new DatabaseHelper(context);
        if (kindMode == EKindMode.expense) {
            pDB.updateField("kind_table", move_kind.ID, "sort", Integer.toString(5 + target_kind.Order));
        } else {
            pDB.updateField("in_kind_table", move_kind.ID, "sort", Integer.toString(5 + target_kind.Order));
        }

        // Only a BudgetActivity host reloads; with any other context the database changes but this
        // adapter keeps its current rows until setData is called.
        if (context instanceof BudgetActivity) {
            ((BudgetActivity) context).reloadData(true);
        }
    }

    /**
     * Replaces rows and mode without calling notifyDataSetChanged, so the caller triggers the
     * redraw.
     */
    public void setData(List<DataKind> list, EKindMode mode) {
        this.kinds = list;
        this.kindMode = mode;
    }

    public void setEditMode(EEditMode kind) {
        editMode = kind;
    }

    public void setSortMode(ESortMode kind) {
        sortMode = kind;
    }

    @Override
    public int getCount() {
        return kinds.size();
    }

    @Override
    public Object getItem(int i) {
        return kinds.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so an id follows the slot, not the kind, when rows
        // are reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // findViewById and text colouring run only when a row is inflated; recycled views reuse
        // the holder stored in their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_budget, null);

            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.preTitle);
            holder.moneyView = (TextView) view.findViewById(R.id.preMoney);
            holder.outView = (TextView) view.findViewById(R.id.preOut);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.preProgress);
            holder.iconView = (ImageView) view.findViewById(R.id.preIcon);

            ImageView deleteTagBtn = (ImageView) view.findViewById(R.id.btnInfo);
            ImageView sortBtn = (ImageView) view.findViewById(R.id.btnSort);
            holder.infoButtonLayout = (RelativeLayout) view.findViewById(R.id.layoutBtnInfo);
            holder.sortButtonLayout = (RelativeLayout) view.findViewById(R.id.layoutBtnSort);
            ThemeManager.applyTextColors(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DataKind kind = kinds.get(position);
        holder.titleView.setText(kind.Title);
        // Each amount is a label or sign, the currency name and a thousands-formatted value.
        holder.moneyView.setText(context.getResources().getString(R.string.pre_value1) + " " + main.currencyName + " " + main.formatThousands(DecimalUtils.floatToString(kind.PreMoney)));
        if (kindMode == EKindMode.expense) {
            holder.outView.setText(main.outSign + " " + main.currencyName + " " + main.formatThousands(DecimalUtils.floatToString(kind.ExpenseMoney)));
            ThemeManager.applyMoneyOutColor(holder.outView);
        } else {
            holder.outView.setText(main.inSign + " " + main.currencyName + " " + main.formatThousands(DecimalUtils.floatToString(kind.ExpenseMoney)));
            ThemeManager.applyMoneyInColor(holder.outView);
        }

        // Percent of budget used, rounded and capped at 100: spent 150 of 100 gives 150, then 100.
        // A budget of 0 or less shows 0 instead of dividing by zero.
        int progress = kind.PreMoney > 0 ? Math.round(kind.ExpenseMoney * 100 / kind.PreMoney) : 0;
        if (progress > 100) {
            progress = 100;
        }
        holder.progressBar.setProgress(progress);

        // The drawable resolved from kind.Icon replaces the k99 or i99 default set just before it.
        if (kindMode == EKindMode.expense) {
            holder.iconView.setImageResource(R.drawable.k99);
            holder.iconView.setImageResource(main.resolveDrawableK99(context, kind.Icon));
        } else {
            holder.iconView.setImageResource(R.drawable.i99);
            holder.iconView.setImageResource(main.resolveDrawableI99(context, kind.Icon));
        }

        // Visibility is set on every bind because a recycled row keeps whatever state the previous
        // row left.
        switch (sortMode) {
            case Normal:
                holder.sortButtonLayout.setVisibility(View.GONE);
                break;
            case Edit:
                holder.sortButtonLayout.setVisibility(View.VISIBLE);
                break;
        }

        switch (editMode) {
            case Normal:
                holder.infoButtonLayout.setVisibility(View.GONE);
                break;
            case Edit:
                holder.infoButtonLayout.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }


}
