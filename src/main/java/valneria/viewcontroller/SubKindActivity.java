/*
 * Lists and manages the subcategories under one main category, either expense or income as chosen
 * by the launching intent, for a date range also passed in that intent. onCreate reads the extras,
 * then loadKinds fills six index-aligned lists from the database, and KindAdapter draws each row
 * from them: subcategory text, main-category label, icon and the amount recorded in the range as
 * computed by sumAmount. Adding, renaming, deleting and drag-reordering each write to the database
 * and then reload or patch those lists. Previous and next month finish this screen and start a
 * fresh instance with the date offset shifted by one.
 */
package valneria.viewcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import valneria.ui.widget.DropListener;
import valneria.ui.widget.RemoveListener;
import valneria.ui.widget.RowListener;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.EEditMode;
import valneria.enums.ESortMode;
import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;
import valneria.utils.DateUtils;
import valneria.utils.DecimalUtils;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.view.DragNDropListView;

import app.feature.KindEditDialog;
import app.theme.ThemeManager;
import app.theme.ThemedActivity;
import valneria.helper.database.DatabaseHelper;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity holds all list state in public fields, which the listener fields and the inner
 * adapter read and change directly.
 */
public class SubKindActivity extends ThemedActivity {

    /**
     * Reused for each subcategory query, both in loadKinds and in the add dialog's refresh, and
     * closed after every fill.
     */
    public Cursor kindCursor;
    public Cursor typeCursor;
    public KindAdapter adapter;
    public ListView listView;

    /**
     * These six lists are parallel: index i in each describes the same row, so every add, clear or
     * remove must touch all six or getView reads mismatched data. kindIds holds column 0,
     * kindTexts column 2, kindLabels and kindAltLabels the main-category names found from column
     * 1, iconKeys the amount string from sumAmount that the row prints, and sortValues column 6.
     */
    public List<Integer> kindIds = new ArrayList<Integer>();
    public List<String> kindTexts = new ArrayList<String>();
    public List<String> kindLabels = new ArrayList<String>();
    public List<String> iconKeys = new ArrayList<String>();
    public List<String> sortValues = new ArrayList<String>();
    public List<String> kindAltLabels = new ArrayList<String>();
    /**
     * Loaded in loadKinds; sumAmount looks up each record's account here for its rate, and a
     * confirmed delete recalculates every entry.
     */
    public List<DataAccount> accounts = null;

    /**
     * Row index set by a tap, a long press or an info button before showKindMenu runs;
     * handleMenuChoice reads it, and it stays -1 until a row is chosen.
     */
    public Integer selectedPosition = -1;
    /**
     * Overwritten in onCreate from the "type" extra; every table choice tests only for 1, so any
     * other value takes the income tables.
     */
    public Integer kindType = 1; // 1 -> 支出分類、2 -> 收入分類

    /**
     * Parallel lists of main categories from the type table, passed to main.findLabel to map a
     * subcategory's column 1 id to a name; loadKinds appends to them and does not clear them.
     */
    public List<Integer> mainKindIds = new ArrayList<Integer>();
    public List<String> mainKindNames = new ArrayList<String>();
    public List<String> mainKindAltNames = new ArrayList<String>();

    /**
     * Edit shows the per-row info buttons; sortMode below controls the drag handles and whether
     * dragging is on.
     */
    public EEditMode editMode = EEditMode.Normal;
    public ESortMode sortMode = ESortMode.Normal;

    /**
     * The launching bundle; month navigation changes its dates and offset and forwards it, so
     * "kind" and "type" carry over to the new instance.
     */
    public Bundle extras;
    /**
     * The main category id as a string: bound as the kindid query argument and parsed with
     * Integer.parseInt when a subcategory is added.
     */
    public String kindName;
    /**
     * startDate and endDate are bound as strings against i_date in sumAmount, so both ends of the
     * range are included.
     */
    public String startDate;
    public String endDate;
    /**
     * Returned with RESULT_CANCELED when the back button closes the screen.
     */
    public Intent callerIntent;

    // 查詢區間偏移
    public int dateAdd = 0;

    // ===== UI 元件 =====
    public ImageButton backButton;
    public Button kindButton;
    public Button editButton;
    public Button sortButton;

    /**
     * Replaced with a new DatabaseHelper on every loadKinds call, so the dialogs and onDrop use
     * whichever helper the last load created.
     */
    public DatabaseHelper data;

    // ===== Listener 區 =====

