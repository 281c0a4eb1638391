/*
 * Shows a month calendar grid with per-day balances above a list of the records for the picked
 * day, and opens the add, edit, detail and delete flows from it. The fragment keeps the shown
 * month (startDate, endDate, monthOffset), the picked day (curDate, selectedPosition) and the
 * record query (queryBundle) in shared fields. Taps, long presses and the month buttons update
 * those fields first, then redraw through updateCalendar and updateHeader. When a launched screen
 * returns RESULT_OK, or the fragment resumes, refreshData re-queries the records and rebuilds the
 * calendar from the stored fields.
 */
package app.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import adapters.CalendarGridAdapter;
import adapters.RecordAdapter;

import analytics.Analytics;

import app.theme.ThemedFragment;

import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.MarqueeUtils;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.RecordActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarFragment extends ThemedFragment {

    public TextView dateText, moneyText, rangeText, yearText;
    public ListView recordList;
    public GridView calendarGrid;
    public Button lastMonthButton, nextMonthButton, addButton;

    /**
     * Dates are year/month/day strings split on "/". startDate fixes the shown month, and curDate
     * is the day named in the header.
     */
    public String startDate, endDate, curDate;
    /**
     * Months relative to the current month: 0 is the current month, -1 the one before, and so on.
     */
    public int monthOffset;

    public RecordAdapter recordAdapter;
    public CalendarGridAdapter calendarAdapter;

    /**
     * Row index of the record last tapped or long-pressed, kept in a field because the dialog
     * callbacks read it later.
     */
    public Integer selectedRow = -1;
    /**
     * Index of the tapped grid cell. 0 is treated as "no day picked", and month navigation resets
     * it to 0.
     */
    public int selectedPosition = 0;
    /**
     * args holds the first query, including today's date, which month navigation copies back into
     * curDate. queryBundle is the query the record list currently uses.
     */
    public Bundle args, queryBundle;
    public SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the layout's root parameters are not
        // resolved against the container.
        View root = inflater.inflate(R.layout.fragment_calendar, null);
        prefs = PreferenceManager.getDefaultSharedPreferences(getHostActivity());
        // The preference is stored as a string and parsed. A non-numeric stored value makes
        // parseInt throw, and the view is then never built.
        main.calendarDisplay = Integer.parseInt(prefs.getString("keyCalendarDisplay", "0"));

        LinearLayout bgLayout = (LinearLayout) root.findViewById(R.id.bg_calendar);

        dateText = (TextView) root.findViewById(R.id.text_date);
        moneyText = (TextView) root.findViewById(R.id.text_money);
        MarqueeUtils.enableAutoSizeText(moneyText);

        // Initial query: kind "-1", today's date as curDate, the current month's bounds as the
        // range, and an offset of 0.
        args = new Bundle();
        args.putString("kind", "-1");
        args.putString("curDate", DateUtils.getDayDate(0, 0));
        args.putString("startDate", DateUtils.getMonthDate(getHostActivity(), 2));
        args.putString("endDate", DateUtils.getMonthDate(getHostActivity(), 3));
        args.putInt("add", 0);

        startDate = args.getString("startDate");
        args.getString("endDate");
        curDate = args.getString("curDate");
        monthOffset = args.getInt("add");
        // queryBundle starts as the same Bundle as args, so until a day is tapped the record list
        // queries with this initial range and date.
        queryBundle = args;

        rangeText = (TextView) root.findViewById(R.id.cal_queryRange);
        yearText = (TextView) root.findViewById(R.id.cal_year);

        // monlist is a comma-separated list of month names indexed by month minus 1, so the month
        // in startDate is 1-based; "03" selects the name at index 2.
        String[] months = getString(R.string.monlist).split(",");
        Calendar cal = Calendar.getInstance();
        String[] parts = startDate.split("/");
        cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        rangeText.setText(months[Integer.parseInt(parts[1]) - 1]);
        yearText.setText(parts[0]);

        calendarGrid = (GridView) root.findViewById(R.id.gridview);
        // The adapter is built for startDate's year and month. Its totals are loaded and today is
        // marked before it is attached to the grid.
        calendarAdapter = new CalendarGridAdapter(getHostActivity(), calendarGrid,
                Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        calendarAdapter.loadMonthTotals(getHostActivity(), Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        calendarAdapter.setSelectedDate(curDate);
        calendarGrid.setAdapter(calendarAdapter);
        // Returning false leaves every touch unconsumed, so the grid's own scrolling and item
        // clicks still work.
        calendarGrid.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Cells outside the month have blank labels. Only cells with a day number react.
                List<String> dayList = calendarAdapter.getDayLabels();
                selectedPosition = position;
                if (!((String) dayList.get(selectedPosition)).toString().equalsIgnoreCase("")) {
                    main.vibrateAsync(getHostActivity());
                    // Year and month come from the shown month, and the day is the tapped cell's
                    // label as is. A label "7" gives ".../7" unpadded, which updateHeader accepts
                    // because it parses each part as an integer.
                    String[] parts = startDate.split("/");
                    Bundle bundle = new Bundle();
                    // The new query keeps the previous range but replaces curDate. The kind and
                    // add entries of the first bundle are not carried over.
                    bundle.putString("startDate", queryBundle.getString("startDate"));
                    bundle.putString("endDate", queryBundle.getString("endDate"));
                    bundle.putString("curDate", parts[0] + "/" + parts[1] + "/"
                            + (String) dayList.get(selectedPosition));
                    curDate = parts[0] + "/" + parts[1] + "/"
                            + (String) dayList.get(selectedPosition);
                    queryBundle = bundle;
                    // A fresh adapter is built and attached so the highlight moves to the new
                    // curDate.
                    calendarAdapter = new CalendarGridAdapter(getHostActivity(), calendarGrid,
                            Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                    calendarAdapter.loadMonthTotals(getHostActivity(), Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                    calendarAdapter.setSelectedDate(curDate);
                    calendarGrid.setAdapter(calendarAdapter);
                    // The record list is re-queried with the new day and refreshed, then the
                    // header shows that day's weekday and balance.
                    recordAdapter.queryRecords(getHostActivity(), bundle);
                    recordAdapter.notifyDataSetChanged();
                    updateHeader(curDate);
                }
            }
        });
        calendarGrid
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    // A long press on a day offers three add actions for that day. It returns true
                    // even on blank cells, consuming the press so no item click follows.
                    public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                        List<String> dayList = calendarAdapter.getDayLabels();
                        selectedPosition = pos;
                        if (!dayList.get(selectedPosition).toString().equalsIgnoreCase("")) {

                            List<String> menuItems = new ArrayList<String>();
                            menuItems.add(getResources().getString(R.string.main_menua));
                            menuItems.add(getResources().getString(R.string.main_menub));
                            menuItems.add(getResources().getString(R.string.main_menuc));
                            CharSequence[] menuArray = menuItems.toArray(new String[menuItems.size()]);
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getHostActivity(), DialogHelper.getThemeStyle());
                            alertDialog.setSingleChoiceItems(menuArray, 0, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    dialog.cancel();
                                    // Expense: kind 1001, modeType 1, request code 1001. The day
                                    // comes from getDayString, which reads the selectedPosition
                                    // just stored for this press.
                                    if (item == 0) {
                                        Analytics.logEvent(getHostActivity(), "月曆-長壓日期選擇新增支出");
                                        Intent intent = new Intent();
                                        intent.setClass(getHostActivity(), ExpenseManagerActivity.class);
                                        Calendar cal = Calendar.getInstance();
                                        String[] parts = startDate.split("/");
                                        cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                                        Bundle bundle = new Bundle();
                                        bundle.putString("kind", "1001");
                                        bundle.putString("exdate", parts[0] + "/" + parts[1] + "/" + getDayString());
                                        bundle.putInt("modeType", 1);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 1001);
                                    }

                                    // Income: the same flow with kind 1002, modeType 2 and request
                                    // code 1002.
                                    if (item == 1) {
                                        Analytics.logEvent(getHostActivity(), "月曆-長壓日期選擇新增收入");
                                        Intent intent = new Intent();
                                        intent.setClass(getHostActivity(), ExpenseManagerActivity.class);
                                        Calendar cal = Calendar.getInstance();
                                        String[] parts = startDate.split("/");
                                        cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                                        Bundle bundle = new Bundle();
                                        bundle.putString("kind", "1002");
                                        bundle.putString("exdate", parts[0] + "/" + parts[1] + "/" + getDayString());
                                        bundle.putInt("modeType", 2);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 1002);
                                    }

                                    // Transfer: modeType 3 and request code 3001, with no kind.
                                    // When selectedPosition is 0 the day falls back to startDate's
                                    // own day part.
                                    if (item == 2) {
                                        Analytics.logEvent(getHostActivity(), "月曆-長壓日期選擇新增轉帳");
                                        Intent intent = new Intent();
                                        intent.setClass(getHostActivity(), ExpenseManagerActivity.class);
                                        Calendar cal = Calendar.getInstance();
                                        String[] parts = startDate.split("/");
                                        cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                                        Bundle bundle = new Bundle();
                                        if (selectedPosition != 0)
                                            bundle.putString("exdate", parts[0] + "/" + parts[1] + "/" + getDayString());
                                        else
                                            bundle.putString("exdate", parts[0] + "/" + parts[1] + "/" + parts[2]);
                                        bundle.putInt("modeType", 3);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 3001);
                                    }
                                }
                            });
                            alertDialog.setTitle(getResources().getString(R.string.main_menu3_title));
                            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            alertDialog.create().show();
                            // Vibrates for main.vibrateDuration only when vibration is enabled.
                            // "vibrator" is the platform's vibrator service name.
                            if (main.vibrateEnabled)
                                ((Vibrator) getHostActivity().getSystemService("vibrator")).vibrate(main.vibrateDuration);
                        }
                        return true;
                    }
                });
        recordList = new ListView(getHostActivity());
        // The list shown is the one in the layout. Its adapter runs the first query with
        // queryBundle before being attached.
        recordList = (ListView) root.findViewById(R.id.cal_reclist);
        recordAdapter = new RecordAdapter(getHostActivity());
        recordAdapter.queryRecords(getHostActivity(), queryBundle);
        recordList.setAdapter(recordAdapter);
        recordList.setOnItemClickListener(recordClickListener);
        recordList.setOnItemLongClickListener(recordLongClickListener);
        // Rows are separated by a 1-pixel divider in the list_line colour.
        ColorDrawable divcolor = new ColorDrawable(getResources().getColor(R.color.list_line));
        recordList.setDivider(divcolor);
        recordList.setDividerHeight(1);
        enableMarquee(recordList);

        lastMonthButton = (Button) root.findViewById(R.id.mBtnLastMonth);
        nextMonthButton = (Button) root.findViewById(R.id.mBtnNextMonth);
        addButton = (Button) root.findViewById(R.id.mBtnCalAdd);

        lastMonthButton.setOnClickListener(monthNavListener);
        nextMonthButton.setOnClickListener(monthNavListener);
        addButton.setOnClickListener(addClickListener);
        rangeText.setOnClickListener(todayListener);
        yearText.setOnClickListener(todayListener);

        // The header starts on today's date, with its weekday and balance.
        updateHeader(curDate);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queries the records with the current queryBundle. refreshData then queries again and
        // redraws the calendar and header for the stored month and day.
        recordAdapter.queryRecords(getHostActivity(), queryBundle);

        refreshData();
    }

    /**
     * The menu for a record row offers edit, a location map only when PrefUtils reports Google
     * Play available, and delete. It therefore has two or three entries.
     */
    public AdapterView.OnItemLongClickListener recordLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos, long id) {
            // Stored before the dialog opens, because the choice arrives in a later callback that
            // reads this field.
            selectedRow = pos;

            List<String> menuItems = new ArrayList<String>();
            menuItems.add(getResources().getString(R.string.rec_menu1));
            if (PrefUtils.isGooglePlayAvailable(getActivity()))
                menuItems.add(getResources().getString(R.string.rec_menu2));
            menuItems.add(getResources().getString(R.string.rec_menu3));

            CharSequence[] menuArray = menuItems.toArray(new String[menuItems.size()]);
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getHostActivity(), DialogHelper.getThemeStyle());
            alertDialog.setSingleChoiceItems(menuArray, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    dialog.cancel();
                    if (item == 0) {
                        Analytics.logEvent(getHostActivity(), "月曆列表-長壓編輯資料");
                        // After the edit screen is started, the host activity is cast to
                        // HomeActivity and asked to refresh its fragments. Any other host type
                        // would throw ClassCastException.
                        recordAdapter.editRecord(getHostActivity(), selectedRow);
                        ((HomeActivity) getHostActivity()).refreshFragments();
                    }
                    // Without the map entry the second item is the delete entry
                    if (item == 1 && !PrefUtils.isGooglePlayAvailable(getActivity()))
                        item++;
                    if (item == 1) {
                        Analytics.logEvent(getHostActivity(), "月曆列表-長壓查看地點");
                        recordAdapter.openLocationMap(getHostActivity(), selectedRow);
                    }
                    if (item == 2) {
                        Analytics.logEvent(getHostActivity(), "月曆列表-長壓刪除");
                        // The record is deleted only when the confirm callback reports true, and
                        // the host fragments are then refreshed.
                        DialogHelper.showConfirmDialog(getHostActivity(), getString(R.string.alert_title), getString(R.string.title_delete_sure),
                                new DialogHelper.ConfirmCallback() {
                                    public void onResult(boolean ok) {
                                        if (ok) {
                                            recordAdapter.deleteRecord(getHostActivity(), selectedRow);
                                            ((HomeActivity) getHostActivity()).refreshFragments();
                                        }
                                    }
                                });
                    }
                }
            });
            alertDialog.setTitle(getResources().getString(R.string.main_menu3_title));
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialog.create().show();
            if (main.vibrateEnabled)
                ((Vibrator) getHostActivity().getSystemService("vibrator")).vibrate(main.vibrateDuration);
            return true;
        }
    };

    /**
     * A single tap on a record goes straight to editing it, with a short vibration.
     */
    public AdapterView.OnItemClickListener recordClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
            Analytics.logEvent(getHostActivity(), "月曆列表-點擊編輯記錄");
            selectedRow = pos;
            main.vibrateAsync(getHostActivity());
            recordAdapter.editRecord(getHostActivity(), selectedRow);
            ((HomeActivity) getHostActivity()).refreshFragments();
        }
    };

    /**
     * The add button offers four actions: expense, income, transfer, and the detail list for one
     * day.
     */
    public View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (main.vibrateEnabled)
                ((Vibrator) getHostActivity().getSystemService("vibrator")).vibrate(main.vibrateDuration);

            List<String> menuItems = new ArrayList<String>();
            menuItems.add(getResources().getString(R.string.main_menua));
            menuItems.add(getResources().getString(R.string.main_menub));
            menuItems.add(getResources().getString(R.string.main_menuc));
            menuItems.add(getResources().getString(R.string.main_menud));

            CharSequence[] menuArray = menuItems.toArray(new String[menuItems.size()]);
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getHostActivity(), DialogHelper.getThemeStyle());
            alertDialog.setSingleChoiceItems(menuArray, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    dialog.cancel();
                    if (item == 0) {
                        Analytics.logEvent(getHostActivity(), "月曆新增按鈕-新增支出");
                        Intent intent = new Intent();
                        intent.setClass(getHostActivity(), ExpenseManagerActivity.class);
                        Calendar cal = Calendar.getInstance();
                        String[] parts = startDate.split("/");
                        // Replaces the day part with today's day, padded to two digits. It is used
                        // only when no cell is selected.
                        parts[2] = main.padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
                        Bundle bundle = new Bundle();
                        bundle.putString("kind", "1001");
                        // With a cell picked, that cell's day is used. Otherwise the shown month
                        // is combined with today's day number, so after moving to another month a
                        // new expense defaults to the same day number in that month.
                        if (selectedPosition != 0)
                            bundle.putString("exdate", parts[0] + "/" + parts[1] + "/" + getDayString());
                        else
                            bundle.putString("exdate", parts[0] + "/" + parts[1] + "/" + parts[2]);
                        bundle.putInt("modeType", 1);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1001);
                    }

                    if (item == 1) {
                        Analytics.logEvent(getHostActivity(), "月曆新增按鈕-新增收入");
                        Intent intent = new Intent();
                        intent.setClass(getHostActivity(), ExpenseManagerActivity.class);
                        Calendar cal = Calendar.getInstance();
                        String[] parts = startDate.split("/");
                        parts[2] = main.padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
                        Bundle bundle = new Bundle();
                        bundle.putString("kind", "1002");
                        bundle.putInt("modeType", 2);
                        if (selectedPosition != 0)
                            bundle.putString("exdate", parts[0] + "/" + parts[1] + "/" + getDayString());
                        else
                            bundle.putString("exdate", parts[0] + "/" + parts[1] + "/" + parts[2]);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1002);
                    }

                    if (item == 2) {
                        Analytics.logEvent(getHostActivity(), "月曆新增按鈕-新增轉帳");
                        Intent intent = new Intent();
                        intent.setClass(getHostActivity(), ExpenseManagerActivity.class);
                        Calendar cal = Calendar.getInstance();
                        String[] parts = startDate.split("/");
                        parts[2] = main.padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
                        Bundle bundle = new Bundle();
                        if (selectedPosition != 0)
                            bundle.putString("exdate", parts[0] + "/" + parts[1] + "/" + getDayString());
                        else
                            bundle.putString("exdate", parts[0] + "/" + parts[1] + "/" + parts[2]);
                        bundle.putInt("modeType", 3);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 3001);
                    }

                    // The detail list opens RecordActivity with type 1 and a one-day range, where
                    // startDate equals endDate, under request code 2001.
                    if (item == 3) {
                        Analytics.logEvent(getHostActivity(), "月曆新增按鈕-查看明細");
                        Intent intent = new Intent();
                        intent.setClass(getHostActivity(), RecordActivity.class);
                        Calendar cal = Calendar.getInstance();
                        // Read before cal.set changes the calendar, so iday is today's day of
                        // month.
                        int iday = cal.get(Calendar.DAY_OF_MONTH);
                        String[] parts = startDate.split("/");
                        cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        if (selectedPosition != 0) {
                            bundle.putString("startDate", parts[0] + "/" + parts[1] + "/" + getDayString());
                            bundle.putString("endDate", parts[0] + "/" + parts[1] + "/" + getDayString());
                        } else {
                            bundle.putString("startDate", parts[0] + "/" + parts[1] + "/" + main.padTwoDigits(iday));
                            bundle.putString("endDate", parts[0] + "/" + parts[1] + "/" + main.padTwoDigits(iday));
                        }
                        bundle.putInt("wedget", 1);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2001);
                    }
                }
            });
            alertDialog.setTitle(getResources().getString(R.string.main_menu3_title));
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialog.create().show();
        }
    };

    /**
     * The month buttons move monthOffset by one and recompute the month bounds from it. They reset
     * curDate to today's date from args and clear the picked cell before redrawing.
     */
    public View.OnClickListener monthNavListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            main.vibrateAsync(getHostActivity());
            // A view other than the two buttons leaves the offset alone but still redraws the same
            // month.
            if (v == lastMonthButton) {
                Analytics.logEvent(getHostActivity(), "月曆左右日期按鈕-上一個月");
                monthOffset--;
            } else if (v == nextMonthButton) {
                Analytics.logEvent(getHostActivity(), "月曆左右日期按鈕-下一個月");
                monthOffset++;
            }
            startDate = DateUtils.getMonthDate(getHostActivity(), 2, monthOffset);
            endDate = DateUtils.getMonthDate(getHostActivity(), 3, monthOffset);
            curDate = args.getString("curDate");
            selectedPosition = 0;
            String[] parts = startDate.split("/");
            updateCalendar(parts[0], parts[1]);
        }
    };

    /**
     * Returns to the current month. The picked cell is cleared only when coming from another
     * month, so a day picked in the current month keeps its highlight.
     */
    public View.OnClickListener todayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.logEvent(getHostActivity(), "月曆-跳回原本日期");
            main.vibrateAsync(getHostActivity());
            if (monthOffset != 0) selectedPosition = 0;
            monthOffset = 0;
            startDate = DateUtils.getMonthDate(getHostActivity(), 2, monthOffset);
            endDate = DateUtils.getMonthDate(getHostActivity(), 3, monthOffset);
            String[] parts = startDate.split("/");
            updateCalendar(parts[0], parts[1]);
        }
    };

    /**
     * Redraws the grid for a 1-based year and month. An existing adapter is reused through setup
     * rather than rebuilt, and its totals and selected date are reloaded before it is reattached.
     */
    public final void updateCalendar(String year, String month) {
        String[] months = getString(R.string.monlist).split(",");
        if (calendarAdapter == null)
            calendarAdapter = new CalendarGridAdapter(getHostActivity(), calendarGrid, Integer.parseInt(year), Integer.parseInt(month));
        else
            calendarAdapter.setup(getHostActivity(), calendarGrid, Integer.parseInt(year), Integer.parseInt(month));
        calendarAdapter.loadMonthTotals(getHostActivity(), Integer.parseInt(year), Integer.parseInt(month));
        calendarAdapter.setSelectedDate(curDate);
        calendarGrid.setAdapter(calendarAdapter);
        calendarAdapter.notifyDataSetChanged();

        // Month names are indexed by month minus 1, as in onCreateView.
        rangeText.setText(months[Integer.valueOf(month).intValue() - 1]);
        yearText.setText(year);
    }

    /**
     * Returns the picked cell's day as at least two characters, for building exdate strings.
     */
    public final String getDayString() {
        List<String> dayList = calendarAdapter.getDayLabels();
        String selectedDay = (String) dayList.get(selectedPosition);
        // A blank label, such as a padding cell at position 0, falls back to the first of the
        // month.
        if (PrefUtils.isBlank(selectedDay))
            return "01";
        // Single digits are zero-padded: "7" becomes "07", while "12" is returned unchanged.
        return selectedDay.length() <= 1 ? "0" + selectedDay : selectedDay;
    }

    /**
     * Only a RESULT_OK outcome triggers a redraw. The request code is not checked, so any of the
     * launched screens refreshes on success.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK)
            refreshData();
    }

    /**
     * Re-runs the record query and redraws the calendar and header from the stored month offset
     * and curDate.
     */
    public void refreshData() {
        // Skips the refresh when the fragment has no host activity or the host is finishing, since
        // the redraw needs it.
        if (getHostActivity() == null || getHostActivity().isFinishing())
            return;
        try {
            // Nothing is drawn until a query exists. A missing record adapter is recreated so the
            // query can run.
            if (queryBundle != null) {
                if (recordAdapter == null)
                    recordAdapter = new RecordAdapter(getHostActivity());
                recordAdapter.queryRecords(getHostActivity(), queryBundle);
                recordAdapter.notifyDataSetChanged();

                // startDate is recomputed from monthOffset, so the grid shows the month the user
                // navigated to.
                startDate = DateUtils.getMonthDate(getHostActivity(), 2, monthOffset);
                DateUtils.getMonthDate(getHostActivity(), 3, monthOffset);

                String[] parts = startDate.split("/");
                updateCalendar(parts[0], parts[1]);
                updateHeader(curDate);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving the previous list and grid on screen.
            e.printStackTrace();
        }
    }

    /**
     * Writes the given date and its weekday into the header, then sets the money line from that
     * day's balance.
     */
    public final void updateHeader(String dateStr) {
        String[] parts = dateStr.split("/");
        String[] weekNames = getString(R.string.weeklist).split(",");
        Calendar cal = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The month has 1 subtracted
        // because Calendar months count from 0.
        cal.set(1, Integer.valueOf(parts[0]).intValue());
        cal.set(2, Integer.valueOf(parts[1]).intValue() - 1);
        cal.set(5, Integer.valueOf(parts[2]).intValue());
        // Field 7 is DAY_OF_WEEK, which runs from Sunday = 1 to Saturday = 7. After subtracting 1,
        // weeklist is read at 0 to 6, so it must begin with Sunday; a Saturday reads index 6.
        Integer weekIndex = Integer.valueOf(cal.get(7) - 1);
        dateText.setText(dateStr + "  " + weekNames[weekIndex.intValue()]);

        // A date outside the shown month gets its own day's balance: its month is loaded for the
        // lookup, then the shown month again.
        int year = Integer.parseInt(parts[0]), month = Integer.parseInt(parts[1]);
        boolean otherMonth = year != calendarAdapter.year || month != calendarAdapter.month;
        if (otherMonth) calendarAdapter.loadMonthTotals(getHostActivity(), year, month);
        // Reads the balance for the day number from the totals currently loaded in the adapter.
        float day_totalfree = calendarAdapter.getBalance(Integer.valueOf(parts[2]));
        if (otherMonth) calendarAdapter.loadMonthTotals(getHostActivity(), calendarAdapter.year, calendarAdapter.month);
        // A balance of zero or more uses inSign. A negative balance is negated and shown with
        // outSign, so -1234.5 appears as outSign, the currency name and "1,234.5". The pattern
        // groups thousands with commas and keeps at most two decimals.
        if (day_totalfree >= 0.0F)
            moneyText.setText(getString(R.string.pre_total)
                    + main.inSign
                    + main.currencyName
                    + main.formatWithPattern(
                    "###,###,##0.##;-##,###,##0.##",
                    day_totalfree));
        else
            moneyText.setText(getString(R.string.pre_total)
                    + main.outSign
                    + main.currencyName
                    + main.formatWithPattern(
                    "###,###,##0.##;-##,###,##0.##",
                    -day_totalfree));
    }
}
