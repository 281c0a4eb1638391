/*
 * Shows a bar chart and a matching list of totals drawn from rec_table, either one bar per month
 * of a year (kind "-1") or one bar per day of a date range, for expense (mode 1), income (mode 2)
 * or income minus expense (any other mode). onCreate reads the launch extras, calls queryTotal
 * once per bar, fills a set of parallel lists and builds the chart from them, while
 * BarChartAdapter reads the same lists for the rows. Moving to the previous or next period and
 * switching mode both finish this instance and start a fresh one with new extras. Screens that add
 * or edit records instead return to onActivityResult, which reruns onCreate on this same instance
 * with the saved extras in bd.
 */
package valneria.viewcontroller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.ExpenseMode;
import valneria.utils.DateUtils;

import app.feature.LanguageCheck;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import valneria.helper.database.DatabaseHelper;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.nairteashop.SegmentedControlButton;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

import app.theme.ThemeManager;
import app.theme.ThemedActivity;

/**
 * Covers the deprecated platform calls used below, such as Display.getWidth,
 * Vibrator.vibrate(long) and Build.VERSION.SDK.
 */
@SuppressWarnings("deprecation")
public class BarChartActivity extends ThemedActivity {
    @BindView(R.id.img_empty)
    public ImageView mImgEmpty;
    @BindView(R.id.group_empty)
    public ConstraintLayout mGroupEmpty;
    @BindView(R.id.text_title)
    public TextView mTextTitle;
    @BindView(R.id.chart_area)
    public LinearLayout mChartArea;
    /**
     * "-1" selects the twelve-month view; any other value selects the daily view over startDate to
     * endDate.
     */
    public String kind;
    public ListView listView;
    public Cursor c;
    public TextView titleView;
    public String startDate, endDate;
    /**
     * Year offset from the current year in the monthly view, e.g. -1 shows last year; each
     * previous/next press moves it by one.
     */
    public int addOffset;
    public Intent intent;
    public Bundle bundle;
    /**
     * Also passed to queryTotal as a string: "1" sums expenses, "2" income, "3" nets all rows.
     */
    public int mode;
    public Button lastBtn, nextMonthBtn;
    /**
     * Parallel lists: index i in each describes the same bar and list row, and onCreate clears and
     * refills them together.
     */
    public List<Integer> indexList = new ArrayList<Integer>();
    public List<String> titleList = new ArrayList<String>();
    public List<Float> totalList = new ArrayList<Float>();
    public List<Integer> colorList = new ArrayList<Integer>();
    public List<String> colorList2 = new ArrayList<String>();
    /**
     * Filled only in the monthly branch and read only by the monthly path of itemClickListener.
     */
    public List<String> startDateList = new ArrayList<String>();
    public List<String> endDateList = new ArrayList<String>();
    /**
     * Each bar's share of sum in percent, or 0 for all rows when sum is not positive.
     */
    public List<Float> percentList = new ArrayList<Float>();
    /**
     * Position of the last tapped row, used to index the lists when opening its records.
     */
    public Integer selectPos = -1;
    private static final String TYPE = "type";
    private static final String MODE = "mode";
    private static final String START_DATE = "startDate";
    private static final String END_DATE = "endDate";
    private static final String ADD = "add";
    private static final String WEDGET = "wedget";
    /**
     * Filled from acc_table with column 0 as id, column 1 as name and column 2 as type, aligned by
     * index.
     */
    public List<Integer> accoutList = new ArrayList<Integer>();
    public List<String> accountNameList = new ArrayList<String>();
    public List<String> accountTypeList = new ArrayList<String>();
    /**
     * Total of all bars; exactly zero switches the screen to its empty state.
     */
    public float sum = 0;
    /**
     * Keeps the launch extras so onActivityResult can rebuild the screen with the same arguments.
     */
    public Bundle bd;
    /**
     * One float[] per chart series; buildDataset pairs entry i with series title i.
     */
    public List<float[]> seriesValues = new ArrayList<float[]>();
    public BarChartAdapter adapter;
    public DatabaseHelper dbHelper;
    /**
     * Absolute day difference between startDate and endDate; the daily loop runs intervalDays + 1
     * times, so equal dates give one bar.
     */
    public long intervalDays = 0;
    /**
     * Thirty bar colours; monthly rows take the first twelve by month index and daily rows all
     * take index 0.
     */
    public int[] tableau_20 = new int[]{Color.rgb(255, 102, 102), Color.rgb(51, 102, 153), Color.rgb(153, 204, 102),
            Color.rgb(102, 204, 51), Color.rgb(255, 204, 153),
            Color.rgb(102, 204, 204), Color.rgb(204, 153, 153), Color.rgb(255, 102, 51), Color.rgb(102, 255, 0),
            Color.rgb(255, 204, 204),
            Color.rgb(102, 102, 204), Color.rgb(255, 204, 0), Color.rgb(255, 153, 51), Color.rgb(255, 153, 102),
            Color.rgb(255, 153, 204),
            Color.rgb(255, 102, 102), Color.rgb(255, 204, 153), Color.rgb(51, 102, 153), Color.rgb(51, 204, 0),
            Color.rgb(255, 153, 153),
            Color.rgb(102, 153, 0), Color.rgb(255, 102, 51), Color.rgb(102, 255, 0), Color.rgb(102, 204, 204),
            Color.rgb(255, 204, 204),
            Color.rgb(102, 102, 204), Color.rgb(255, 204, 0), Color.rgb(255, 153, 51), Color.rgb(255, 153, 102),
            Color.rgb(255, 153, 204),};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            // Re-runs setup on this same instance with the original extras, so the chart and list
            // pick up records changed in the screen that just returned. Only the request codes
            // listed here rebuild.
            onCreate(bd);
        }
        if (requestCode == 1004 && resultCode == RESULT_OK) {
            onCreate(bd);
        }
        if ((requestCode == 1001 || requestCode == 1002 || requestCode == 3001) && resultCode == RESULT_OK) {
            onCreate(bd);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from this is only logged so setup continues, including when onCreate is
        // re-entered from onActivityResult after a content view already exists.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        main.setLocale(this, main.languageCode);
        setContentView(R.layout.activity_barchart);
        ButterKnife.bind(this);
        // These lists must be emptied because onActivityResult reruns onCreate on the same
        // instance; otherwise rows would pile up and buildDataset would read the stale array at
        // seriesValues.get(0).
        indexList.clear();
        titleList.clear();
        totalList.clear();
        colorList.clear();
        colorList2.clear();
        percentList.clear();
        startDateList.clear();
        endDateList.clear();
        seriesValues.clear();
        intent = getIntent();
        // The extras must be present and carry "kind", since kind is dereferenced without a null
        // check below.
        bundle = getIntent().getExtras();
        kind = bundle.getString("kind");
        mode = bundle.getInt("mode");
        startDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");
        addOffset = bundle.getInt("add");
        // Mode as text for queryTotal, which filters on i_type with it unless it is "3".
        String rec = Integer.toString(mode);
        bd = bundle;
        sum = 0;
        // Needs the content view, kind and mode to be set first, because it reads them to label
        // and select the mode buttons.
        bindViews();
        dbHelper = new DatabaseHelper(this);
        accountNameList.clear();
        accoutList.clear();
        accountTypeList.clear();
        c = dbHelper.queryTable("acc_table");
        if (c.moveToFirst()) {
            do {
                accountNameList.add(c.getString(1));
                accoutList.add(c.getInt(0));
                accountTypeList.add(c.getString(2));
            } while (c.moveToNext());
        }
        c.close();
        // The resource must hold at least twelve comma-separated names, since monthData is indexed
        // 0 to 11.
        String months = getString(R.string.monlist_short);
        String[] monthData = months.split(",");
        // One colour, chosen by mode, for the single bar series.
        int[] graphcolor = null;
        if (mode == 1) {
            graphcolor = new int[]{Color.rgb(218, 153, 202)};
        } else if (mode == 2) {
            graphcolor = new int[]{Color.rgb(153, 153, 202)};
        } else {
            graphcolor = new int[]{Color.rgb(56, 160, 0)};
        }
        XYMultipleSeriesRenderer renderer = buildRenderer(graphcolor);
        if (kind.equalsIgnoreCase("-1")) {
            Analytics.logScreen(this, "月長條圖頁面");
            Calendar cal = Calendar.getInstance();
            // startDate is replaced by January 1 of the shown year, e.g. current year Y with
            // addOffset -1 gives (Y-1)/01/01; later code uses its year for the title and the whole
            // value as the add date.
            startDate = (cal.get(Calendar.YEAR) + addOffset) + "/01/01";
            for (int i = 0; i < 12; i++) {
                renderer.addTextLabel(i + 1, monthData[i]);
                // DateUtils.getMonthDate with selector 2 and 3 gives the first and last date of
                // month i, which bound the query and are stored for the row; selector 1 gives the
                // row title.
                float total = queryTotal(rec, DateUtils.getMonthDate(this, i, 2, addOffset),
                        DateUtils.getMonthDate(this, i, 3, addOffset));
                indexList.add(i);
                titleList.add(DateUtils.getMonthDate(this, i, 1, addOffset));
                totalList.add(total);
                colorList.add(tableau_20[i]);
                startDateList.add(DateUtils.getMonthDate(this, i, 2, addOffset));
                endDateList.add(DateUtils.getMonthDate(this, i, 3, addOffset));
                sum += total;
            }
        } else {
            Analytics.logScreen(this, "日長條圖頁面");
            if (mode == 1) {
                mTextTitle.setText(getResources().getString(R.string.bar_caption2));
            } else {
                mTextTitle.setText(getResources().getString(R.string.bar_caption2_in));
            }

            Calendar fromCal = Calendar.getInstance();
            Calendar toCal = Calendar.getInstance();
            // startDate and endDate must be slash-separated year/month/day numbers; the month is
            // reduced by one because Calendar months start at zero.
            String[] ds = startDate.split("/");
            fromCal.set(Integer.parseInt(ds[0]), Integer.parseInt(ds[1]) - 1, Integer.parseInt(ds[2]));

            ds = endDate.split("/");
            toCal.set(Integer.parseInt(ds[0]), Integer.parseInt(ds[1]) - 1, Integer.parseInt(ds[2]));
            // With abs, the order of the two dates does not change the count, e.g. day 5 to day 9
            // of a month gives 4 and so five bars, but the loop always walks forward from
            // startDate.
            intervalDays = Math.abs(DateUtils.daysBetween(toCal.getTimeInMillis(), fromCal.getTimeInMillis()));
            int syear = Integer.parseInt(ds[0]);
            int smonth = Integer.parseInt(ds[1]);
            for (int i = 0; i <= intervalDays; i++) {
                int year = fromCal.get(Calendar.YEAR);
                int month = fromCal.get(Calendar.MONTH);
                int day = fromCal.get(Calendar.DAY_OF_MONTH);
                StringBuilder sb = new StringBuilder();
                // The zero-padded date string is both the row title and the query bound; passing
                // it as start and end selects that single day.
                sb.append(year).append("/").append(main.padTwoDigits(month + 1)).append("/")
                        .append(main.padTwoDigits(day));
                // Bars are labelled by day of month only.
                renderer.addTextLabel(i + 1, main.padTwoDigits(day));
                float total = queryTotal(rec, sb.toString(), sb.toString());
                indexList.add(i);
                titleList.add(sb.toString());
                totalList.add(total);
                colorList.add(tableau_20[0]);
                sum += total;
                // Advances one day; a default Calendar is lenient, so a day past the end of the
                // year rolls into January of the next year.
                fromCal.set(Calendar.DAY_OF_YEAR, fromCal.get(Calendar.DAY_OF_YEAR) + 1);
            }
        }

        // Example: totals 100 and 300 give sum 400 and percentages 25 and 75.
        for (int i = 0; i < indexList.size(); i++) {
            if (sum > 0) {
                percentList.add((totalList.get(i) / sum) * 100);
            } else {
                percentList.add(0F);
            }
        }

        adapter = new BarChartAdapter(this);
        // The adapter is attached only after all lists are filled, since getCount and getView read
        // them directly.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // A single series, so seriesValues holds exactly one array after this run.
        String[] titles = new String[]{"Expense"};
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        // 320 is used when the display width cannot be read.
        int w = 320;
        try {
            android.view.Display display = getWindowManager().getDefaultDisplay();
            w = display.getWidth();
        } catch (Exception ex) {

        }

        // Sizes scale with width, e.g. w = 1080 gives 18 Y labels, value text 10, legend height
        // 108, label text 27 and axis title text 36.
        renderer.setZoomEnabled(true, false);
        renderer.setXLabels(0);
        renderer.setYLabels(w / 60);
        renderer.setXAxisMin(0);
        renderer.setYAxisMin(0);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setChartValuesTextSize(w / 100);
        renderer.setLegendHeight(w / 10);
        renderer.setPanEnabled(true, false);
        // This later call is the one in effect, so zoom ends up off while horizontal panning stays
        // on.
        renderer.setZoomEnabled(false, false);
        // About ten bars fit at once; panning reaches the rest, such as days past the tenth.
        renderer.setXAxisMax(10);
        renderer.setLabelsTextSize(w / 40);
        renderer.setAxisTitleTextSize(w / 30);
        // 0xffffff has a zero alpha byte, so grid, axes, margins and background are drawn fully
        // transparent.
        renderer.setGridColor(0xffffff);
        renderer.setAxesColor(0xffffff);
        renderer.setMarginsColor(0xffffff);
        renderer.setBarSpacing(0.5);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(0xffffff);
        // Axis label colours follow the current theme so they stay readable on light or dark
        // backgrounds.
        renderer.setXLabelsColor(ThemeManager.isLightTheme() ? Color.BLACK : Color.WHITE);
        renderer.setYLabelsColor(0,
                !ThemeManager.isLightTheme() ? Color.WHITE : Color.BLACK);

        // Bar heights come from each total formatted with the "0;-0" pattern and parsed back,
        // while the list rows show the unformatted totals.
        float[] a = new float[totalList.size()];
        for (int i = 0; i < totalList.size(); i++) {
            a[i] = main.parseFloatSafe(
                    main.formatWithPattern("0;-0", totalList.get(i)));
        }
        seriesValues.add(a);
        GraphicalView mChart = ChartFactory.getBarChartView(this,
                buildDataset(titles, seriesValues), renderer, BarChart.Type.DEFAULT);
        // Clearing first makes a rebuild replace the previous chart rather than stacking a second
        // one.
        mChartArea.removeAllViews();
        mChartArea.addView(mChart);

        Button addBtn = findViewById(R.id.mBtnAdd);
        addBtn.setOnClickListener(addClickListener);
        // Empty state hides chart and list and shows an image that also starts a new entry via
        // onViewClicked.
        if (sum == 0) {
            mGroupEmpty.setVisibility(View.VISIBLE);
            mChartArea.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            if (!LanguageCheck.isTraditionalChinese()) {
                mImgEmpty.setImageResource(R.drawable.empty_bar_en);
            }
        }
        // Monthly titles use only the year, since startDate was reset to January 1; daily titles
        // use year and month.
        String[] ds = startDate.split("/");
        if (kind.equalsIgnoreCase("-1")) {
            if (mode == 1) {
                titleView.setText(ds[0] + getResources().getString(R.string.bar_caption1));
            } else if (mode == 2) {
                titleView.setText(ds[0] + getResources().getString(R.string.bar_caption1_in));
            } else {
                titleView.setText(ds[0] + getResources().getString(R.string.bar_caption1_last));
            }
        } else {
            if (mode == 1) {
                titleView.setText(ds[0] + "/" + ds[1] + getResources().getString(R.string.bar_caption2));
            } else if (mode == 2) {
                titleView.setText(ds[0] + "/" + ds[1] + getResources().getString(R.string.bar_caption2_in));
            } else {
                titleView.setText(ds[0] + "/" + ds[1] + getResources().getString(R.string.bar_caption2_last));
            }
        }
    }

    /**
     * Relaunches this screen one period earlier or later instead of rebuilding in place.
     */
    public View.OnClickListener navClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (main.vibrateEnabled) {
                Vibrator myVib = (Vibrator) BarChartActivity.this
                        .getSystemService(Context.VIBRATOR_SERVICE);
                myVib.vibrate(main.vibrateDuration);
            }
            // The year offset moves only for the two navigation buttons; it drives the year in the
            // monthly view.
            if (v == lastBtn) {
                addOffset = addOffset - 1;
            }
            if (v == nextMonthBtn) {
                addOffset = addOffset + 1;
            }
            // This copy finishes and a new one is started with shifted extras, so the back stack
            // does not grow with each press.
            setResult(RESULT_CANCELED, intent);
            finish();
            Intent intent = new Intent();
            intent.setClass(BarChartActivity.this, BarChartActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("kind", kind);
            bundle.putInt(MODE, mode);

            // Both views shift startDate by one month through DateUtils.shiftMonthDate, selector 2
            // for the new start and 3 for the new end; the monthly view then overwrites startDate
            // from addOffset anyway.
            if (v == lastBtn) {
                bundle.putString(START_DATE,
                        DateUtils.shiftMonthDate(BarChartActivity.this, startDate, 2, -1));
                bundle.putString(END_DATE,
                        DateUtils.shiftMonthDate(BarChartActivity.this, startDate, 3, -1));
            } else {
                bundle.putString(START_DATE,
                        DateUtils.shiftMonthDate(BarChartActivity.this, startDate, 2, 1));
                bundle.putString(END_DATE,
                        DateUtils.shiftMonthDate(BarChartActivity.this, startDate, 3, 1));
            }
            bundle.putInt(ADD, addOffset);
            intent.putExtras(bundle);

            startActivityForResult(intent, 1004);

            // The SDK string is parsed as a number; lastBtn slides in from the left and any other
            // view from the right.
            int sdkUI = Integer.valueOf(Build.VERSION.SDK);
            if (v == lastBtn) {
                if (sdkUI >= 5) {
                    overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_right);
                }
            } else {
                if (sdkUI >= 5) {
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            }
        }
    };

    /**
     * Opens the records behind a tapped row; both request codes lead back through onActivityResult
     * to a rebuild.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            main.vibrateAsync(BarChartActivity.this);
            selectPos = position;
            if (kind.equalsIgnoreCase("-1")) {
                Analytics.logEvent(BarChartActivity.this, "長條圖-前往明細");
                Intent intent = new Intent();
                intent.setClass(BarChartActivity.this, RecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(TYPE, 1);
                bundle.putInt(MODE, mode);

                // Indexes startDateList and endDateList, which exist only in this monthly branch.
                bundle.putString(START_DATE, startDateList.get(selectPos));
                bundle.putString(END_DATE, endDateList.get(selectPos));
                bundle.putInt(ADD, addOffset);
                bundle.putInt(WEDGET, 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1004);
            } else {
                Analytics.logEvent(BarChartActivity.this, "長條圖-前往明細");
                selectPos = position;
                Intent intent = new Intent();
                intent.setClass(BarChartActivity.this, RecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(TYPE, 1);
                // The daily row's title is a single date, so it serves as both start and end; mode
                // and offset are not passed here.
                bundle.putString(START_DATE, titleList.get(selectPos));
                bundle.putString(END_DATE, titleList.get(selectPos));
                bundle.putInt(WEDGET, 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2001);
            }

        }
    };
    /**
     * Offers three kinds of new entry in a dialog and opens ExpenseManagerActivity for the one
     * picked.
     */
    public View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (main.vibrateEnabled) {
                Vibrator myVib = (Vibrator) BarChartActivity.this
                        .getSystemService(Context.VIBRATOR_SERVICE);
                myVib.vibrate(main.vibrateDuration);
            }
            // The order of these three entries fixes the item numbers 0, 1 and 2 handled below.
            List<CharSequence> itemList = new ArrayList<CharSequence>();
            itemList.add(getResources().getString(R.string.main_menua));
            itemList.add(getResources().getString(R.string.main_menub));
            itemList.add(getResources().getString(R.string.main_menuc));

            CharSequence[] items = itemList.toArray(new String[itemList.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    BarChartActivity.this);

            builder.setSingleChoiceItems(items, 0,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The dialog is dismissed before the entry screen is started.
                            dialog.cancel();
                            if (item == 0) {
                                Analytics.logEvent(BarChartActivity.this, "長條圖-新增支出");
                                Intent intent = new Intent();
                                intent.setClass(BarChartActivity.this,
                                        ExpenseManagerActivity.class);
                                Calendar cal = Calendar.getInstance();
                                // exdate is startDate rejoined from its parts; in the monthly view
                                // that is January 1 of the shown year.
                                String[] ds = startDate.split("/");
                                cal.set(Integer.parseInt(ds[0]),
                                        Integer.parseInt(ds[1]),
                                        Integer.parseInt(ds[2]));
                                Bundle bundle = new Bundle();
                                // Expense uses kind "1001", modeType 1 and request code 1001,
                                // which onActivityResult rebuilds on.
                                bundle.putString("kind", "1001");
                                bundle.putString("exdate",
                                        ds[0] + "/" + ds[1] + "/" + ds[2]);
                                bundle.putInt("modeType",
                                        1);

                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1001);
                            }
                            if (item == 1) {
                                Analytics.logEvent(BarChartActivity.this, "長條圖-新增收入");
                                Intent intent = new Intent();
                                intent.setClass(BarChartActivity.this,
                                        ExpenseManagerActivity.class);
                                Calendar cal = Calendar.getInstance();
                                String[] ds = startDate.split("/");
                                cal.set(Integer.parseInt(ds[0]),
                                        Integer.parseInt(ds[1]),
                                        Integer.parseInt(ds[2]));
                                Bundle bundle = new Bundle();
                                // Income uses kind "1002", modeType 2 and request code 1002.
                                bundle.putString("kind", "1002");
                                bundle.putString("exdate",
                                        ds[0] + "/" + ds[1] + "/" + ds[2]);
                                bundle.putInt("modeType",
                                        2);

                                intent.putExtras(bundle);

                                startActivityForResult(intent, 1002);
                            }
                            if (item == 2) {
                                Analytics.logEvent(BarChartActivity.this, "長條圖-新增轉帳");
                                Intent intent = new Intent();
                                intent.setClass(BarChartActivity.this,
                                        ExpenseManagerActivity.class);
                                Calendar cal = Calendar.getInstance();
                                String[] ds = startDate.split("/");
                                cal.set(Integer.parseInt(ds[0]),
                                        Integer.parseInt(ds[1]),
                                        Integer.parseInt(ds[2]));
                                Bundle bundle = new Bundle();
                                // Transfer sends no kind extra, only exdate and modeType 3, with
                                // request code 3001.
                                bundle.putString("exdate",
                                        ds[0] + "/" + ds[1] + "/" + ds[2]);
                                bundle.putInt("modeType",
                                        3);

                                intent.putExtras(bundle);

                                startActivityForResult(intent, 3001);
                            }

                        }

                    });
            builder.setTitle(getResources().getString(R.string.main_menu3_title));

            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    };

    /**
     * Renders one list row per bar by reading the activity's parallel lists at the row position.
     */
    public class BarChartAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public BarChartAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count comes from indexList; colorList, titleList, percentList and totalList must
            // be at least as long.
            return indexList.size();
        }

        @Override
        public Object getItem(int position) {
            return indexList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A new row is inflated only when none is recycled; its holder is cached in the
                // tag, and theme text colours are applied only at this point.
                convertView = inflater.inflate(R.layout.adapter_barchart, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.barchartTitle);
                holder.colorView = (TextView) convertView
                        .findViewById(R.id.barchartColor);
                holder.outView = (TextView) convertView
                        .findViewById(R.id.barchartOut);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.barchartProgress);
                ThemeManager.applyTextColors(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.colorView.setBackgroundColor(colorList.get(position));
            // Title shows the share, e.g. a row with percent 25 reads as its title followed by the
            // formatted 25 and "%".
            holder.titleView.setText(
                    titleList.get(position).toString() + " (" + main.formatWithPattern("", percentList.get(position))
                            + "%)");
            holder.outView.setText(getResources().getString(R.string.pie_total) + " "
                    + main.currencyName + " "
                    + main.formatThousands(Float.toString(totalList.get(position))));
            // Progress uses the rounded percent, e.g. 24.6 becomes 25.
            holder.progressBar.setProgress(Math.round(percentList.get(position)));
            // Expense rows always use the outgo colour and income rows the income colour; in the
            // net view the sign of the total decides.
            switch (mode) {
                case 1:
                    ThemeManager.applyMoneyOutColor(holder.outView);
                    break;
                case 2:
                    ThemeManager.applyMoneyInColor(holder.outView);
                    break;
                default:
                    if (totalList.get(position) >= 0) {
                        ThemeManager.applyMoneyInColor(holder.outView);
                    } else {
                        ThemeManager.applyMoneyOutColor(holder.outView);
                    }
                    break;
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView titleView;
            public TextView colorView;
            public TextView outView;
            public ProgressBar progressBar;
        }
    }

    /**
     * Handles the empty-state image and the back button.
     */
    @OnClick({R.id.img_empty, R.id.btn_back})
    public void onViewClicked(View view) {
        main.vibrateAsync(this);
        switch (view.getId()) {
            case R.id.img_empty:
                Analytics.logEvent(this, "長條圖-點擊提醒記帳圖片前往記帳");
                Intent intent = new Intent();
                intent.setClass(this, ExpenseManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("kind", "1001");
                // The new entry screen opens on income when showing income and on expense
                // otherwise.
                if (mode == 2) {
                    bundle.putInt("modeType",
                            ExpenseMode.In.getValue());
                } else {
                    bundle.putInt("modeType",
                            ExpenseMode.Out.getValue());
                }
                // exdate is sent only when startDate is set, rejoined from its slash-separated
                // parts.
                if (startDate != null) {
                    Calendar cal = Calendar.getInstance();
                    String[] temp = startDate.split("/");
                    cal.set(Integer.parseInt(temp[0]),
                            Integer.parseInt(temp[1]),
                            Integer.parseInt(temp[2]));

                    bundle.putString("exdate",
                            temp[0] + "/" + temp[1] + "/" + temp[2]);

                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 1001);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Builds an XY multiple dataset using the provided values.
     *
     * @param titles the series titles
     * @param values the values
     * @return the XY multiple dataset
     */

    public XYMultipleSeriesDataset buildDataset(String[] titles,
                                                List<float[]> values) {
        // Each title i gets one series built from values.get(i), so values must have at least as
        // many arrays as titles.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            float[] v = values.get(i);
            for (float value : v) {
                series.add(value);
            }
            // The category series is turned into an XY series so the bar chart can draw it.
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }

    /**
     * Builds an XY multiple series renderer.
     *
     * @param colors the series rendering colors
     * @return the XY multiple series renderers
     */
    public XYMultipleSeriesRenderer buildRenderer(int[] colors) {
        // One series renderer per colour, in the same order as the series in the dataset.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(colors[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * Restarts the screen with a new mode and the same dates and offset, finishing the current
     * copy first.
     */
    public final void switchMode(int newMode) {
        if (main.vibrateEnabled) {
            Vibrator myVib = (Vibrator) this
                    .getSystemService(Context.VIBRATOR_SERVICE);
            myVib.vibrate(main.vibrateDuration);
        }
        mode = newMode;
        setResult(RESULT_CANCELED, intent);
        finish();
        Intent intent = new Intent();
        intent.setClass(BarChartActivity.this, BarChartActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("kind", kind);
        bundle.putInt(MODE, newMode);
        bundle.putString(START_DATE, startDate);
        bundle.putString(END_DATE, endDate);
        bundle.putInt(ADD, addOffset);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1004);
        int sdkUI = Integer.valueOf(Build.VERSION.SDK);
        if (sdkUI >= 5) {
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    /**
     * Sums rec_table rows between start and end inclusive, with dates compared as stored strings,
     * so bounds must use the same padded format.
     */
    public final float queryTotal(String type, String start, String end) {
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor c;
        // "3" reads every type; any other value filters rows by i_type equal to it.
        if (type.equalsIgnoreCase("3")) {
            c = db.rawQuery(
                    "select  " + "i_type" + "," + "i_money" + "," + "i_account"
                            + "," + "i_rev1" + "," + "i_rate" + " FROM "
                            + "rec_table" + " WHERE " + "i_date" + ">=? and "
                            + "i_date" + " <=?",
                    new String[]{start, end});
        } else {
            c = db.rawQuery(
                    "select  " + "i_type" + "," + "i_money" + "," + "i_account"
                            + "," + "i_rev1" + "," + "i_rate" + " FROM "
                            + "rec_table" + " WHERE " + "i_type" + "=? and "
                            + "i_date" + ">=? and " + "i_date" + " <=?",
                    new String[]{type, start, end});

        }
        float income = 0;
        float outgo = 0;
        if (c.moveToFirst()) {
            do {
                int rev1 = c.getInt(3);
                // Rows with i_rev1 equal to 1 are skipped only while main.transEnabled is on;
                // otherwise every row counts.
                if ((main.transEnabled && rev1 != 1) || !main.transEnabled) {
                    float rate = c.getFloat(4);
                    // A stored rate of 0 counts as 1, e.g. money 50 with rate 0 adds 50 and with
                    // rate 30 adds 1500.
                    if (rate == 0) {
                        rate = 1;
                    }
                    if (c.getInt(0) == 1) {
                        outgo += c.getFloat(1) * rate;
                    }
                    if (c.getInt(0) == 2) {
                        income += c.getFloat(1) * rate;
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        // Runs once per bar, so a twelve-month view performs twelve queries.
        db.close();
        // Example for "3": income 200 and outgo 150 return 50, which can be negative.
        if (type.equalsIgnoreCase("1")) {
            return outgo;
        } else if (type.equalsIgnoreCase("2")) {
            return income;
        } else {
            return income - outgo;
        }
    }

    /**
     * Looks up the list, title and navigation views and sets up the three-way mode selector labels
     * and listener.
     */
    public final void bindViews() {
        listView = new ListView(this);
        listView = (ListView) findViewById(R.id.barchartlist);
        titleView = (TextView) findViewById(R.id.barchart_title);
        lastBtn = (Button) findViewById(R.id.barchart_last);
        nextMonthBtn = (Button) findViewById(R.id.barchart_next);
        lastBtn.setOnClickListener(navClickListener);
        nextMonthBtn.setOnClickListener(navClickListener);

        // Mode button labels differ between the monthly and daily views.
        if (kind.equalsIgnoreCase("-1")) {
            ((SegmentedControlButton) findViewById(R.id.opt_1))
                    .setText(getString(R.string.bar_switch1));
            ((SegmentedControlButton) findViewById(R.id.opt_2))
                    .setText(getString(R.string.bar_switch2));
            ((SegmentedControlButton) findViewById(R.id.opt_3))
                    .setText(getString(R.string.bar_switch3));
        } else {
            ((SegmentedControlButton) findViewById(R.id.opt_1))
                    .setText(getString(R.string.bar_day_switch1));
            ((SegmentedControlButton) findViewById(R.id.opt_2))
                    .setText(getString(R.string.bar_day_switch2));
            ((SegmentedControlButton) findViewById(R.id.opt_3))
                    .setText(getString(R.string.bar_day_switch3));
        }
        RadioGroup radioGroup = (RadioGroup) this
                .findViewById(R.id.segmented_control);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    // The mode != n guards matter because radioGroup.check below fires this
                    // listener; without them, selecting the current mode would restart the screen
                    // endlessly.
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.opt_1:
                                if (mode != 1) {
                                    switchMode(1);
                                }
                                break;
                            case R.id.opt_2:
                                if (mode != 2) {
                                    switchMode(2);
                                }
                                break;
                            case R.id.opt_3:
                                if (mode != 3) {
                                    switchMode(3);
                                }
                                break;
                        }
                    }
                });
        // Marks the current mode; mode values other than 1 and 2 select the third option.
        if (mode == 1) {
            radioGroup.check(R.id.opt_1);
        } else if (mode == 2) {
            radioGroup.check(R.id.opt_2);
        } else {
            radioGroup.check(R.id.opt_3);
        }
        // English labels get a smaller text size on all three buttons.
        if (main.languageCode.equalsIgnoreCase("en")) {
            ((SegmentedControlButton) findViewById(R.id.opt_1)).setTextSize(
                    11);
            ((SegmentedControlButton) findViewById(R.id.opt_2)).setTextSize(
                    11);
            ((SegmentedControlButton) findViewById(R.id.opt_3)).setTextSize(
                    11);
        }
    }
}
