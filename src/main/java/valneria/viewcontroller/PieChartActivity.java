/*
 * Charts spending or income over a date range as a pie chart and a matching list, either across
 * top-level kinds or across the sub-kinds of one parent kind. onCreate reads the launching
 * intent's extras, sums rec_table rows for each kind through sumByKind or sumByKinds, and fills
 * six parallel lists that both the chart series and ChartAdapter read by position. The period, the
 * mode and drill-down are never changed in place: each starts a new instance of this activity with
 * fresh extras, and changing period or mode also finishes the current one. When a child returns
 * RESULT_OK, onActivityResult runs onCreate again on the same instance, so onCreate must be safe
 * to repeat.
 */
package valneria.viewcontroller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;
import com.lib.valneria.main;

import app.feature.LanguageCheck;
import app.theme.ThemedActivity;
import app.theme.ThemeManager;

import valneria.enums.ExpenseMode;
import valneria.utils.PrefUtils;
import valneria.utils.DateUtils;
import valneria.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import org.achartengine.GraphicalView;

import org.achartengine.model.SeriesSelection;

import analytics.Analytics;

import valneria.helper.database.DatabaseHelper;

public class PieChartActivity extends ThemedActivity {
    @BindView(R.id.mGroupEmpty) public ConstraintLayout mGroupEmpty;
    @BindView(R.id.mGroupChart) public RelativeLayout mGroupChart;
    @BindView(R.id.mImgEmpty) public ImageView mImgEmpty;

    /**
     * The six lists below are parallel: index i in kindIds, kindNames, amounts, colors, pictures
     * and percentages describes the same slice, and a kind whose sum is zero is left out of all
     * six. percentages is filled in a second loop after the others.
     */
    public List<Integer> kindIds = new ArrayList<>();
    public List<String> kindNames = new ArrayList<>();
    public List<Float> amounts = new ArrayList<>();
    public List<Integer> colors = new ArrayList<>();
    public List<String> pictures = new ArrayList<>();
    public List<Float> percentages = new ArrayList<>();
    /**
     * Set by itemListener to the tapped row; -1 until a row is tapped.
     */
    public Integer selectedIndex = -1;
    /**
     * Sum of the nonzero slice amounts. Percentages divide by it, and a value of zero or less
     * switches the screen to the empty state.
     */
    public float total = 0;

    /**
     * 0 charts spending (rec_table rows with i_type 1 and the kind_table or kinds_table
     * categories); 1 charts income (i_type 2 and the in_ tables).
     */
    public int mode;
    public Button lastMonthButton;
    public Button nextMonthButton;
    public ListView chartList;
    public RadioGroup segmentedControl;
    public TextView captionView;
    public TextView totalView;
    public ChartAdapter adapter;
    public Cursor cursor;
    public String startDate;
    public String endDate;
    /**
     * Offset in whole periods from the current year or month, handed to DateUtils when a new range
     * is built. navListener lowers or raises it by one.
     */
    public int addRange;
    /**
     * "-1" means the top-level chart of all kinds. Any other value is a parent kind id, matched as
     * a string against column 1 of the sub-kind table.
     */
    public String kind;
    public String kindPic;
    public String kindText;
    public Intent launchIntent;
    public Bundle extras; //記錄Intent的內容
    /**
     * Passed back into onCreate by onActivityResult. onCreate reads its data from getIntent()
     * rather than from this parameter, so a rerun reloads the same range and kind.
     */
    public Bundle lastExtras; //記錄Intent的內容
    public GestureDetector gestureDetector;
    public View.OnTouchListener touchListener;

