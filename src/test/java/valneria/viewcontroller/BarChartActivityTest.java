/*
 * Checks the bar-chart report screen end to end. Expense and income rows are written straight into
 * the app database, the screen is opened through the home page's report picker, and the tests read
 * back its texts and the intents its rows start. Relative bar heights are measured by sampling
 * pixels of the natively drawn chart. Paging buttons and the option buttons each start a fresh
 * screen, fetched with AppDriver.next. The static helpers at the bottom seed data, build date
 * labels from the current calendar, and find views.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import valneria.helper.database.DatabaseHelper;
import valneria.utils.DateUtils;

/**
 * The bar chart reports, opened from the home page's report picker (報表): twelve months of a year and
 * the days of a month, their shares, rows that open the records, paging, and adding a record from the
 * chart's add button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BarChartActivityTest {
    /**
     * The exact colour of an expense bar's pixels. barHeights counts only pixels equal to it, so
     * any change to the chart's expense colour, or blended edge pixels, changes the measured
     * heights.
     */
    static final int EXPENSE_BAR = Color.rgb(218, 153, 202);

    @Test
    public void monthlyBarsOfTheYear() throws Exception {
        // Dates are built from the current year so the rows fall inside the chart's opening range.
        String y = year(0);
        expense("30.5", y + "/01/15", "1", "2");
        expense("100", y + "/03/10", "2", "4");
        income("500", y + "/03/12");
        Activity home = home();
        BarChartActivity bar = report(home, R.id.grid_item3);

        List<String> texts = AppDriver.texts(bar.getWindow().getDecorView());
        assertTrue(texts.contains(y + "年 每月支出"));
        // Each share is the month over the year's expense total: 30.5 / 130.5 = 23.37% and 100 /
        // 130.5 = 76.63%. The income of 500 does not enter the expense chart.
        assertTrue(texts.containsAll(List.of(y + "/01 (23.37%)", "合計 NT$ 30.5", y + "/03 (76.63%)", "合計 NT$ 100")));
        // the chart draws the two months with data, the January bar 30/100 of the March one
        List<Integer> bars = barHeights(bar.mChartArea.getChildAt(0));
        // 30.5 / 100 is about 0.305, and the 0.02 tolerance absorbs pixel rounding of the bar
        // tops.
        assertEquals(0.30, (double) bars.get(0) / bars.get(1), 0.02);

        // Position 2 is March when rows run from January, so the records screen gets March's first
        // and last day. It counts two records there: the expense of 100 and the income of 500.
        tapRow(bar, R.id.barchartlist, 2);
        Intent records = shadowOf(bar).getNextStartedActivity();
        assertEquals(y + "/03/01", records.getStringExtra("startDate"));
        assertEquals(y + "/03/31", records.getStringExtra("endDate"));
        assertTrue(AppDriver.texts(AppDriver.start(records).getWindow().getDecorView()).contains("筆數：2"));

        bar.findViewById(R.id.opt_3).performClick();
        BarChartActivity net = AppDriver.next(bar);
        texts = AppDriver.texts(net.getWindow().getDecorView());
        assertTrue(texts.contains(y + "年 每月結餘"));
        // Each month's balance is income minus expense: January 0 − 30.5 = −30.5, and March 500 −
        // 100 = 400.
        assertTrue(texts.containsAll(List.of("合計 NT$ -30.5", "合計 NT$ 400")));

        // The previous year has no data, so its empty group shows. Next then returns to the
        // current year, again showing the 400.
        net.findViewById(R.id.barchart_last).performClick();
        BarChartActivity last = AppDriver.next(net);
        assertTrue(AppDriver.texts(last.getWindow().getDecorView()).contains(year(-1) + "年 每月結餘"));
        assertEquals(View.VISIBLE, last.mGroupEmpty.getVisibility());
        last.findViewById(R.id.barchart_next).performClick();
        assertTrue(AppDriver.texts(AppDriver.next(last).getWindow().getDecorView()).contains("合計 NT$ 400"));
    }

    @Test
    public void dailyBarsOfTheMonth() throws Exception {
        String m = month(0);
        expense("40", m + "/03", "1", "1");
        expense("60", m + "/05", "3", "5");
        BarChartActivity bar = report(home(), R.id.grid_item4);

        List<String> texts = AppDriver.texts(bar.getWindow().getDecorView());
        assertTrue(texts.contains(m + " 每日支出"));
        // Every day of the month gets a row, including days without spending, which show 0%. Day 3
        // has 40 of the 100 total, so 40%.
        assertTrue(texts.containsAll(List.of(m + "/01 (0%)", m + "/03 (40%)", "合計 NT$ 40", m + "/05 (60%)")));

        // Position 2 is day 3, so the start and end dates are the same day and the records screen
        // counts one record.
        tapRow(bar, R.id.barchartlist, 2);
        Intent records = shadowOf(bar).getNextStartedActivity();
        assertEquals(m + "/03", records.getStringExtra("startDate"));
        assertEquals(m + "/03", records.getStringExtra("endDate"));
        assertTrue(AppDriver.texts(AppDriver.start(records).getWindow().getDecorView()).contains("筆數：1"));

        // Nothing is seeded for the following month, so its chart shows the empty group.
        bar.findViewById(R.id.barchart_next).performClick();
        BarChartActivity next = AppDriver.next(bar);
        assertTrue(AppDriver.texts(next.getWindow().getDecorView()).contains(month(1) + " 每日支出"));
        assertEquals(View.VISIBLE, next.mGroupEmpty.getVisibility());
    }

    @Test
    public void addsARecordFromTheChartsAddButton() throws Exception {
        // No rows are seeded, so the empty group shows before the add button is used.
        BarChartActivity bar = report(home(), R.id.grid_item3);
        assertEquals(View.VISIBLE, bar.mGroupEmpty.getVisibility());

        bar.findViewById(R.id.mBtnAdd).performClick();
        AppDriver.idle();
        // The add button opens a list dialog. Item 0 leads to the form whose save below stores an
        // expense; item 1 is used later for income.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult add = shadowOf(bar).getNextStartedActivityForResult();
        Activity entry = AppDriver.start(add.intent);
        View screen = entry.getWindow().getDecorView();
        // Keys 7, 5, dot, 5 and the answer key enter 75.5. shown() picks the key on the visible
        // page, because pages beside it carry keys with the same ids.
        for (int key : new int[]{R.id.calc7, R.id.calc5, R.id.calcDot, R.id.calc5, R.id.calcAns}) {
            shown(screen, key).performClick();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shown(screen, R.id.btnSave_in).performClick();
        AppDriver.idle();

        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("select i_money, i_date, i_type from rec_table", null);
        assertTrue(c.moveToFirst());
        // The saved row holds 75.5, type 1, and January 1 of the current year rather than today's
        // date.
        assertEquals("75.5 " + year(0) + "/01/01 1", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        c.close();
        // Robolectric does not deliver activity results by itself, so the entry screen's result is
        // passed back to the chart by hand before checking that it redraws.
        shadowOf(bar).receiveResult(add.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        AppDriver.idle();
        assertTrue(AppDriver.texts(bar.getWindow().getDecorView()).containsAll(List.of(year(0) + "/01 (100%)", "合計 NT$ 75.5")));
        assertEquals(View.GONE, bar.mGroupEmpty.getVisibility());

        // an income added from the balance chart shows in it on return
        bar.findViewById(R.id.opt_3).performClick();
        BarChartActivity net = AppDriver.next(bar);
        net.findViewById(R.id.mBtnAdd).performClick();
        AppDriver.idle();
        // Item 1 of the add dialog enters 500 as income from the balance chart.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        add = shadowOf(net).getNextStartedActivityForResult();
        entry = AppDriver.start(add.intent);
        screen = entry.getWindow().getDecorView();
        for (int key : new int[]{R.id.calc5, R.id.calc0, R.id.calc0, R.id.calcAns}) {
            shown(screen, key).performClick();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shown(screen, R.id.btnSave_in).performClick();
        AppDriver.idle();
        shadowOf(net).receiveResult(add.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        AppDriver.idle();
        // The year's balance is now 500 income minus the 75.5 expense, which gives 424.5.
        assertTrue(AppDriver.texts(net.getWindow().getDecorView()).toString(),
                AppDriver.texts(net.getWindow().getDecorView()).contains("合計 NT$ 424.5"));
    }

    @Test
    public void amountsBelowOneStillShowTheChart() throws Exception {
        String y = year(0);
        expense("0.25", y + "/01/05", "1", "1");
        expense("0.5", y + "/02/05", "1", "1");
        Context ctx = RuntimeEnvironment.getApplication();
        // The chart is started directly with its extras set by hand, bypassing the home screen and
        // the picker.
        Intent intent = new Intent(ctx, BarChartActivity.class).putExtra("kind", "-1").putExtra("mode", 1)
                .putExtra("startDate", DateUtils.getMonthDate(ctx, 2)).putExtra("endDate", DateUtils.getMonthDate(ctx, 3))
                .putExtra("add", 0);
        BarChartActivity bar = AppDriver.start(intent);

        assertEquals(View.GONE, bar.mGroupEmpty.getVisibility());
        // The total is 0.75, so the shares are 0.25 / 0.75 = 33.33% and 0.5 / 0.75 = 66.67%. The
        // empty group stays hidden although no amount reaches 1.
        assertTrue(AppDriver.texts(bar.getWindow().getDecorView()).containsAll(List.of(y + "/01 (33.33%)", y + "/02 (66.67%)")));
    }

    // ----- shared with PieChartActivityTest -----

    /** The home screen, started as the launcher starts it, in Traditional Chinese. */
    static Activity home() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit, rather than apply, stores the language synchronously before the launch intent
        // starts the home screen.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("keyLang", "zh-TW").commit();
        return AppDriver.start(AppDriver.launchIntent());
    }

    /** Taps 報表 and an item of the report picker; the screen the item started, or null. */
    static <T extends Activity> T report(Activity home, int item) throws Exception {
        home.findViewById(R.id.group_btn_report).performClick();
        AppDriver.idle();
        // The picker is the latest dialog and item is the id of one of its cells. AppDriver.next
        // returns the activity the home screen started.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        AppDriver.idle();
        return AppDriver.next(home);
    }

    static void tapRow(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // getView builds a row view for the position rather than using a laid-out child, so rows
        // below the visible part can still be clicked. The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void expense(String money, String date, String kind, String subKind) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Only amount, date, kind and subkind vary between seeded expenses; the date is passed
        // twice and the other arguments are the same for every row.
        db.insertExpense(money, date, kind, subKind, "1", "", "1", date, "", "", "", "", "0", "1", "", "", "");
        db.close();
    }

    static void income(String money, String date) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Seeded income always uses kind and subkind 1.
        db.insertIncome(money, date, "1", "1", "1", "", "1", date, "", "", "", "", "0", "1");
        db.close();
    }

    static String year(int offset) {
        return Integer.toString(Calendar.getInstance().get(Calendar.YEAR) + offset);
    }

    static String month(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, offset);
        // Only the year and the 1-based month are formatted, as yyyy/MM. For example, offset 1 in
        // December gives January of the next year.
        return String.format(Locale.US, "%04d/%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
    }

    /** The view with that id that shows on screen (pages beside the current one are off it). */
    static View shown(View view, int id) {
        // getGlobalVisibleRect returns false for a view wholly outside its parents' visible
        // bounds, which filters out the pager pages beside the current one.
        return AppDriver.find(view, v -> v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect()));
    }

    static View byText(View view, String text) {
        return AppDriver.find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    static Bitmap draw(View view) {
        // The view must already be laid out, because createBitmap throws for a zero width or
        // height.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    /** Heights of the expense-coloured bars drawn in the chart, left to right (the legend's small box left out). */
    static List<Integer> barHeights(View chart) {
        // Scans column by column, counting matching pixels in the top four fifths of the image, so
        // the legend's box below that line is not counted. Adjacent matching columns form one bar
        // whose height is its tallest column. A bar is recorded only when a column without the
        // colour follows it.
        Bitmap bmp = draw(chart);
        List<Integer> heights = new ArrayList<>();
        int run = 0;
        for (int x = 0; x < bmp.getWidth(); x++) {
            int count = 0;
            for (int y = 0; y < bmp.getHeight() * 4 / 5; y++) {
                if (bmp.getPixel(x, y) == EXPENSE_BAR) {
                    count++;
                }
            }
            if (count > 0) {
                run = Math.max(run, count);
            } else if (run > 0) {
                heights.add(run);
                run = 0;
            }
        }
        // At least one bar must have been found, or the chart drew nothing in the expense colour.
        assertFalse(heights.isEmpty());
        return heights;
    }
}
