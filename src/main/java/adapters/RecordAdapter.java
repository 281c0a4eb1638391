/*
 * Backs a list of income and expense records read from SQLite. reloadData fills lookup lists
 * (expense and income kinds, sub-kinds, accounts, items) that map ids to names and icons.
 * queryRecords calls it first, then reads rec_table into per-record lists that share one index,
 * and getView draws a row from that index. deleteRecord reverses a record's amount on its account,
 * drops the row from the lists and the table, then rereads the accounts. editRecord and
 * openLocationMap start other screens for the record at a position, and display options come from
 * static flags on main.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.valneria.App;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.MarqueeUtils;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.CashMapActivity;
import valneria.viewcontroller.ExpenseManagerActivity;

import app.theme.ThemeManager;
import valneria.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    /**
     * recordIds through notes are per-record columns: queryRecords appends to them record by
     * record, removeItem drops the same index from each, and getView reads them all by list
     * position.
     */
    public List<Integer> recordIds = new ArrayList<>();
    public List<String> recordTypes = new ArrayList<>();
    public List<String> titles = new ArrayList<>();
    public List<String> amounts = new ArrayList<>();
    public List<String> dates = new ArrayList<>();
    public List<String> kindNames = new ArrayList<>();
    public List<String> subKindNames = new ArrayList<>();
    public List<String> tags = new ArrayList<>();
    public List<String> accountIds = new ArrayList<>();
    public List<String> iconNames = new ArrayList<>();
    public List<String> photoPaths = new ArrayList<>();
    public List<String> locations = new ArrayList<>();
    public List<String> transferFlags = new ArrayList<>();
    public List<Float> rates = new ArrayList<>();
    public List<String> notes = new ArrayList<>();
    public Cursor kindCursor;
    /**
     * kindNameList, kindIdList and kindIconList are parallel: entry i of each comes from the same
     * kind_table row, taken in descending sort order, so main.findLabel can map a kind id to its
     * name or icon by index.
     */
    public List<String> kindNameList = new ArrayList<>();
    public List<Integer> kindIdList = new ArrayList<>();
    public List<String> kindIconList = new ArrayList<>();
    public Cursor kindsCursor;
    /**
     * Sub-kind lists come from kinds_table, with the id from column 0 and the name from column 2
     * (not column 1 as in the kind tables).
     */
    public List<String> subKindNameList = new ArrayList<>();
    public List<Integer> subKindIdList = new ArrayList<>();
    /**
     * Holds column 4 of acc_table; deleteRecord reads the entry for an account id from this list
     * as that account's current balance.
     */
    public List<String> accountIcons = new ArrayList<>();
    public List<String> itemNameList = new ArrayList<>();
    public List<Integer> itemIdList = new ArrayList<>();
    public Cursor inKindCursor;
    /**
     * Income kinds mirror the expense kind lists above but come from in_kind_table and
     * in_kinds_table; records of type "2" are looked up here.
     */
    public List<String> inKindNameList = new ArrayList<>();
    public List<Integer> inKindIdList = new ArrayList<>();
    public List<String> inKindIconList = new ArrayList<>();
    public Cursor inKindsCursor;
    public List<String> inSubKindNameList = new ArrayList<>();
    public List<Integer> inSubKindIdList = new ArrayList<>();
    public Cursor accountCursor;
    public Cursor itemCursor;
    public Cursor recordCursor;
    public Context context = null;
    /**
     * accountIdList, accountNames, accountIcons and accountNotes are parallel, rebuilt together by
     * reloadData and again by deleteRecord.
     */
    public List<Integer> accountIdList = new ArrayList<>();
    public List<String> accountNames = new ArrayList<>();
    public List<String> accountNotes = new ArrayList<>();
    /**
     * startDate and endDate are only assigned when queryRecords gets a non-null Bundle, so a later
     * call with a null Bundle keeps the previous values and their date conditions.
     */
    public String startDate;
    public String endDate;

    /**
     * Loading the lookup tables here means the database is opened and read as soon as the adapter
     * is built.
     */
    public RecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        reloadData(context);
    }

    /**
     * Every lookup list is cleared before refilling, so repeated calls replace the data instead of
     * appending duplicates.
     */
    public void reloadData(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        kindNameList.clear();
        kindIdList.clear();
        kindIconList.clear();
        subKindNameList.clear();
        subKindIdList.clear();
        inKindNameList.clear();
        inKindIdList.clear();
        inKindIconList.clear();
        inSubKindNameList.clear();
        inSubKindIdList.clear();
        accountNames.clear();
        accountIdList.clear();
        accountIcons.clear();
        accountNotes.clear();
        itemNameList.clear();
        itemIdList.clear();

        // The do-while only runs after moveToFirst succeeds, so an empty table leaves the lists
        // empty rather than reading a missing row.
        kindCursor = dbHelper.getDatabase().rawQuery("select * from kind_table order by sort desc", null);
        if (kindCursor.moveToFirst()) {
            do {
                kindNameList.add(kindCursor.getString(1));
                kindIdList.add(kindCursor.getInt(0));
                kindIconList.add(kindCursor.getString(4));
            } while (kindCursor.moveToNext());
        }
        kindCursor.close();

        kindsCursor = dbHelper.queryTable("kinds_table");
        if (kindsCursor.moveToFirst()) {
            do {
                subKindNameList.add(kindsCursor.getString(2));
                subKindIdList.add(kindsCursor.getInt(0));
            } while (kindsCursor.moveToNext());
        }
        kindsCursor.close();

        inKindCursor = dbHelper.getDatabase().rawQuery("select * from in_kind_table order by sort desc", null);
        if (inKindCursor.moveToFirst()) {
            do {
                inKindNameList.add(inKindCursor.getString(1));
                inKindIdList.add(inKindCursor.getInt(0));
                inKindIconList.add(inKindCursor.getString(4));
            } while (inKindCursor.moveToNext());
        }
        inKindCursor.close();

        inKindsCursor = dbHelper.queryTable("in_kinds_table");
        if (inKindsCursor.moveToFirst()) {
            do {
                inSubKindNameList.add(inKindsCursor.getString(2));
                inSubKindIdList.add(inKindsCursor.getInt(0));
            } while (inKindsCursor.moveToNext());
        }
        inKindsCursor.close();

        // Accounts come in descending accsort order; column 2 is kept as the note and column 4 as
        // the value deleteRecord treats as the balance.
        accountCursor = dbHelper.getDatabase().rawQuery("select * from acc_table order by accsort desc", null);
        if (accountCursor.moveToFirst()) {
            do {
                accountNames.add(accountCursor.getString(1));
                accountIdList.add(accountCursor.getInt(0));
                accountIcons.add(accountCursor.getString(4));
                accountNotes.add(accountCursor.getString(2));
            } while (accountCursor.moveToNext());
        }
        accountCursor.close();

        itemCursor = dbHelper.queryTable("item_table");
        if (itemCursor.moveToFirst()) {
            do {
                itemNameList.add(itemCursor.getString(1));
                itemIdList.add(itemCursor.getInt(0));
            } while (itemCursor.moveToNext());
        }
        itemCursor.close();
        // The helper is closed only after every cursor above has been closed.
        dbHelper.close();
    }

    /**
     * Undoes a record's effect on its account, then deletes it. For an expense (type "1") the
     * amount is added back, for income (type "2") it is subtracted; e.g. balance 500 and an
     * expense of 120 write 620 to accMoney. Other types leave the balance unchanged.
     */
    public void deleteRecord(Activity activity, int position) {
        float balanceDelta = 0;
        DatabaseHelper dbHelper = new DatabaseHelper(activity);
        // Id and amount are read before removeItem, because removing shifts every list and the
        // position would then point at another record.
        int recordId = recordIds.get(position).intValue();
        String originalAmount = amounts.get(position);

        // Reverse the record's effect on the account balance before deleting it
        if (recordTypes.get(position).equalsIgnoreCase("1")) {
            // findLabel finds the account id's index in accountIdList and returns the value at
            // that index in accountIcons, which is parsed as the balance.
            balanceDelta = main.parseFloatSafe(main.findLabel(accountIdList, accountIcons, Integer.parseInt((String) accountIds.get(position)))) + main.parseFloatSafe(originalAmount);
            dbHelper.updateField("acc_table", Integer.parseInt((String) accountIds.get(position)), "accMoney", Float.toString(balanceDelta));
        }
        if (recordTypes.get(position).equalsIgnoreCase("2")) {
            balanceDelta = main.parseFloatSafe(main.findLabel(accountIdList, accountIcons, Integer.parseInt((String) accountIds.get(position)))) - main.parseFloatSafe(originalAmount);
            dbHelper.updateField("acc_table", Integer.parseInt((String) accountIds.get(position)), "accMoney", Float.toString((float) balanceDelta));
        }
        // The list row goes first, then the table row is deleted using the id captured earlier.
        removeItem(position);
        dbHelper.deleteById("rec_table", recordId);
        Toast.makeText(activity, activity.getResources().getString(R.string.rec_delete1), Toast.LENGTH_SHORT).show();
        // Account lists are rebuilt so the next deletion reads the balance just written; without
        // this a second delete on the same account would start from the old balance.
        accountNames.clear();
        accountIdList.clear();
        accountIcons.clear();
        accountNotes.clear();
        accountCursor = dbHelper.queryTable("acc_table");
        if (accountCursor.moveToFirst()) {
            do {
                accountNames.add(accountCursor.getString(1));
                accountIdList.add(accountCursor.getInt(0));
                accountIcons.add(accountCursor.getString(4));
                accountNotes.add(accountCursor.getString(2));
            } while (accountCursor.moveToNext());
        }
        accountCursor.close();
        dbHelper.close();
    }

    /**
     * Expects the location as "lat,lon": "25.03, 121.56" loses its spaces, splits on the comma and
     * sends latitude 25.03 and longitude 121.56 to the map screen. An empty location only shows a
     * hint.
     */
    public void openLocationMap(Activity activity, int position) {
        if (!PrefUtils.isEmpty(locations.get(position))) {
            Intent mapIntent = new Intent();
            mapIntent.setClass(activity, CashMapActivity.class);
            Bundle bundle = new Bundle();
            String locationStr = locations.get(position).replaceAll(" ", "");
            String[] coords = locationStr.split(",");
            bundle.putDouble("Bundle_GPS_Lat", Double.valueOf(coords[0]).doubleValue());
            bundle.putDouble("Bundle_GPS_Lon", Double.valueOf(coords[1]).doubleValue());
            mapIntent.putExtras(bundle);
            // The map screen is started with request code 1001.
            activity.startActivityForResult(mapIntent, 1001);
            return;
        }
        PrefUtils.showToast(activity, activity.getString(R.string.map_hint));
    }

    /**
     * Transfer records (flag "1") are not edited here: an alert shows the transfer hint filled
     * with the record's note. Expenses open the entry screen with modeType 1 and request 1001;
     * everything else uses modeType 2 and request 1002. The "mode", "modeid" and "modeType" keys
     * are what RecordPagerAdapter reads to show one page for this record.
     */
    public void editRecord(Activity activity, int position) {
        if (transferFlags.get(position) != null && transferFlags.get(position).toString().equalsIgnoreCase("1")) {
            // The message and dialog use the adapter's stored context, not the activity passed in.
            String message = String.format(context.getString(R.string.dlg_trans_hint), notes.get(position));
            Context context = this.context;
            DialogHelper.showAlertDialog(context, context.getString(R.string.alert_title), message);
        } else if (recordTypes.get(position).equalsIgnoreCase("1")) {
            Intent editIntent = new Intent();
            editIntent.setClass(activity, ExpenseManagerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mode", "1");
            bundle.putString("modeid", Integer.toString(recordIds.get(position).intValue()));
            bundle.putInt("modeType", 1);
            editIntent.putExtras(bundle);
            activity.startActivityForResult(editIntent, 1001);
        } else {
            Intent editIntent = new Intent();
            editIntent.setClass(activity, ExpenseManagerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mode", "1");
            bundle.putString("modeid", Integer.toString(recordIds.get(position).intValue()));
            bundle.putInt("modeType", 2);
            editIntent.putExtras(bundle);
            activity.startActivityForResult(editIntent, 1002);
        }
    }

    /**
     * A negative position is ignored. Otherwise the index is removed from each per-record list and
     * the list view is told to redraw.
     */
    public void removeItem(int position) {
        if (position >= 0) {
            recordIds.remove(position);
            recordTypes.remove(position);
            amounts.remove(position);
            titles.remove(position);
            dates.remove(position);
            rates.remove(position);
            kindNames.remove(position);
            subKindNames.remove(position);
            tags.remove(position);
            accountIds.remove(position);
            iconNames.remove(position);
            locations.remove(position);
            transferFlags.remove(position);
            photoPaths.remove(position);
            notes.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the shown records. reloadData runs first so kind, sub-kind and account names match
     * the current tables. The Bundle may give "curDate", "startDate" and "endDate".
     */
    public void queryRecords(Context context, Bundle bundle) {
        try {
            reloadData(context);
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase database = dbHelper.getDatabase();
            String selectedDate = null;
            if (bundle != null) {
                selectedDate = bundle.getString("curDate");
                startDate = bundle.getString("startDate");
                endDate = bundle.getString("endDate");
            }
            recordIds.clear();
            recordTypes.clear();
            amounts.clear();
            titles.clear();
            dates.clear();
            rates.clear();
            kindNames.clear();
            subKindNames.clear();
            tags.clear();
            accountIds.clear();
            iconNames.clear();
            locations.clear();
            transferFlags.clear();
            photoPaths.clear();
            notes.clear();
            // i_money is cast to FLOAT as fMoney so amount ordering is numeric, and "_id >=0"
            // gives a WHERE clause that each optional filter can extend with "and".
            String sqlQuery = "select " + "*" + ",CAST(" + "i_money" + " AS FLOAT) as fMoney FROM " + "rec_table" + " WHERE  " + "_id" + " >=0 ";
            List<String> selectionArgs = new ArrayList<>();
            // Each date condition adds one "?" and one argument together, so placeholders and
            // selectionArgs stay in step.
            if (startDate != null) {
                sqlQuery = sqlQuery + " and i_date>=?";
                selectionArgs.add(String.valueOf(selectedDate));
            }
            if (endDate != null) {
                sqlQuery = sqlQuery + " and i_date<=?";
                selectionArgs.add(String.valueOf(selectedDate));
            }
            // Index 0 is picked, so records come newest date first, with ties broken by newest
            // creation time.
            String orderByClause = new String[] {
                    "i_date" + " desc," + "i_create" + " desc",
                    "i_date" + "," + "i_create",
                    " fMoney desc",
                    " fMoney"
            }[0];
            recordCursor = database.rawQuery(sqlQuery + " order by " + orderByClause, selectionArgs.toArray(new String[0]));
            if (recordCursor.moveToFirst()) {
                do {
                    // Column 12 is the transfer flag, read as an int for the filter and kept as a
                    // string for later checks.
                    int transFlag = recordCursor.getInt(12);
                    // Transfer records are hidden when main.transEnabled is set
                    if ((main.transEnabled && transFlag != 1) || !main.transEnabled) {
                        recordIds.add(Integer.valueOf(recordCursor.getInt(0)));
                        // Title is the account name, plus the note when there is one: account
                        // "Cash" with note "lunch" gives "Cash ,lunch". A null note is treated as
                        // empty.
                        String accountLabel = main.findLabel(accountIdList, accountNames, recordCursor.getInt(5));
                        String note = recordCursor.getString(6);
                        if (note == null) {
                            note = "";
                        }
                        if (!note.equalsIgnoreCase("")) {
                            accountLabel = accountLabel + " ," + note;
                        }
                        amounts.add(recordCursor.getString(1));
                        dates.add(recordCursor.getString(2));
                        titles.add(accountLabel);
                        recordTypes.add(recordCursor.getString(9));
                        accountIds.add(recordCursor.getString(5));
                        locations.add(recordCursor.getString(13));
                        transferFlags.add(recordCursor.getString(12));
                        tags.add(recordCursor.getString(8));
                        photoPaths.add(recordCursor.getString(10));
                        notes.add(note);
                        // Column 19 is the rate; a stored 0 becomes 1.0 so the row shows a 1:1
                        // rate.
                        float rate = recordCursor.getFloat(19);
                        if (rate == 0.0F) {
                            rate = 1.0F;
                        }
                        rates.add(Float.valueOf(rate));
                        // Type "1" records take kind, sub-kind and icon from the expense lookups,
                        // type "2" from the income lookups.
                        if (recordCursor.getString(9).equalsIgnoreCase("1")) {
                            kindNames.add(main.findLabel(kindIdList, kindNameList, recordCursor.getInt(3)));
                            subKindNames.add(main.findLabel(subKindIdList, subKindNameList, recordCursor.getInt(4)));
                            iconNames.add(main.findLabel(kindIdList, kindIconList, recordCursor.getInt(3)));
                            main.parseFloatSafe(recordCursor.getString(1));
                        }
                        if (recordCursor.getString(9).equalsIgnoreCase("2")) {
                            kindNames.add(main.findLabel(inKindIdList, inKindNameList, recordCursor.getInt(3)));
                            subKindNames.add(main.findLabel(inSubKindIdList, inSubKindNameList, recordCursor.getInt(4)));
                            iconNames.add(main.findLabel(inKindIdList, inKindIconList, recordCursor.getInt(3)));
                            main.parseFloatSafe(recordCursor.getString(1));
                        }
                    }
                } while (recordCursor.moveToNext());
            }
            recordCursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return recordIds.size();
    }

    @Override
    public Object getItem(int position) {
        return recordIds.get(position);
    }

    /**
     * Returns the position, not the record id; the id comes from getItem.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only a newly inflated row finds its views and gets auto-sized amount text and theme
            // text colors; reused rows take the cached ViewHolder from the tag.
            convertView = inflater.inflate(R.layout.adapter_record, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.fName);
            holder.moneyView = (TextView) convertView.findViewById(R.id.fMoney);
            holder.dateView = (TextView) convertView.findViewById(R.id.fDate);
            holder.kindView = (TextView) convertView.findViewById(R.id.fKind);
            holder.iconView = (ImageView) convertView.findViewById(R.id.fIcon);
            MarqueeUtils.enableAutoSizeText(holder.moneyView);
            ThemeManager.applyTextColors(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // List text colors are applied on every bind, since a reused row may have come from
        // another position.
        ThemeManager.applyListTextColor(holder.nameView);
        ThemeManager.applyListTextColor(holder.dateView);
        ThemeManager.applyListTextColor(holder.kindView);
        // With rates shown, the title ends with the rate against 1, e.g. "Cash (1.5:1)".
        if (main.rateEnabled) {
            holder.nameView.setText(titles.get(position).toString() + " (" + main.formatThousands(rates.get(position).toString()) + ":1)");
        } else {
            holder.nameView.setText(titles.get(position).toString());
        }
        // The date is followed by the weekday DateUtils gives for that date string.
        holder.dateView.setText((String) dates.get(position) + " " + DateUtils.getWeekday(App.getAppContext(), (String) dates.get(position)));
        holder.kindView.setText(subKindNames.get(position).toString());
        // Income rows use the income color, sign and icon set (resolveDrawableI99); a transfer's
        // sub-kind text is replaced by the transfer-income label.
        if (recordTypes.get(position).toString().equalsIgnoreCase("2")) {
            ThemeManager.applyMoneyInColor(holder.moneyView);
            holder.moneyView.setText(main.inSign + " " + main.currencyName + " " + main.formatThousands(amounts.get(position).toString()));
            holder.iconView.setImageResource(main.resolveDrawableI99(context, iconNames.get(position).toString()));
            if (transferFlags.get(position) != null && transferFlags.get(position).equalsIgnoreCase("1")) {
                holder.kindView.setText(R.string.text_trans_income);
            }
        }
        // Expense rows use the expense color, sign and icon set (resolveDrawableK99), and
        // transfers get the transfer-expense label.
        if (recordTypes.get(position).toString().equalsIgnoreCase("1")) {
            ThemeManager.applyMoneyOutColor(holder.moneyView);
            holder.moneyView.setText(main.outSign + " " + main.currencyName + " " + main.formatThousands(amounts.get(position).toString()));
            holder.iconView.setImageResource(main.resolveDrawableK99(context, iconNames.get(position).toString()));
            if (transferFlags.get(position) != null && transferFlags.get(position).equalsIgnoreCase("1")) {
                holder.kindView.setText(R.string.text_trans_expense);
            }
        }
        // When images are enabled and the record has a photo path, the photo replaces the kind
        // icon; it is decoded again on every bind.
        if (main.displayImage && !PrefUtils.isEmpty(photoPaths.get(position))) {
            Bitmap bitmap = main.decodeSampledBitmap(photoPaths.get(position));
            holder.iconView.setImageBitmap(bitmap);
        }
        return convertView;
    }

    /**
     * Caches a row's views in its tag so getView skips findViewById on reused rows.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView moneyView;
        public TextView dateView;
        public TextView kindView;
        public ImageView iconView;

        public ViewHolder() {
        }
    }
}