    public AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        if (main.vibrateEnabled)
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
        selectedPosition = position;
        showKindMenu();
    };

    /**
     * A long press does the same without vibrating. Returning true marks the press as handled, so
     * the list does not go on to open the context menu registered in onCreate.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = (parent, view, position, id) -> {
        selectedPosition = position;
        showKindMenu();
        return true;
    };

    /**
     * Closes without changes, handing the caller its own intent back with a cancelled result.
     */
    public View.OnClickListener backClickListener = v -> {
        if (main.vibrateEnabled)
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
        setResult(Activity.RESULT_CANCELED, callerIntent);
        finish();
    };

    /**
     * Opens a one-field dialog for a new subcategory name. On OK a blank name only shows an alert.
     * A name that already exists for the current mode only shows a toast. Otherwise the row is
     * inserted under the main category parsed from kindName. In every non-blank case the lists are
     * then rebuilt from the database.
     */
    public View.OnClickListener addClickListener = v -> {
        if (main.vibrateEnabled)
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);

        LayoutInflater inflater = LayoutInflater.from(SubKindActivity.this);
        final View addview = inflater.inflate(R.layout.dialog_subkind_edit, null);
        final EditText input = (EditText) addview.findViewById(R.id.input);

        ThemeManager.applyEditTextStyle(input);
        ThemeManager.applyTheme(addview);
        if (DialogHelper.isDarkTheme()) {
            input.setTextColor(0xFFFFFFFF);
        }

        // AlertDialog.Builder takes the second argument as the dialog theme resource.
        new AlertDialog.Builder(SubKindActivity.this, ThemeManager.getMenuCount())
                .setTitle(getString(R.string.kind_addskind))
                .setView(addview)
                .setPositiveButton("OK", (dialog, whichButton) -> {
                    // Checked before any database work, so a blank entry leaves both the table and
                    // the lists untouched.
                    if (PrefUtils.isBlank(input.getText().toString())) {
                        DialogHelper.showAlertDialog(SubKindActivity.this,
                                getString(R.string.alert_title),
                                getString(R.string.msg_addnull));
                    } else {
                        if (kindType == 1) {
                            // The duplicate check is keyed by the expense or income mode and the
                            // exact entered text.
                            if (DBMethod.subKindTextExists(SubKindActivity.this, DBMethod.EKindMode.expense, input.getText().toString())) {
                                PrefUtils.showToast(SubKindActivity.this, getString(R.string.err_subkind_already_exist));
                            } else {
                                data.addExpenseSubKind(Integer.parseInt(kindName), input.getText().toString());
                            }
                        } else {
                            if (DBMethod.subKindTextExists(SubKindActivity.this, DBMethod.EKindMode.income, input.getText().toString())) {
                                PrefUtils.showToast(SubKindActivity.this, getString(R.string.err_subkind_already_exist));
                            } else {
                                data.addIncomeSubKind(Integer.parseInt(kindName), input.getText().toString());
                            }
                        }
                        // The rebuild runs after the duplicate toast as well, so the list is
                        // refreshed even when nothing was inserted.
                        adapter.clearAll();
                        if (kindType == 1) {
                            // Unlike loadKinds, this query has no "sort desc" term and writes no
                            // sort values back, so rows come in the order the database returns
                            // them until the next full load.
                            kindCursor = data.getDatabase().rawQuery("select * from kinds_table where kindid=? order by kindid", new String[]{kindName});
                        } else {
                            kindCursor = data.getDatabase().rawQuery("select * from in_kinds_table where kindid=? order by kindid", new String[]{kindName});
                        }
                        // Column layout used here and in loadKinds: 0 is the subcategory id, 1 the
                        // main-category id, 2 the text, 6 the sort value.
                        if (kindCursor.moveToFirst()) {
                            do {
                                kindIds.add(kindCursor.getInt(0));
                                kindTexts.add(kindCursor.getString(2));
                                kindLabels.add(main.findLabel(mainKindIds, mainKindNames, kindCursor.getInt(1)));
                                kindAltLabels.add(main.findLabel(mainKindIds, mainKindAltNames, kindCursor.getInt(1)));
                                // Each row runs its own sumAmount query over the current date
                                // range.
                                iconKeys.add(sumAmount(kindCursor.getString(0), startDate, endDate));
                                sortValues.add(kindCursor.getString(6));
                            } while (kindCursor.moveToNext());
                        }
                        kindCursor.close();
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("Cancel", (dialog, whichButton) -> { /* Cancelled */ })
                .show();
    };

    /**
     * The DragNDropListView reports a finished drag here; the positions go to the adapter's onDrop
     * only when the list's adapter is a KindAdapter, then invalidateViews redraws every visible
     * row.
     */
    public DropListener dropListener = (from, to) -> {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof KindAdapter) {
            ((KindAdapter) adapter).onDrop(from, to);
            listView.invalidateViews();
        }
    };

    /**
     * Registered with the drag list in onCreate and left with no behaviour.
     */
    public RemoveListener removeListener = new RemoveListener() { /* 保留空實作 */ };

    public RowListener dragListener = new RowListener() {
        // An ARGB colour with high alpha, painted on the dragged row.
        public int highlightColor = 0xE0FFFFFF;
        // Shared by both callbacks, so it holds the background of only the most recent dragged row
        // until onViewClick restores it.
        public Drawable savedBackground;
        @Override
        public void onButtonClick(View v) {
            // The row is hidden while it is dragged, and its background is saved so onViewClick can
            // put it back.
            v.setVisibility(View.INVISIBLE);
            savedBackground = v.getBackground();
            v.setBackgroundColor(highlightColor);
            // Hide the icon while dragging
            ImageView imgView = v.findViewById(R.id.preIcon_Kind);
            if (imgView != null) imgView.setVisibility(View.INVISIBLE);
        }
        @Override
        public void onItemMove(int from, int to, ListView listView) { /* 不做事 */ }
        @Override
        public void onViewClick(View v) {
            // Restores visibility, background and icon in the reverse of onButtonClick.
            v.setVisibility(View.VISIBLE);
            // Restore the saved background
            v.setBackgroundDrawable(savedBackground);
            ImageView imgView = v.findViewById(R.id.preIcon_Kind);
            if (imgView != null) imgView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 切換「編輯」模式
     *
     * 作用：
     * - 當使用者點擊「編輯」按鈕時執行。
     * - 切換 editMode 狀態並重新刷新列表，使 info 按鈕顯示或隱藏。
     */
    public View.OnClickListener editToggleListener = v -> {
        if (main.vibrateEnabled)
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
        switch (editMode) {
            case Normal:
                editMode = EEditMode.Edit;
                editButton.setText(getString(R.string.btn_edit_done));
                break;
            case Edit:
                editMode = EEditMode.Normal;
                editButton.setText(getString(R.string.btn_edit));
                break;
            default:
                break;
        }
        // Redrawing makes getView show or hide each row's info layout and bind a new
        // ItemMenuListener for the current positions.
        adapter.notifyDataSetChanged();
    };

    /**
     * 切換「排序」模式
     *
     * 作用：
     * - 當使用者點擊「排序」按鈕時執行。
     * - 控制列表是否允許拖曳排序功能，並刷新顯示。
     */
    public View.OnClickListener sortToggleListener = v -> {
        // Flips between Normal and Edit, relabels the button and turns dragging on or off to
        // match.
        if (main.vibrateEnabled)
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
        switch (sortMode) {
            case Normal:
                sortMode = ESortMode.Edit;
                sortButton.setText(getString(R.string.btn_sort_done));
                // Dragging is turned on only when the layout's list is the custom
                // DragNDropListView; a plain ListView just gets the label change.
                if (listView instanceof DragNDropListView) {
                    ((DragNDropListView) listView).setDragEnable(true);
                }
                break;
            case Edit:
                sortMode = ESortMode.Normal;
                sortButton.setText(getString(R.string.btn_sort));
                if (listView instanceof DragNDropListView) {
                    ((DragNDropListView) listView).setDragEnable(false);
                }
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    };

    /**
     * Totals the records of one subcategory in the range. It selects rec_table rows whose i_type
     * equals kindType, whose i_kinds equals kindId and whose i_date falls within startDate and
     * endDate inclusive, converts each amount by its account's rate and adds it up. For example,
     * with money 100 at rate 0.5 and money 20 at rate 0, the second rate falls back to 1, so the
     * result is DecimalUtils.add2 of 50 and 20. With no matching rows it returns "0".
     */
    public final String sumAmount(String kindId, String startDate, String endDate) {
        Cursor c;
        String sumAmount = "0";
        SQLiteDatabase db = data.getDatabase();
        String[] keys = {"i_type", "i_money", "i_account"};
        String sqlstr = "select  " + keys[0] + "," + keys[1] + "," + keys[2] + "  FROM " + "rec_table" + " WHERE " + "i_type" + "=? and " + "i_kinds" +
                "=? and " + "i_date" + ">=? and " + "i_date" + " <=?";
        // kindType is bound as the i_type argument, so only one of the two running totals below
        // can grow.
        c = db.rawQuery(sqlstr, new String[]{Integer.toString(kindType), kindId, startDate, endDate});
        String expense = "0";
        String income = "0";
        if (c.moveToFirst()) {
            do {
                // Resolves the record's i_account id to its index in the accounts list loaded by
                // loadKinds.
                int accountIndex = KindEditDialog.indexOfId(accounts, c.getInt(2));
                String exchangeRate = accounts.get(accountIndex).Rate;
                // A rate that is not numeric or is exactly "0" counts as 1, so the amount is added
                // unconverted and not zeroed.
                if (!DecimalUtils.isNumeric(exchangeRate) || exchangeRate.equalsIgnoreCase("0")) {
                    exchangeRate = "1";
                }
                if (c.getInt(0) == 1) {
                    expense = DecimalUtils.add2(expense, DecimalUtils.multiply2(c.getString(1), exchangeRate));
                }
                if (c.getInt(0) == 2) {
                    income = DecimalUtils.add2(income, DecimalUtils.multiply2(c.getString(1), exchangeRate));
                }
            } while (c.moveToNext());
        }
        c.close();

        // Picks the total matching the screen's mode; the other total stays "0" because of the
        // query filter.
        sumAmount = kindType == 1 ? expense : income;
        db.close();

        return sumAmount;
    }


    //上一個月
    public final void showPreviousMonth() {
        // Finishes this screen and starts a new instance one month earlier. The new instance reads
        // the decremented offset from the forwarded extras, so repeated taps go 0, -1, -2 and so
        // on. DateUtils.getMonthDate recomputes the start and end dates from that offset.
        finish();
        main.vibrateAsync(this);

        // 建立 Intent 以重新啟動 SubKindActivity
        Intent intent = new Intent();
        intent.setClass(SubKindActivity.this, SubKindActivity.class);

        // 減少日期偏移量
        dateAdd -= 1;

        // 根據 dateAdd 重新計算起訖日期，並與偏移量放入 extras
        extras.putString("startDate", DateUtils.getMonthDate(SubKindActivity.this, 2, dateAdd));
        extras.putString("endDate", DateUtils.getMonthDate(SubKindActivity.this, 3, dateAdd));
        extras.putInt("dateAdd", dateAdd);

        // 附加 extras 到 intent 並啟動新 Activity
        intent.putExtras(extras);
        // The result for request 2001 reaches onActivityResult, which only passes it to the
        // superclass.
        startActivityForResult(intent, 2001);

        // 左→右的過場動畫效果
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // 下一個月
    public final void showNextMonth() {
        // Mirror of showPreviousMonth with the offset increased by one and the opposite slide
        // animation.
        finish();

        main.vibrateAsync(this);

        // 建立新的 Intent 以重新開啟同一個 Activity（SubKindActivity）
        Intent intent = new Intent();
        intent.setClass(SubKindActivity.this, SubKindActivity.class);

        // 將 dateAdd 增加 1
        dateAdd += 1;

        // 根據新的 dateAdd 計算起始與結束日期，並與 dateAdd 值打包進 extras
        extras.putString("startDate", DateUtils.getMonthDate(SubKindActivity.this, 2, dateAdd));
        extras.putString("endDate", DateUtils.getMonthDate(SubKindActivity.this, 3, dateAdd));
        extras.putInt("dateAdd", dateAdd);

        // 將 extras 附加到 intent 並啟動新的 Activity
        intent.putExtras(extras);
        startActivityForResult(intent, 2001);

        // 右→左的過場動畫
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Builds a two-item chooser whose item index is passed straight to handleMenuChoice: 0 edits
     * and 1 deletes. These match the item ids added in onCreateContextMenu, so both menus share
     * one handler.
     */
    public final void showKindMenu() {
        // 準備選單列表
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.kind_edit));   // 0. 編輯
        items.add(getResources().getString(R.string.kind_delete2)); // 1. 刪除

        final CharSequence[] list = items.toArray(new String[items.size()]);

        AlertDialog.Builder dialog = new AlertDialog.Builder(SubKindActivity.this, ThemeManager.getMenuCount());
        // The first item is shown pre-checked; picking any item closes the dialog before the
        // action runs.
        dialog.setSingleChoiceItems(list, 0, (dialog1, which) -> {
            dialog1.cancel();
            handleMenuChoice(which);
        });
        dialog.setTitle(getResources().getString(R.string.main_menu3_title));
        dialog.setNegativeButton("Cancel", (dialog12, which) -> dialog12.cancel());
        dialog.create().show();
    }

    /**
     * Runs the chosen action on the row at selectedPosition, which the caller must set first. Any
     * choice other than 0 or 1 does nothing.
     */
    public final void handleMenuChoice(int which) {
        if (which == 0) {
            // ===== 編輯 =====
            LayoutInflater inflater = LayoutInflater.from(SubKindActivity.this);
            final View addview = inflater.inflate(R.layout.dialog_subkind_edit, null);
            final EditText input = (EditText) addview.findViewById(R.id.input);
            // Pre-fills the dialog with the current text of the selected row.
            input.setText(kindTexts.get(selectedPosition));

            ThemeManager.applyEditTextStyle(input);

            new AlertDialog.Builder(SubKindActivity.this, ThemeManager.getMenuCount())
                    .setTitle(getString(R.string.kind_edit))
                    .setView(addview)
                    .setPositiveButton("OK", (dialog, whichButton) -> {
                        // Unlike the add dialog, no blank or duplicate check runs here; the
                        // entered text is written to kindstext in the table for the current mode.
                        if (kindType == 1) {
                            data.updateField("kinds_table", kindIds.get(selectedPosition), "kindstext", input.getText().toString());
                        } else {
                            data.updateField("in_kinds_table", kindIds.get(selectedPosition), "kindstext", input.getText().toString());
                        }
                        // The list entry is patched in place without a reload, so the row keeps
                        // its position, label and amount.
                        kindTexts.set(selectedPosition, input.getText().toString());
                        adapter.notifyDataSetChanged();
                    })
                    .setNegativeButton("Cancel", (dialog, whichButton) -> { /* Cancelled */ })
                    .show();

        } else if (which == 1) {
            // ===== 刪除 =====
            if (kindIds.size() <= 1) {
                // Deletion is refused while only one subcategory remains, so a main category
                // always keeps at least one row.
                Toast.makeText(this, getResources().getString(R.string.msg_delete_limit1), Toast.LENGTH_SHORT).show();
                return;
            }
            DBMethod method = new DBMethod();
            // Counted before asking, so the confirmation message can show how many records use
            // this subcategory.
            int recordCount = method.countRecordsBySubKind(this, kindIds.get(selectedPosition), kindType);

            // The first placeholder takes the subcategory text and the second the record count.
            String message = String.format(getString(R.string.dlg_del_subkind_msg), kindTexts.get(selectedPosition), String.valueOf(recordCount));
            String message2 = getString(R.string.dlg_del_msg2);

            DialogHelper.showConfirmDialogAsync(this, getString(R.string.dlg_del_title), getString(R.string.dlg_del_title2), message, message2,
                    confirmed -> {
                        // Runs when the asynchronous confirm dialog closes; a declined dialog
                        // changes nothing.
                        if (confirmed) {
                            // 正常刪除
                            data.deleteSubKind(kindIds.get(selectedPosition), kindType);
                            Toast.makeText(this, getResources().getString(R.string.kind_delete1), Toast.LENGTH_SHORT).show();

                            // 有紀錄才需要重算帳戶
                            if (recordCount > 0) {
                                // Account totals are recalculated for every loaded account only
                                // when the subcategory had records; with a count of zero no
                                // balance pass runs.
                                DBMethod dm = new DBMethod();
                                for (DataAccount acc : accounts) {
                                    dm.recalculateAccountMoney(SubKindActivity.this, acc);
                                }
                            }
                            // Removes the row from all six lists and redraws, so no reload query
                            // is needed.
                            adapter.removeItem(selectedPosition);
                        }
                    }
            );
        }
    }

    /**
     * Captures the row position when getView binds it. getView creates a new listener on every
     * bind, so a recycled row always opens the menu for the position it currently shows.
     */
    public class ItemMenuListener implements View.OnClickListener {
        public int position;

        public ItemMenuListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            if (main.vibrateEnabled)
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
            selectedPosition = position;
            showKindMenu();
        }
    }

    // ===== Adapter =====
    public class KindAdapter extends BaseAdapter implements RemoveListener, DropListener {

        /**
         * Rows come from the activity's parallel lists; the adapter keeps only the inflater of its
         * own.
         */
        public KindAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count comes from kindIds alone, so the other five lists must be the same
            // length.
            return kindIds.size();
        }

        @Override
        public Object getItem(int position) {
            return kindIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position itself serves as the id.
            return position;
        }

        //  ViewHolder 封裝 ListView 的每一個item
        public class ViewHolder {
            /**
             * Caches the row's child views in the view tag so recycled rows skip findViewById.
             */
            public TextView titleView;
            public TextView kindView;
            public TextView outView;
            public ImageView iconView;
            public ImageView infoButton;
            public RelativeLayout infoLayout;
            public RelativeLayout sortLayout;
        }

        /**
         * Moves the dragged row just above the target by giving it the target's sort value plus 5,
         * then reloads. loadKinds spaces values 10 apart and sorts them high to low, so with 9990,
         * 9980, 9970, dragging index 2 to 0 stores 9995 and the row comes first; the reload then
         * renumbers it to 9990. When to equals from + 1 nothing happens: dragging 0 to 1 would
         * store 9985, which still sorts above 9980, so the order would not change.
         */
        @Override
        public void onDrop(int from, int to) {
            if (to - from - 1 != 0) {
                if (main.vibrateEnabled) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
                }

                if (kindType == 1)
                    data.updateField("kinds_table", kindIds.get(from), "sort", Integer.toString(Integer.parseInt(sortValues.get(to)) + 5));
                else {
                    data.updateField("in_kinds_table", kindIds.get(from), "sort", Integer.toString(Integer.parseInt(sortValues.get(to)) + 5));
                }

                // 從資料庫重新載入排序後的列表
                loadKinds();
                // This is the activity's adapter field, the same instance the list uses.
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Empties all six lists together; the add dialog calls this just before refilling them.
         */
        public void clearAll() {
            kindIds.clear();
            kindTexts.clear();
            kindLabels.clear();
            kindAltLabels.clear();
            iconKeys.clear();
            sortValues.clear();
        }

        /**
         * A negative position, such as the initial -1, is ignored and the lists stay unchanged.
         */
        public void removeItem(int position) {
            if (position < 0)
                return;
            kindIds.remove(position);
            kindTexts.remove(position);
            kindLabels.remove(position);
            kindAltLabels.remove(position);
            iconKeys.remove(position);
            sortValues.remove(position);
            notifyDataSetChanged();
        }

        public LayoutInflater mInflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // convertView為空時建立新的
            if (convertView == null) {
                // New rows are themed once here; recycled rows keep the colours they were given
                // then.
                convertView = mInflater.inflate(R.layout.adapter_kind, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.preTitle_Kind);
                holder.kindView = (TextView) convertView.findViewById(R.id.preKind_Kind);
                holder.outView = (TextView) convertView.findViewById(R.id.preOut_Kind);
                holder.iconView = (ImageView) convertView.findViewById(R.id.preIcon_Kind);
                holder.infoButton = (ImageView) convertView.findViewById(R.id.btnInfo);
                ImageView sortView = (ImageView) convertView.findViewById(R.id.btnSort);
                holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.layoutBtnInfo);
                holder.sortLayout = (RelativeLayout) convertView.findViewById(R.id.layoutBtnSort);

                ThemeManager.applyTextColors(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 替itemLayout中的各個組件賦值
            holder.titleView.setText(kindTexts.get(position).toString());
            // The main-category name is shown in square brackets next to the subcategory text.
            holder.kindView.setText("[" + kindLabels.get(position).toString() + "]");

            if (kindType == 1) {
                // The amount string from sumAmount is shown after the sign and currency name from
                // main, in the colour for the current mode.
                holder.outView.setText(main.outSign + " " + main.currencyName + " " + iconKeys.get(position).toString());
                ThemeManager.applyMoneyOutColor(holder.outView);
            } else {
                holder.outView.setText(main.inSign + " " + main.currencyName + " " + iconKeys.get(position).toString());
                ThemeManager.applyMoneyInColor(holder.outView);
            }

            if (kindType == 1) {
                // The icon comes from the main category's alternate name, resolved through the
                // expense or income resolver.
                holder.iconView.setImageResource(main.resolveDrawableK99(SubKindActivity.this, kindAltLabels.get(position).toString()));
            } else {
                holder.iconView.setImageResource(main.resolveDrawableI99(SubKindActivity.this, kindAltLabels.get(position).toString()));
            }

            // Drag handles are visible only in sort Edit mode.
            switch (sortMode) {
                case Normal:
                    holder.sortLayout.setVisibility(View.GONE);
                    break;
                case Edit:
                    holder.sortLayout.setVisibility(View.VISIBLE);
                    break;
            }
            // Info buttons are visible, and their listeners bound, only in edit mode.
            switch (editMode) {
                case Normal:
                    // 一般模式 → 隱藏 info（編輯/刪除）按鈕
                    holder.infoLayout.setVisibility(View.GONE);
                    break;

                case Edit:
                    // 編輯（Edit）模式 → 顯示 info 按鈕，並設定點擊事件
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    // 每一個 item 綁定對應事件
                    holder.infoButton.setOnClickListener(new SubKindActivity.ItemMenuListener(position));
                    break;

                default:
                    break;
            }

            return convertView;
        }
    }

    // 從資料庫載入分類資料
    public void loadKinds() {
        // Rebuilds all list state from the database. It creates a new helper and reloads accounts,
        // then appends the main categories for the current mode. Next it clears the six row lists,
        // refills them in "sort desc" order and renumbers the sort values so that later drags have
        // gaps to drop into. kindType, kindName, startDate and endDate must be set before this
        // runs.
        data = new DatabaseHelper(this);
        accounts = new DBMethod().getAccounts(this);

        if (kindType == 1) {
            typeCursor = data.queryTable("kind_table");
        } else {
            typeCursor = data.queryTable("in_kind_table");
        }

        if (typeCursor.moveToFirst()) {
            do {
                mainKindIds.add(typeCursor.getInt(0));
                mainKindNames.add(typeCursor.getString(1));
                // Column 4 of the type table supplies the alternate name used for icons.
                mainKindAltNames.add(typeCursor.getString(4));
            } while (typeCursor.moveToNext());
        }
        typeCursor.close();

        kindIds.clear();
        kindTexts.clear();
        kindLabels.clear();
        kindAltLabels.clear();
        iconKeys.clear();
        sortValues.clear();


        if (kindType == 1) {
            kindCursor = data.getDatabase().rawQuery("select * from kinds_table where kindid=? order by kindid,sort desc", new String[]{kindName});
        } else {
            kindCursor = data.getDatabase().rawQuery("select * from in_kinds_table where kindid=? order by kindid,sort desc", new String[]{kindName});
        }
        if (kindCursor.moveToFirst()) {
            do {
                kindIds.add(kindCursor.getInt(0));
                kindTexts.add(kindCursor.getString(2));
                kindLabels.add(main.findLabel(mainKindIds, mainKindNames, kindCursor.getInt(1)));
                kindAltLabels.add(main.findLabel(mainKindIds, mainKindAltNames, kindCursor.getInt(1)));
                iconKeys.add(sumAmount(kindCursor.getString(0), startDate, endDate));
                sortValues.add(kindCursor.getString(6));
            } while (kindCursor.moveToNext());
        }

        // 依載入順序重新寫入排序值（9990、9980、…）
        int base = 10000;
        // Row i gets 10000 - (i + 1) * 10, so three rows become 9990, 9980 and 9970, and each new
        // value is written back to the database. With 1000 or more rows the values reach zero and
        // then go negative.
        for (int i = 0; i < kindIds.size(); i++) {
            int newSort = base - ((i + 1) * 10);
            sortValues.set(i, Integer.toString(newSort));
            if (kindType == 1) {
                data.updateField("kinds_table", kindIds.get(i), "sort", Integer.toString(newSort));
            } else {
                data.updateField("in_kinds_table", kindIds.get(i), "sort", Integer.toString(newSort));
            }
        }

        kindCursor.close();
        // The helper is closed after the load; later writes go through the same field.
        data.close();
    }

    @Override
    public void finalize() {
        // Closes the helper if the object is finalized.
        data.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only passes results to the superclass, so results of the month-navigation requests are
        // not acted on here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context menu item id is used directly as the choice, matching ids 0 and 1 from
        // onCreateContextMenu.
        handleMenuChoice(item.getItemId());
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the window feature is requested before setContentView, extras are
        // read before loadKinds uses them, and loadKinds fills the lists before the adapter is
        // attached.
        super.onCreate(savedInstanceState);

        try {
            // A window feature can only be requested before content is set; any exception is
            // printed and ignored.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        main.setLocale(this, main.languageCode);

        setContentView(R.layout.activity_subkind);

        // 使用 ButterKnife 綁定
        ButterKnife.bind(this);

        // ===== 記錄子分類管理頁面 =====
        Analytics.logScreen(this, "\u5b50\u5206\u985e\u7ba1\u7406\u9801\u9762");

        callerIntent = getIntent();
        // The intent must carry extras, or the reads below fail. A missing "type" reads as 0 and
        // takes the income branches; a missing "dateAdd" reads as 0.
        extras = getIntent().getExtras();

        // 取得傳入的參數
        kindName = extras.getString("kind");         // 主分類ID
        startDate = extras.getString("startDate");   // 查詢起始日期
        endDate = extras.getString("endDate");       // 查詢結束日期
        kindType = extras.getInt("type");            // 收支類型 (1=支出 / 2=收入)
        dateAdd = extras.getInt("dateAdd");          // 查詢區間偏移（上個月/下個月）

        // ===== 畫面上方顯示日期區間與類型 =====
        TextView kind_queryRange = (TextView) findViewById(R.id.kind_queryRange);
        // The query range is shown as the two date strings joined by a tilde.
        kind_queryRange.setText(startDate + "~" + endDate);

        TextView iCaption = (TextView) findViewById(R.id.iCaption);
        if (kindType == 1) {
            iCaption.setText(getResources().getString(R.string.kind_ekind)); // 支出分類
        } else {
            iCaption.setText(getResources().getString(R.string.kind_ikind)); // 收入分類
        }

        // ===== 初始化資料來源 (DB → 列表) =====
        loadKinds();

        // ===== Adapter 綁定 =====
        adapter = new KindAdapter(this);

        // ===== ListView 初始化 =====
        listView = new ListView(this);
        // The list comes from the layout; drag support below applies only when it is a
        // DragNDropListView.
        listView = (ListView) findViewById(R.id.prelist_kind);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // Drag listeners are attached only when sorting is enabled in the main settings. Dragging
        // starts off because sortMode begins as Normal.
        if (main.sortEnabled) {
            if (listView instanceof DragNDropListView) {
                ((DragNDropListView) listView).setDropListener(dropListener);
                ((DragNDropListView) listView).setRemoveListener(removeListener);
                ((DragNDropListView) listView).setDragListener(dragListener);
                ((DragNDropListView) listView).setDragEnable(sortMode != ESortMode.Normal);
            }
        }

        // Registers the list so onCreateContextMenu can supply the edit and delete items.
        registerForContextMenu(listView);


        // ===== 綁定 UI 元件與事件監聽器 =====
        backButton = (ImageButton) findViewById(R.id.btn_back);
        // Each button's listener is a field initialised with the activity, so it can be attached
        // here directly.
        backButton.setOnClickListener(backClickListener);

        kindButton = (Button) findViewById(R.id.mBtnKind_kind);
        kindButton.setOnClickListener(addClickListener);

        editButton = (Button) findViewById(R.id.mBtnEdit);
        editButton.setOnClickListener(editToggleListener);

        sortButton = (Button) findViewById(R.id.mBtnSort);
        sortButton.setOnClickListener(sortToggleListener);

        // ===== 依照當前模式更新按鈕文字 =====
        switch (sortMode) {

            // A fresh instance always starts in Normal, so the button starts with the sort label.
            case Normal:
                // 一般模式 → 按鈕顯示「排序」
                sortMode = ESortMode.Normal;
                sortButton.setText(getString(R.string.btn_sort));
                break;

            case Edit:
                // 編輯模式 → 按鈕顯示「完成」
                sortMode = ESortMode.Edit;
                sortButton.setText(getString(R.string.btn_sort_done));
                break;
        }
    }

    /**
     * 建立分類項目的選單
     *
     * 提供「編輯」與「刪除」兩種操作。
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 0 and 1 are the choice values that handleMenuChoice expects.
        menu.add(0, 0, 0, getResources().getString(R.string.kind_edit));   // 編輯
        menu.add(0, 1, 0, getResources().getString(R.string.kind_delete2)); // 刪除
    }

    /**
     * 切換至上一個月或下一個月的資料
     */
    @OnClick({R.id.btn_last_time, R.id.btn_next_time})
    public void onViewClicked(View view) {
        // Bound by ButterKnife to both navigation buttons; after vibrating it logs an analytics
        // event and navigates by the clicked view's id.
        main.vibrateAsync(this);
        int id = view.getId();
        if (id == R.id.btn_last_time) { // 上個月
            Analytics.logEvent(SubKindActivity.this, "\u5b50\u5206\u985e\u7ba1\u7406-\u9ede\u64ca\u4e0a\u4e00\u500b\u6708");
            showPreviousMonth();
        } else if (id == R.id.btn_next_time) { // 下個月
            Analytics.logEvent(SubKindActivity.this, "\u5b50\u5206\u985e\u7ba1\u7406-\u9ede\u64ca\u4e0b\u4e00\u500b\u6708");
            showNextMonth();
        }
    }

}
