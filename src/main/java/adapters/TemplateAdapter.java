/*
 * Feeds a ListView of saved cycle templates grouped by type, with a header row before each run of
 * one type. reloadCycles loads cycles from CycleRepository, drops those whose account is hidden,
 * inserts the header rows, records their indices in sectionPositions and fills titles and icons
 * from the account, kind and subkind lists. getView then draws view type 0 for cycle rows and type
 * 1 for headers. onDrop and deleteCycle write through CycleRepository, and renumberOrders rewrites
 * every Order in list sequence. The constructor must create sectionPositions before reloadCycles
 * runs, since reloadCycles clears it.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valneria.ui.widget.DropListener;
import valneria.ui.widget.RemoveListener;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.EEditMode;
import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;
import valneria.model.DataCycle;
import valneria.model.DataKind;
import valneria.model.DataSubKind;
import valneria.utils.PrefUtils;

import app.feature.CycleRepository;
import app.feature.KindEditDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.theme.ThemeManager;

public class TemplateAdapter extends BaseAdapter  implements RemoveListener,
        DropListener{
    /**
     * Caches the child views of one inflated row and is stored as the row's tag, so recycled views
     * skip the findViewById lookups. One layout serves both row kinds, with groupItem and
     * groupSection toggled.
     */
    public class ViewHolder {
        public LinearLayout groupItem;
        public LinearLayout groupSection;
        public TextView textSection;
        public TextView title;
        public TextView remark;
        public TextView money;
        public ImageView icon;
        public RelativeLayout btnInfo;
        public RelativeLayout btnSort;
        public View line;
    }

    /**
     * Normal hides the info and sort buttons on item rows and Edit shows them. getView reads this,
     * and setEditMode does not notify the adapter, so rows already drawn keep their buttons until
     * they are redrawn.
     */
    public EEditMode mode;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Rows as shown. Each header row is the same DataCycle object as the row right after it, so
     * the list holds one extra entry per type present.
     */
    public ArrayList<DataCycle> cycles;
    /**
     * Indices in cycles that are header rows. getItemViewType and isSection both read it, so it
     * must be rebuilt whenever cycles is.
     */
    public TreeSet<Integer> sectionPositions;


    /**
     * Moves a cycle by giving it an Order just past the target row, relying on renumberOrders
     * having spaced Orders 10 apart and descending with position. Drops from or onto a header,
     * onto the same row, or onto a row of another type are ignored, though the vibration fires
     * before the type check. Example: with a target Order of 9950, moving down gives 9945, between
     * 9950 and the next row's 9940, and moving up gives 9955. Only the moved cycle is saved; the
     * list is not rebuilt here.
     */
    @Override
    public void onDrop(int oldPosition, int newPosition) {
        if (isSection(oldPosition)) return;
        if (isSection(newPosition)) return;
        if (oldPosition == newPosition) return;

        main.vibrateAsync(context);
        DataCycle cycle = cycles.get(oldPosition);

        DataCycle dstCycle = cycles.get(newPosition);
        if (cycle.Type != dstCycle.Type) return;
        if (oldPosition < newPosition) {
            cycle.Order = cycles.get(newPosition).Order - 5;
        } else {
            cycle.Order = cycles.get(newPosition).Order + 5;
        }

        CycleRepository cl = new CycleRepository();
        cl.saveCycle(context, cycle, false);
    }

    /**
     * A linear scan that gives the same answer as sectionPositions.contains, which getItemViewType
     * uses.
     */
    public boolean isSection(int position) {
        for (Integer sectionPosition : sectionPositions) {
            if (sectionPosition != null && sectionPosition == position)
                return  true;
        }

        return false;
    }

    /**
     * Rebuilds cycles and sectionPositions from storage. Orders are renumbered twice: once on the
     * freshly loaded list before rows are dropped and headers inserted, and once on the final
     * list.
     */
    public void reloadCycles() {

        DBMethod db = new DBMethod();
        new CycleRepository();

        // renumber orders
        sectionPositions.clear();
        // Replaces the list, which discards header rows from any earlier build.
        cycles = CycleRepository.loadCycles(context);
        // Example: four loaded cycles get Orders 9990, 9980, 9970 and 9960, and each one is saved.
        renumberOrders();


        List<DataAccount> accounts = db.getAccountsWithHidden(context, true);
        List<DataKind> expenseKinds = db.getKinds(context, DBMethod.EKindMode.expense);
        List<DataKind> incomeKinds = db.getKinds(context, DBMethod.EKindMode.income);
        List<DataSubKind> expenseSubKinds = db.getAllSubKinds(context, DBMethod.EKindMode.expense);
        List<DataSubKind> incomeSubKinds = db.getAllSubKinds(context, DBMethod.EKindMode.income);

        // If there are no accounts, the method stops here and leaves cycles without header rows
        // or titles. Empty kind lists only skip filling titles for cycles of that type.
        if (accounts.size() == 0) return;
        // Icons and titles are filled for a type only when both its kind list and its subkind list
        // are non-empty.
        boolean hasExpenseLookups = expenseKinds.size() > 0 && expenseSubKinds.size() > 0;
        boolean hasIncomeLookups = incomeKinds.size() > 0 && incomeSubKinds.size() > 0;



        // Type of the current run. A cycle whose type differs from it starts a new header.
        int prev = 1;
        for (int item = 0; item < cycles.size(); item++) {
            DataCycle cycle = cycles.get(item);
            int curr = cycle.Type;
            int idxAccount = KindEditDialog.indexOfId(accounts, cycle.AccountID);

            // A negative account Order marks the account as hidden. The row is removed and item
            // steps back, so the element that shifts into this index is examined next. Header
            // indices recorded earlier are all below item, so the removal leaves them valid.
            if (accounts.get(idxAccount).Order < 0) {
                // 被隱藏?
                cycles.remove(item);
                item--;
                continue;
            }


            // the first cycle of each type is inserted once more as its section header
            if (item == 0) {
                prev = cycle.Type;
                // After this insert the original cycle sits at item + 1 and is visited on the next
                // pass. Its type then equals prev, so no second header is added.
                cycles.add(item, cycle);

                sectionPositions.add(item);
            } else if (curr != prev) {
                // Example: types [1,1,2] become [1h,1,1,2h,2] with sectionPositions {0,3}.
                cycles.add(item, cycle);
                sectionPositions.add(item);

                prev = cycle.Type;
            }


            // The header and its row share one object, so these lookups fill both. They run again
            // on the row's own pass with the same result.
            if (cycle.Type == 1 && hasExpenseLookups) {

                // expense
                int idxKind = KindEditDialog.indexOfId(expenseKinds, cycle.KindID);
                cycle.Icon = expenseKinds.get(idxKind).Icon;


                int i = KindEditDialog.indexOfId(expenseSubKinds, cycle.SubKindID);
                cycle.SubKindTitle = expenseSubKinds.get(i).Title;


                int iAcc = KindEditDialog.indexOfId(accounts, cycle.AccountID);
                cycle.AccountTitle = accounts.get(iAcc).Title;
            } else if (cycle.Type == 2 && hasIncomeLookups){

                // income
                int idxKind = KindEditDialog.indexOfId(incomeKinds, cycle.KindID);
                cycle.Icon = incomeKinds.get(idxKind).Icon;


                int i = KindEditDialog.indexOfId(incomeSubKinds, cycle.SubKindID);
                cycle.SubKindTitle = incomeSubKinds.get(i).Title;

                int iAcc = KindEditDialog.indexOfId(accounts, cycle.AccountID);
                cycle.AccountTitle = accounts.get(iAcc).Title;

            } else if (cycle.Type == 3) {

                // trans
                cycle.Icon = null;
                cycle.SubKindTitle = null;

                int iAcc = KindEditDialog.indexOfId(accounts, cycle.AccountID);
                cycle.AccountTitle = accounts.get(iAcc).Title;

                int iAccDest = KindEditDialog.indexOfId(accounts, cycle.AccountDestID);
                cycle.AccountDestTitle = accounts.get(iAccDest).Title;

            }
        }

        // renumber orders
        renumberOrders();
    }

    /**
     * Index is an adapter position. A header holds the same object as the row below it, so
     * deleting at a header removes that row's cycle. A null list or an out-of-range index does
     * nothing. Afterwards the whole list, headers included, is rebuilt and the view refreshed.
     */
    public void deleteCycle(int Index) {
        if (cycles == null) return;
        if (Index < 0 || Index >= cycles.size()) return;

        DataCycle cycle = cycles.get(Index);

        CycleRepository cl = new CycleRepository();
        cl.deleteCycle(context, cycle.ID);

        reloadCycles();
        notifyDataSetChanged();
    }

    public void setEditMode(EEditMode mode) {
        this.mode = mode;
    }

    /**
     * Assigns Orders from 9990 downward in steps of 10 by list index and saves every row, so
     * higher Orders belong to rows nearer the top. The gaps leave room for the ±5 used by onDrop.
     * A cycle shown as both a header and a row is saved twice and keeps the lower value. For
     * example, a header at index 3 gets 9960, then the same object at index 4 gets 9950.
     */
    public void renumberOrders() {
        CycleRepository cl = new CycleRepository();
        int n = 10000;

        for (int i = 0; i < cycles.size(); i++) {
            DataCycle cycle = cycles.get(i);
            n -= 10;
            int o = n;
            cycle.Order = o;
            cycles.set(i, cycle);

            cl.saveCycle(context, cycle, false);
        }
    }

    /**
     * Sets Normal mode and loads the rows. The list loaded here is replaced by the one
     * reloadCycles loads itself.
     */
    public TemplateAdapter(Context context) {
        this.mode = EEditMode.Normal;
        this.context = null;

        inflater = LayoutInflater.from(context);
        this.context = context;
        cycles = null;
        sectionPositions = new TreeSet<Integer>();

        cycles = CycleRepository.loadCycles(context);

        reloadCycles();
    }

    @Override
    public int getCount() {
        return cycles.size();
    }

    @Override
    public Object getItem(int position) {
        return cycles.get(position);
    }

    /**
     * Positions serve as ids, so an id names a row only until the list is rebuilt.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * There are two view types, 0 for cycle rows and 1 for headers, so ListView only hands getView
     * a recycled view of the same kind. That is why the two groups' visibility is set only when a
     * view is inflated.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionPositions.contains(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_templet, null);

            holder = new ViewHolder();

            holder.groupItem = (LinearLayout) convertView.findViewById(R.id.group_item);
            holder.groupSection = (LinearLayout) convertView.findViewById(R.id.group_section);
            holder.textSection = (TextView) convertView.findViewById(R.id.text_section);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            ImageView sort = (ImageView) convertView.findViewById(R.id.btnSort);
            holder.btnInfo = (RelativeLayout) convertView.findViewById(R.id.layoutBtnInfo);
            holder.btnSort = (RelativeLayout) convertView.findViewById(R.id.layoutBtnSort);
            holder.line = convertView.findViewById(R.id.line);

            switch (type) {
                case 0:
                    holder.groupItem.setVisibility(View.VISIBLE);
                    holder.groupSection.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                    break;

                case 1:
                    holder.groupItem.setVisibility(View.GONE);
                    holder.groupSection.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

            // Applied once per inflated view. The money and header colours set below override it
            // on each bind.
            ThemeManager.applyTextColors(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // For a header this is the first cycle of its run, and its Type picks the heading.
        DataCycle cycle = cycles.get(position);

        // section
        switch (type) {
            case 0:
                // ITEM

                String name = cycle.Name;
                // A row without a name shows its remark instead.
                if (PrefUtils.isEmpty(name)) {
                    name = cycle.Remark;
                }
                holder.title.setText(name);
                // Raw amount. Types 1 to 3 replace it below, so it stays only for other types.
                holder.money.setText(cycle.Money);



                // Default icon. Transfers (type 3) keep it, while income and expense rows replace
                // it with their kind's icon.
                holder.icon.setImageResource(R.drawable.k99);
                if (cycle.Type == 2) {
                    ThemeManager.applyMoneyInColor(holder.money);
                    holder.money.setText(main.inSign + " " + main.currencyName + " " + main.formatThousands(cycle.Money));
                    holder.icon.setImageResource(main.resolveDrawableI99(context, cycle.Icon));

                    holder.remark.setText(String.format("%s,%s", cycle.AccountTitle, cycle.SubKindTitle));
                } else if (cycle.Type == 1) {
                    ThemeManager.applyMoneyOutColor(holder.money);
                    holder.money.setText(main.outSign + " " + main.currencyName + " " + main.formatThousands(cycle.Money));
                    holder.icon.setImageResource(main.resolveDrawableK99(context, cycle.Icon));

                    holder.remark.setText(String.format("%s,%s", cycle.AccountTitle, cycle.SubKindTitle));
                } else if (cycle.Type == 3) {
                    // Transfers set the colour explicitly because a recycled row may still carry
                    // the income or expense colour.
                    int color = ThemeManager.getCurrentTheme().normalTextColor;
                    holder.money.setTextColor(color);
                    holder.money.setText(main.currencyName + " " + main.formatThousands(cycle.Money));

                    holder.remark.setText(String.format(context.getString(R.string.template_trans_remark_format), cycle.AccountTitle, cycle.AccountDestTitle));
                }


                // Set on every bind because a recycled row may have been drawn in the other mode.
                switch (mode) {
                    case Normal:
                        holder.btnInfo.setVisibility(View.GONE);
                        holder.btnSort.setVisibility(View.GONE);
                        break;

                    case Edit:
                        holder.btnInfo.setVisibility(View.VISIBLE);
                        holder.btnSort.setVisibility(View.VISIBLE);
                        break;
                }

                break;

            case 1:
                // SECTION
                switch (cycle.Type) {
                    case 1:
                        holder.textSection.setText(R.string.template_expense);
                        holder.textSection.setTextColor(Color.parseColor("#e47100"));
                        break;
                    case 2:
                        holder.textSection.setText(R.string.template_income);
                        holder.textSection.setTextColor(Color.parseColor("#285CBF"));
                        break;
                    case 3:
                        holder.textSection.setText(R.string.template_trans);
                        holder.textSection.setTextColor(Color.parseColor("#598821"));
                        break;
                }
                break;

            default:
                break;
        }

        return convertView;
    }
}
