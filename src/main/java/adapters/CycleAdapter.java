/*
 * Lists recurring (cycle) records, each row showing the account and cycle name, the date range,
 * the remark, a signed and coloured amount and its kind's icon. The constructor loads the cycle
 * names, and loadData must run before rows appear. loadData reads the cycles from CycleRecords and
 * the accounts, kinds and subkinds from DBMethod, then copies an icon, subkind title and account
 * title onto each cycle by ID lookup. removeCycle edits the in-memory list, writes the whole list
 * back to preferences as JSON and refreshes the view.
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

import valneria.enums.EEditMode;
import valneria.enums.ESortMode;
import valneria.helper.database.DBMethod;
import valneria.helper.database.DBMethod.EKindMode;
import valneria.model.DataAccount;
import valneria.model.DataCycle;
import valneria.model.DataItem;
import valneria.model.DataKind;
import valneria.model.DataSubKind;
import valneria.utils.PrefUtils;
import app.feature.CycleRecords;
import app.feature.KindEditDialog;
import data.CycleList;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;

public class CycleAdapter extends BaseAdapter {

    public LayoutInflater inflater;

    public class ViewHolder {
        public TextView nameView;
        public TextView moneyView;
        public TextView dateView;
        public TextView remarkView;
        public ImageView iconView;

        public ViewHolder() {}
    }

    /**
     * Null until loadData runs, and getCount reports 0 in that state.
     */
    public ArrayList<DataCycle> cycles = null;
    public List<DataAccount> accounts = null;
    public List<DataKind> expensekinds = null;
    public List<DataKind> incomekinds = null;
    public List<DataSubKind> expenseSubKinds = null;
    public List<DataSubKind> incomeSubKinds = null;
    public List<DataItem> items;
    public Context context = null;
    private EEditMode editMode = EEditMode.Normal;
    private ESortMode sortMode = ESortMode.Normal;

    public List<DataCycle> getCycles() {
        return cycles;
    }

    /**
     * Indexed by DataCycle.Cycle in getView, so each cycle's value must be a valid index into this
     * list.
     */
    public List<String> cycleNames = null;

    public CycleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        cycleNames = CycleRecords.getCycleTitles(context);
    }

    public void loadData() {
        DBMethod dbm = new DBMethod();
        cycles = new CycleRecords().getCycles(context);
        accounts = dbm.getAccountsWithHidden(context, true);
        expensekinds = dbm.getKinds(context, EKindMode.expense);
        incomekinds = dbm.getKinds(context, EKindMode.income);
        expenseSubKinds = dbm.getAllSubKinds(context, EKindMode.expense);
        incomeSubKinds = dbm.getAllSubKinds(context, EKindMode.income);

        items = dbm.getItems(context);

        // 填入Icon
        for (int i = 0; i < cycles.size(); i++) {
            // A null entry is removed and i is stepped back, so the element that shifts into its
            // slot is checked next; removing index 2 of 5 rechecks index 2.
            DataCycle cycle = cycles.get(i);
            if (cycle == null) {
                cycles.remove(i--);
                continue;
            }

            // Type 1 uses the expense kind and subkind lists and type 2 the income ones. The index
            // from KindEditDialog.indexOfId goes straight into get. A cycle of any other Type
            // keeps the fields it was loaded with.
            if (cycle.Type == 1) {
                cycle.Icon = expensekinds.get(KindEditDialog.indexOfId(expensekinds, cycle.KindID)).Icon;
                cycle.SubKindTitle = expenseSubKinds.get(KindEditDialog.indexOfId(expenseSubKinds, cycle.SubKindID)).Title;
                cycle.AccountTitle = accounts.get(KindEditDialog.indexOfId(accounts, cycle.AccountID)).Title;
            } else if (cycle.Type == 2) {
                cycle.Icon = incomekinds.get(KindEditDialog.indexOfId(incomekinds, cycle.KindID)).Icon;
                cycle.SubKindTitle = incomeSubKinds.get(KindEditDialog.indexOfId(incomeSubKinds, cycle.SubKindID)).Title;
                cycle.AccountTitle = accounts.get(KindEditDialog.indexOfId(accounts, cycle.AccountID)).Title;
            }
        }
    }

    public void removeCycle(int position) {
        // Negative or out-of-range positions change nothing.
        if (position < 0) return;
        if (position < cycles.size()) {
            // The remaining cycles are wrapped in a CycleList and saved as JSON under the
            // "CycleDatas" preference key, replacing the stored list; notifyDataSetChanged then
            // redraws.
            com.google.gson.Gson gson = new com.google.gson.Gson();
            cycles.remove(position);
            CycleList cd = new CycleList();
            cd.cycles = cycles;
            String newJsonData = gson.toJson(cd);
            PrefUtils.putString(context, "CycleDatas", newJsonData);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return cycles == null ? 0 : cycles.size();
    }

    @Override
    public Object getItem(int position) {
        return cycles.get(position) == null ? null : cycles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift after removeCycle.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are looked up and coloured only on inflation; recycled rows reuse the holder kept
        // in their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_cycle_pay, null);

            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.fName);
            holder.moneyView = (TextView) view.findViewById(R.id.fMoney);
            holder.dateView = (TextView) view.findViewById(R.id.fDate);
            holder.remarkView = (TextView) view.findViewById(R.id.fKind);
            holder.iconView = (ImageView) view.findViewById(R.id.fIcon);

            ThemeManager.applyTextColors(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DataCycle cycle = cycles.get(position);
        // The name line reads "account,cycle name", and the date line reads "(start ~ end)".
        holder.nameView.setText(String.format("%s,%s", cycle.AccountTitle, cycleNames.get(cycle.Cycle)));
        holder.dateView.setText(String.format("(%s ~ %s)", cycle.Date, cycle.EndDate));
        holder.remarkView.setText(cycle.Remark);
        // Type 2 gets the income sign, colour and i99 icon, and type 1 the expense ones. For any
        // other type, the amount and icon keep whatever a recycled row last showed.
        if (cycle.Type == 2) {
            ThemeManager.applyMoneyInColor(holder.moneyView);
            holder.moneyView.setText(main.inSign + " " + main.currencyName + " " + main.formatThousands(cycle.Money));
            holder.iconView.setImageResource(main.resolveDrawableI99(context, cycle.Icon));
        }
        if (cycle.Type == 1) {
            ThemeManager.applyMoneyOutColor(holder.moneyView);
            holder.moneyView.setText(main.outSign + " " + main.currencyName + " " + main.formatThousands(cycle.Money));
            holder.iconView.setImageResource(main.resolveDrawableK99(context, cycle.Icon));
        }

        return view;
    }

}