    public DatabaseHelper dbHelper;
    /**
     * Slice colors are taken by the index of shown slices modulo palette.length. With the 24
     * entries here, the 25th slice gets index 24 % 24 = 0 and repeats the first color.
     */
    public int[] palette = new int[]{
            Color.rgb(0xF6, 0x9B, 0x42),
            Color.rgb(0x81, 0xC3, 0x1D),
            Color.rgb(0x3E, 0xAD, 0xDB),
            Color.rgb(0xE5, 0x42, 0x73),
            Color.rgb(0xF9, 0x92, 0x73),
            Color.rgb(0x81, 0xA6, 0x69),
            Color.rgb(0x81, 0x42, 0xD7),
            Color.rgb(0x81, 0xB0, 0xFF),
            Color.rgb(0x81, 0x6A, 0xE1),
            Color.rgb(0xA9, 0xA6, 0xD7),
            Color.rgb(0xC7, 0xCE, 0xC3),
            Color.rgb(0xE5, 0xC4, 0xB9),
            Color.rgb(0x33, 0xCC, 0),
            Color.rgb(0xFF, 0x99, 0x99),
            Color.rgb(0x66, 0x99, 0),
            Color.rgb(0xFF, 0x66, 0x33),
            Color.rgb(0x66, 0xFF, 0),
            Color.rgb(0x66, 0xCC, 0xCC),
            Color.rgb(0xFF, 0xCC, 0xCC),
            Color.rgb(0x66, 0x66, 0xCC),
            Color.rgb(0xFF, 0xCC, 0),
            Color.rgb(0xFF, 0x99, 0x33),
            Color.rgb(0xFF, 0x99, 0x66),
            Color.rgb(0xFF, 0x99, 0xCC)};

    /**
     * Only a starting value; onCreate always replaces it with the value from the extras.
     */
    public PieMode pieMode = PieMode.Month;
    public GraphicalView chartView = null;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature throws once content has been set, which is the case when
        // onActivityResult calls onCreate again. The catch lets that rerun go on.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        main.setLocale(this, main.languageCode);
        setContentView(R.layout.activity_pie_chart);
        ButterKnife.bind(this);
        segmentedControl = findViewById(R.id.segmented_control);
        captionView = findViewById(R.id.oCaption);
        totalView = findViewById(R.id.text_total);
        final RelativeLayout chartArea = findViewById(R.id.chart_area);
        final Button addBtn = findViewById(R.id.mBtnAdd);
        addBtn.setOnClickListener(addListener);
        // Clearing is needed because onCreate can run again on the same instance; without it every
        // reload would append duplicate slices.
        kindIds.clear();
        kindNames.clear();
        amounts.clear();
        colors.clear();
        pictures.clear();
        percentages.clear();
        // series and renderer are local, but the chart click listener below captures them to
        // highlight slices later.
        CategorySeries series = new CategorySeries(null);
        DefaultRenderer renderer = new DefaultRenderer();

        launchIntent = getIntent();
        extras = getIntent().getExtras();
        // A missing "piemode" key reads as 0, and fromInt returns null for values other than 0 or
        // 1. Both cases end as Year.
        pieMode = PieMode.fromInt(extras.getInt("piemode", 0));
        if(pieMode == null) pieMode = PieMode.Year;
        switch (pieMode) {
            case Year:
                Analytics.logScreen(this, "年圓餅圖頁面");
                break;
            case Month:
                Analytics.logScreen(this, "月圓餅圖頁面");
                break;
        }
        //取出
        kind = extras.getString("kind");  //項目種類
        kindPic = extras.getString("kindpic");
        kindText = extras.getString("kindtxt");
        mode = extras.getInt("mode"); //支出與收入模式
        startDate = extras.getString("startDate"); //起始日期
        endDate = extras.getString("endDate"); //結束日期
        addRange = extras.getInt("addRange"); //累計範圍
        lastExtras = extras;
        final TextView chart_queryRange = findViewById(R.id.chart_queryRange);
        chart_queryRange.setText(startDate + "~" + endDate);
        // A missing kind is treated as the top-level chart.
        if (kind == null) kind = "-1";
        // In a sub-kind chart, the parent's name replaces the spending/income toggle, because
        // switching mode only applies at the top level.
        if (!kind.equalsIgnoreCase("-1")) {
            captionView.setText(kindText);
            segmentedControl.setVisibility(View.GONE);
            captionView.setVisibility(View.VISIBLE);
        } else {
            segmentedControl.setVisibility(View.VISIBLE);
            captionView.setVisibility(View.GONE);
        }

        dbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getDatabase();
        total = 0;
        // Top level: the id in column 0 of each kind row goes to sumByKind. Column 1 supplies the
        // name and column 4 the picture name. i counts only the slices shown, so the colors stay
        // consecutive in the palette.
        if (kind.equalsIgnoreCase("-1")) {
            //繪製大餅
            if (mode == 0) {
                cursor = db.rawQuery("select * from kind_table order by sort desc,_id", null);
            } else {
                cursor = db.rawQuery("select * from in_kind_table order by sort desc,_id", null);
            }
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    float each = sumByKind(cursor.getString(0), startDate, endDate);
                    if (each != 0) {
                        kindIds.add(cursor.getInt(0));
                        kindNames.add(cursor.getString(1));
                        amounts.add(each);
                        colors.add(palette[i % palette.length]);
                        pictures.add(cursor.getString(4));
                        // The percentages below divide by this total; updateTotalText sums the
                        // same float amounts again.
                        total += each;

                        i++;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbHelper.close();
            db.close();
        } else {
            //繪製小餅
            if (mode == 0) {
                cursor = db.rawQuery("select * from kinds_table order by sort desc,_id", null);
            } else {
                cursor = db.rawQuery("select * from in_kinds_table order by sort desc,_id", null);
            }
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    // Sub-kind level: every sub-kind row is read, and only rows whose column 1
                    // equals kind are kept. Column 2 supplies the name, and every slice reuses the
                    // parent's picture kindPic.
                    if (kind.equalsIgnoreCase(cursor.getString(1))) {
                        float each = sumByKinds(cursor.getString(0), startDate, endDate);
                        if (each != 0) {
                            kindIds.add(cursor.getInt(0));
                            kindNames.add(cursor.getString(2));
                            amounts.add(each);
                            colors.add(palette[i % palette.length]);
                            pictures.add(kindPic);
                            total += each;

                            i++;
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            dbHelper.close();
        }
        // Builds each percentage and chart label. For example, amounts 30 and 70 give a total of
        // 100, so the slices are 30% and 70%, and the label is the name followed by "(30%)" using
        // the "0" pattern. If the total is zero or less, every slice gets 0 and nothing is
        // divided.
        for (int i = 0; i < kindIds.size(); i++) {
            if (total > 0) {
                percentages.add((amounts.get(i) / total) * 100.0f);
            } else {
                percentages.add(0.0f);
            }
            series.add(kindNames.get(i) + "(" + main.formatWithPattern("0", percentages.get(i)) + "%)", amounts.get(i));
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            // Series renderers are added in the same order as the series items, with the same
            // palette[i % length] as the colors list, so each slice matches its list row's color.
            r.setColor(palette[i % palette.length]);
            renderer.addSeriesRenderer(r);
        }
        adapter = new ChartAdapter(this);
        chartList = new ListView(this);
        chartList = findViewById(R.id.chartlist);
        chartList.setAdapter(adapter);
        chartList.setOnItemClickListener(itemListener);
        lastMonthButton = findViewById(R.id.mBtnLastMonth);
        nextMonthButton = findViewById(R.id.mBtnNextMonth);
        lastMonthButton.setOnClickListener(navListener);
        nextMonthButton.setOnClickListener(navListener);
        // Label size is one thirtieth of the screen width, e.g. 36 px on a 1080 px wide screen.
        int gridFontSize = DisplayUtils.getScreenWidth(this) / 30;
        renderer.setLabelsTextSize(gridFontSize); //文字大小
        renderer.setLegendTextSize(gridFontSize); //legend文字大小
        renderer.setAxesColor(ThemeManager.isLightTheme() ? Color.BLACK : Color.WHITE);
        renderer.setLabelsColor(ThemeManager.isLightTheme() ? Color.BLACK : Color.WHITE);
        renderer.setShowAxes(true);
        renderer.setShowGrid(true);
        renderer.setShowLegend(false);
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(true);
        renderer.setScale(1.0f);
        renderer.setStartAngle(180.0f); //餅圖渲染的開始角度
        PieChart pieChart = new PieChart(series, renderer);
        final TextView text_percentage = findViewById(R.id.text_percentage);
        text_percentage.setVisibility(View.GONE);
        chartView = new GraphicalView(PieChartActivity.this, pieChart);
        // Only the list's touch listener feeds this detector, so a horizontal fling over the list
        // changes the period, while touches on the chart do not.
        gestureDetector = new GestureDetector(new FlingListener());
        this.touchListener = new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        chartList.setOnTouchListener(touchListener);
        // getCurrentSeriesAndPoint is null when the tap misses every slice. Otherwise only the
        // tapped slice is highlighted and all others are cleared, so at most one stays
        // highlighted.
        chartView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SeriesSelection select = chartView.getCurrentSeriesAndPoint();
                if (select == null) {
                    //圖表沒東西
                } else {
                    for (int i = 0; i < series.getItemCount(); i++) {
                        renderer.getSeriesRendererAt(i).setHighlighted(i == select.getPointIndex());
                    }
                    chartView.repaint(); //reload圖表
                }
            }
        });
        chartArea.removeAllViews();
        chartArea.addView(chartView);
        segmentedControl = findViewById(R.id.segmented_control);
        // The listener is attached before the initial check below, so it runs at startup. The mode
        // comparisons turn that first call into a no-op instead of restarting the activity.
        segmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.opt_1:
                        if (mode != 0) {
                            switchMode();
                        }
                        break;
                    case R.id.opt_2:
                        if (mode != 1) {
                            switchMode();
                        }
                        break;
                }
            }
        });
        //判斷按下哪一個Radio button呢...
        if (mode == 0) {
            segmentedControl.check(R.id.opt_1);
        } else {
            segmentedControl.check(R.id.opt_2);
        }
        // Group 沒有資料的字顯示
        if (total <= 0) {
            mGroupEmpty.setVisibility(View.VISIBLE);
            mGroupChart.setVisibility(View.GONE);
            chartList.setVisibility(View.GONE);
            if (!LanguageCheck.isTraditionalChinese()) {
                mImgEmpty.setImageResource(R.drawable.empty_pie_en);
            }
        }
        updateTotalText();
    }

    /**
     * Back returns RESULT_OK with the launching intent. A parent instance of this activity then
     * reloads through onActivityResult with request 1004.
     */
    @OnClick({R.id.btn_back, R.id.img_empty})
    public void onViewClicked(View view) {
        main.vibrateAsync(this);
        switch (view.getId()) {
            case R.id.btn_back:
                setResult(RESULT_OK, launchIntent);
                PieChartActivity.this.finish();
                break;
            case R.id.img_empty:
                Intent intent1001 = new Intent();
                intent1001.setClass(PieChartActivity.this, ExpenseManagerActivity.class);
                final Bundle b1001 = new Bundle();
                b1001.putString("kind", "1001");
                // The entry editor opens on the same side as the chart: an expense entry in mode
                // 0, an income entry otherwise.
                if (mode == 0) {
                    b1001.putInt("modeType", ExpenseMode.Out.getValue());
                } else {
                    b1001.putInt("modeType", ExpenseMode.In.getValue());
                }
                if (startDate != null) {
                    // startDate is expected as three numeric parts joined by "/". Fewer parts or
                    // non-numeric parts throw here. exdate rebuilds the same first three parts, so
                    // it is startDate itself when that has exactly three parts.
                    String date[] = startDate.split("/");
                    Calendar c = Calendar.getInstance();
                    c.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                    String sd[] = new String[3];
                    sd[0] = date[0];
                    sd[1] = date[1];
                    sd[2] = date[2];
                    String exdate = sd[0] + "/" + sd[1] + "/" + sd[2];
                    b1001.putString("exdate", exdate); //點進去專案後的預設日期
                }
                intent1001.putExtras(b1001);
                startActivityForResult(intent1001, 1001);
                break;
        }
    }

    /** 加顏色 **/
    public class ChartAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public ChartAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return kindIds.size();
        }

        @Override
        public Object getItem(int position) {
            return kindIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder tag; the theme is applied only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_pie_chart, null);
                // new ViewHolder
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.chartTitle);
                holder.colorView = convertView.findViewById(R.id.chartColor);
                holder.amountView = convertView.findViewById(R.id.chartOut);
                holder.progressBar = convertView.findViewById(R.id.chartProgress);
                holder.iconView = convertView.findViewById(R.id.chartIcon);
                ThemeManager.applyTheme(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.colorView.setBackgroundColor(colors.get(position));
            // The row title formats its percentage with an empty pattern, unlike the "0" pattern
            // of the chart label.
            holder.title.setText(kindNames.get(position).toString() + " (" + main.formatWithPattern("", percentages.get(position)) + "%)");
            holder.amountView.setText(getResources().getString(R.string.pie_total) + " " + main.currencyName + " " + main.formatDecimal(Float.toString(amounts.get(position)), 2));
            // The bar shows the rounded percentage, e.g. 33.6 becomes 34.
            holder.progressBar.setProgress(Math.round(percentages.get(position)));

            // The amount color and the icon lookup both follow the mode, so a spending picture
            // name is resolved with resolveDrawableK99 and an income one with resolveDrawableI99.
            if (mode == 0) {
                ThemeManager.applyMoneyOutColor(holder.amountView);
                holder.iconView.setImageResource(main.resolveDrawableK99(PieChartActivity.this, pictures.get(position).toString()));
            } else {
                ThemeManager.applyMoneyInColor(holder.amountView);
                holder.iconView.setImageResource(main.resolveDrawableI99(PieChartActivity.this, pictures.get(position).toString()));
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView title;
            public TextView colorView;
            public TextView amountView;
            public ProgressBar progressBar;
            public ImageView iconView;
        }
    }

    /**
     * Turns horizontal flings into the same action as the previous and next buttons. All other
     * gestures are left unhandled.
     */
    public class FlingListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that drifts more than 250 px vertically is ignored. Otherwise it needs over
            // 150 px of horizontal travel and a horizontal speed over 200. For example, a 200 px
            // right-to-left swipe at 300 px/s opens the next period.
            if (Math.abs(e1.getY() - e2.getY()) > 250) return false;
            //從右向左滑
            if (e1.getX() - e2.getX() > 150 && Math.abs(velocityX) > 200) {
                navListener.onClick(nextMonthButton);
                return true;
            }
            //從左向右
            else if (e2.getX() - e1.getX() > 150 && Math.abs(velocityX) > 200) {
                navListener.onClick(lastMonthButton);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            return false;
        }
    }

    /**
     * The shared handler for both period buttons and for flings.
     */
    public View.OnClickListener navListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            main.vibrateAsync(PieChartActivity.this);
            // addRange changes only when v is one of the two buttons.
            if (v == lastMonthButton) addRange--;
            else if (v == nextMonthButton) addRange++;
            // RESULT_CANCELED stops the parent from reloading through onActivityResult, since this
            // instance is replaced rather than returning.
            setResult(RESULT_CANCELED, launchIntent);
            finish();
            Intent intent1004 = new Intent();
            intent1004.setClass(PieChartActivity.this, PieChartActivity.class);
            final Bundle b1004 = new Bundle();
            b1004.putInt("piemode", pieMode.getValue());
            b1004.putInt("mode", mode);
            b1004.putString("kind", kind);
            b1004.putString("kindtxt", kindText);
            b1004.putString("kindpic", kindPic);
            // The new range is recomputed from addRange, with argument 2 for the start and 3 for
            // the end, rather than shifted from the current dates. This keeps the same kind and
            // mode for the new period.
            switch (pieMode) {
                case Year:
                    b1004.putString("startDate", DateUtils.getYearDate(2, addRange));
                    b1004.putString("endDate", DateUtils.getYearDate(3, addRange));
                    break;
                case Month:
                    b1004.putString("startDate", DateUtils.getMonthDate(PieChartActivity.this, 2, addRange));
                    b1004.putString("endDate", DateUtils.getMonthDate(PieChartActivity.this, 3, addRange));
                    break;
            }
            b1004.putInt("addRange", addRange);
            intent1004.putExtras(b1004);
            startActivityForResult(intent1004, 1004);
            // Build.VERSION.SDK is the string form of the API level. The slide direction matches
            // the button: earlier periods slide in from the left.
            int intSDKV = Integer.valueOf(Build.VERSION.SDK);
            if (v == lastMonthButton) {
                if (intSDKV >= 5) {
                    PieChartActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            } else {
                if (intSDKV >= 5) {
                    PieChartActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    };

    /**
     * At the top level, a tap opens this activity again for the tapped kind's sub-kinds over the
     * same range. At the sub-kind level, it opens RecordActivity for that sub-kind, with type 2 in
     * income mode and 1 otherwise.
     */
    public AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            main.vibrateAsync(PieChartActivity.this);
            selectedIndex = position;
            if (kind.equalsIgnoreCase("-1")) {
                //第一張大餅，開始查小餅
                Analytics.logEvent(PieChartActivity.this, "圓餅圖-前往分類");
                Intent intent1004 = new Intent();
                intent1004.setClass(PieChartActivity.this, PieChartActivity.class);
                Bundle b1004 = new Bundle();
                b1004.putInt("type", 1);
                b1004.putInt("piemode", pieMode.getValue());
                b1004.putInt("mode", mode);
                b1004.putString("kind", Integer.toString(kindIds.get(selectedIndex)));
                b1004.putString("kindpic", pictures.get(selectedIndex));
                b1004.putString("kindtxt", kindNames.get(selectedIndex));
                b1004.putString("startDate", startDate);
                b1004.putString("endDate", endDate);
                b1004.putInt("addRange", addRange);
                b1004.putInt("wedget", 1);
                intent1004.putExtras(b1004);
                startActivityForResult(intent1004, 1004);
            } else {
                Analytics.logEvent(PieChartActivity.this, "圓餅圖-前往明細");
                //第二張小餅，開最後一頁
                selectedIndex = position;
                Intent intent2001 = new Intent();
                intent2001.setClass(PieChartActivity.this, RecordActivity.class);
                Bundle b2001 = new Bundle();
                if (mode == 1) {
                    b2001.putInt("type", 2);
                } else {
                    b2001.putInt("type", 1);
                }
                b2001.putString("kinds", Integer.toString(kindIds.get(selectedIndex)));
                b2001.putString("startDate", startDate);
                b2001.putString("endDate", endDate);
                b2001.putInt("wedget", 1);
                intent2001.putExtras(b2001);
                startActivityForResult(intent2001, 2001);
            }
        }
    };

    /**
     * Adds i_money times i_rate for the rows of one kind between startDate and endDate inclusive,
     * with a rate of 0 counted as 1. For example, money 100 with rate 0 adds 100, and with rate 30
     * adds 3000. The query already filters on i_type by mode, so only the accumulator returned for
     * that mode can grow.
     */
    public final float sumByKind(String kind, String startDate, String endDate) {
        float allkound = 0, allkoutd = 0;
        SQLiteDatabase localSQLiteDatabase = dbHelper.getDatabase();
        Cursor cursor;
        if (mode == 1) {
            cursor = localSQLiteDatabase.rawQuery("select  " +
                    "i_type" + "," + "i_money" + "," + "i_account" + "," + "i_rate" + "  FROM " + "rec_table" + " WHERE " + "i_type" + "=2 and " + "i_kind" + "=? and " + "i_date" + ">=? and " + "i_date" + " <=?", new String[]{kind, startDate, endDate});
        } else {
            cursor = localSQLiteDatabase.rawQuery("select  " +
                    "i_type" + "," + "i_money" + "," + "i_account" + "," + "i_rate" + "  FROM " + "rec_table" + " WHERE " + "i_type" + "=1 and " + "i_kind" + "=? and " + "i_date" + ">=? and " + "i_date" + " <=?", new String[]{kind, startDate, endDate});
        }
        if (cursor.moveToFirst()) // 初始指標移至結果的最上面
            do {
                float rate = cursor.getFloat(3);
                if (rate == 0) rate = 1;
                if (cursor.getInt(0) == 1) allkound = allkound + cursor.getFloat(1) * rate;
                if (cursor.getInt(0) == 2) allkoutd = allkoutd + cursor.getFloat(1) * rate;
            } while (cursor.moveToNext());
        cursor.close();
        localSQLiteDatabase.close();
        if (mode == 1) return allkoutd;
        else return allkound;
    }

    /**
     * Same calculation as sumByKind, but it filters on the sub-kind column i_kinds instead of
     * i_kind.
     */
    public final float sumByKinds(String kinds, String startDate, String endDate) {
        float allkound = 0, allkoutd = 0;
        SQLiteDatabase localSQLiteDatabase = dbHelper.getDatabase();
        Cursor cursor;
        if (mode == 1) {
            cursor = localSQLiteDatabase.rawQuery("select  " +
                    "i_type" + "," + "i_money" + "," + "i_account" + "," + "i_rate" + "  FROM " + "rec_table" + " WHERE " + "i_type" + "=2 and " + "i_kinds" + "=? and " + "i_date" + ">=? and " + "i_date" + " <=?", new String[]{kinds, startDate, endDate});
        } else {
            cursor = localSQLiteDatabase.rawQuery("select  " +
                    "i_type" + "," + "i_money" + "," + "i_account" + "," + "i_rate" + "  FROM " + "rec_table" + " WHERE " + "i_type" + "=1 and " + "i_kinds" + "=? and " + "i_date" + ">=? and " + "i_date" + " <=?", new String[]{kinds, startDate, endDate});
        }
        if (cursor.moveToFirst()) // 初始指標移至結果的最上面
            do {
                float rate = cursor.getFloat(3);
                if (rate == 0) rate = 1;
                if (cursor.getInt(0) == 1) allkound = allkound + cursor.getFloat(1) * rate;
                if (cursor.getInt(0) == 2) allkoutd = allkoutd + cursor.getFloat(1) * rate;
            } while (cursor.moveToNext());
        cursor.close();
        localSQLiteDatabase.close();
        if (mode == 1) return allkoutd;
        else return allkound;
    }

    /**
     * Sums the float amounts, the same sum as the total field.
     */
    public final void updateTotalText() {
        float total = 0;
        for (float amount : amounts) {
            total += amount;
        }
        // The total is shown with two decimals after the currency name, in the same format as each
        // row's amount.
        totalView.setText(getResources().getString(R.string.pie_total) + " " + main.currencyName + " " + main.formatDecimal(Float.toString(total), 2));
    }

    /**
     * Flips between spending and income by replacing this activity. The new one always starts at
     * the top level, and its range is rebuilt from addRange for the current pie mode.
     */
    public final void switchMode() {
        main.vibrateAsync(this);
        setResult(RESULT_CANCELED, launchIntent);
        finish();
        Intent intent1004 = new Intent();
        intent1004.setClass(PieChartActivity.this, PieChartActivity.class);
        final Bundle b1004 = new Bundle();
        b1004.putInt("piemode", pieMode.getValue());
        // Any mode other than 0 becomes 0.
        int newMode = mode == 0 ? 1 : 0;
        b1004.putInt("mode", newMode);
        b1004.putString("kind", "-1");
        b1004.putString("kindtxt", "");
        b1004.putString("kindpic", "");
        b1004.putInt("addRange", addRange);
        switch (pieMode) {
            case Year:
                b1004.putString("startDate", DateUtils.getYearDate(2, addRange));
                b1004.putString("endDate", DateUtils.getYearDate(3, addRange));
                break;
            case Month:
                b1004.putString("startDate", DateUtils.getMonthDate(PieChartActivity.this, 2, addRange));
                b1004.putString("endDate", DateUtils.getMonthDate(PieChartActivity.this, 3, addRange));
                break;
        }
        intent1004.putExtras(b1004);
        startActivityForResult(intent1004, 1004);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key press (repeat count 0) returns RESULT_OK like the back button, so a
        // parent chart reloads; auto-repeated presses fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, launchIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Request codes: 2001 is the record list, 1004 a child chart, and 1001 the entry editor.
        // Any of them returning RESULT_OK reruns onCreate, so new or edited records show up in the
        // sums.
        if (reqCode == 2001 && resultCode == RESULT_OK) {
            this.onCreate(lastExtras);
        }
        if (reqCode == 1004 && resultCode == RESULT_OK) {
            this.onCreate(lastExtras);
        }
        if (reqCode == 1001 && resultCode == RESULT_OK) {
            this.onCreate(lastExtras);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Offers three entry types. Choice 0 opens the editor with kind "1001" and modeType 1, choice
     * 1 with kind "1002" and modeType 2, and choice 2 with no kind and modeType 3. Each choice
     * sets exdate from startDate.
     */
    public View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            main.vibrateAsync(PieChartActivity.this);
            List<String> catelist = new ArrayList<String>();
            catelist.add(PieChartActivity.this.getResources().getString(R.string.main_menua));
            catelist.add(PieChartActivity.this.getResources().getString(R.string.main_menub));
            catelist.add(PieChartActivity.this.getResources().getString(R.string.main_menuc));
            CharSequence[] item = catelist.toArray(new String[catelist.size()]);
            AlertDialog.Builder alertb = new AlertDialog.Builder(PieChartActivity.this);
            alertb.setSingleChoiceItems(item, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    if (whichButton == 0) {
                        Analytics.logEvent(PieChartActivity.this, "圓餅圖-新增支出");
                        Intent intent1001 = new Intent();
                        intent1001.setClass(PieChartActivity.this, ExpenseManagerActivity.class);
                        final Bundle b1001 = new Bundle();
                        b1001.putString("kind", "1001");
                        final Calendar c = Calendar.getInstance();
                        // Unlike onViewClicked, this path does not check startDate for null before
                        // splitting it.
                        String date[] = startDate.split("/");
                        c.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                        String sd[] = new String[3];
                        sd[0] = date[0];
                        sd[1] = date[1];
                        sd[2] = date[2];
                        String exdate = sd[0] + "/" + sd[1] + "/" + sd[2];
                        b1001.putString("exdate", exdate); //點進去專案後的預設日期
                        b1001.putInt("modeType", 1);
                        intent1001.putExtras(b1001);
                        startActivityForResult(intent1001, 1001);
                    } else if (whichButton == 1) {
                        Analytics.logEvent(PieChartActivity.this, "圓餅圖-新增收入");
                        Intent intent1001 = new Intent();
                        intent1001.setClass(PieChartActivity.this, ExpenseManagerActivity.class);
                        final Bundle b1001 = new Bundle();
                        b1001.putString("kind", "1002");
                        final Calendar c = Calendar.getInstance();
                        String date[] = startDate.split("/");
                        c.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                        String sd[] = new String[3];
                        sd[0] = date[0];
                        sd[1] = date[1];
                        sd[2] = date[2];
                        String exdate = sd[0] + "/" + sd[1] + "/" + sd[2];
                        b1001.putString("exdate", exdate); //點進去專案後的預設日期
                        b1001.putInt("modeType", 2);
                        intent1001.putExtras(b1001);
                        startActivityForResult(intent1001, 1001);
                    } else if (whichButton == 2) {
                        Analytics.logEvent(PieChartActivity.this, "圓餅圖-新增轉帳");
                        Intent intent1001 = new Intent();
                        intent1001.setClass(PieChartActivity.this, ExpenseManagerActivity.class);
                        final Bundle b1001 = new Bundle();
                        final Calendar c = Calendar.getInstance();
                        String date[] = startDate.split("/");
                        c.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                        String sd[] = new String[3];
                        sd[0] = date[0];
                        sd[1] = date[1];
                        sd[2] = date[2];
                        String exdate = sd[0] + "/" + sd[1] + "/" + sd[2];
                        b1001.putString("exdate", exdate); //點進去專案後的預設日期
                        b1001.putInt("modeType", 3);
                        intent1001.putExtras(b1001);
                        startActivityForResult(intent1001, 1001);
                    }
                }
            });
            alertb.setTitle(getResources().getString(R.string.main_menu3_title));
            alertb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertb.create();
            alert.show();
        }
    };

    /**
     * The int value travels in the "piemode" extra between instances of this activity.
     */
    public enum PieMode {
        Year(0),
        Month(1);

        private final int value;

        PieMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a value that matches no constant; onCreate turns that into Year.
         */
        public static PieMode fromInt(int value) {
            for (PieMode e : PieMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return null;
        }
    }

}
