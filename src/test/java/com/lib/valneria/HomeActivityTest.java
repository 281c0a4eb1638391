/*
 * Drives HomeActivity from the launcher intent: the privacy dialog on first use, the week
 * calendar, the totals and report rows of page 0, the intents that rows and buttons send, and the
 * order of effects of the back key. Records go straight into rec_table through record, so each
 * test builds its data before the activity first reads it. The static helpers are shared with
 * other test classes, which use them to start an agreed home screen, drain its start-up intents,
 * and find dialogs or drive the drawer.
 */
package com.lib.valneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import valneria.helper.database.DatabaseHelper;
import valneria.model.DataExpandModel;
import valneria.model.DataExpandModel.EAction;
import valneria.utils.DateUtils;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.RecordActivity;
import valneria.viewcontroller.fragment.HomeFragment;

/** The home screen from the launcher: first use, the home page, the drawer and the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {
    /**
     * The same yyyy/MM/dd form the rows and date extras use, so formatted days compare directly
     * with what the screens show.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy/MM/dd");

    Context ctx;
    SharedPreferences prefs;
    String today;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        today = DAY.format(new Date());
        main.lastTime = 1; // no backup reminder over the screens under test
        ShadowToast.reset();
    }

    /** A record as the entry screen stores it: type 1 expense, 2 income; returns its id. */
    public static long record(Context ctx, String date, int type, String money, int kind, int subKind, String remark) {
        // Bound arguments fill the varying columns; account, item, rev1 and rate are fixed, and
        // the creation column takes the record's own date.
        DatabaseHelper helper = new DatabaseHelper(ctx);
        helper.getDatabase().execSQL("INSERT INTO rec_table (i_money,i_date,i_kind,i_kinds,i_account,i_remark,i_item,i_create,"
                + "i_type,i_rev1,i_rate) VALUES (?,?,?,?,'1',?,'1',?,?,'0','1')",
                new Object[]{money, date, kind, subKind, remark, date, type});
        // The highest id is the row just inserted, as long as nothing else inserts in between.
        return android.database.DatabaseUtils.longForQuery(helper.getDatabase(), "SELECT MAX(_id) FROM rec_table", null);
    }

    public static HomeActivity startAgreed(Context ctx) throws Exception {
        // Set before the start so the privacy dialog does not show.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("Pref_FirstUse", 1).commit();
        HomeActivity home = AppDriver.start(AppDriver.launchIntent());
        // Start-up intents are drained so a test's next getNextStartedActivity sees only what it
        // caused.
        drainStarted(home);
        return home;
    }

    public static void drainStarted(HomeActivity home) {
        // Each call takes one intent off the queue; the empty body loops until none is left.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
    }

    public static AlertDialog dialogTitled(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched newest first, so the latest shown dialog with that title wins; String.valueOf
        // turns a missing title into text that cannot equal a real title string.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    public static String text(HomeActivity home, int id) {
        TextView v = home.findViewById(id);
        // A hidden view reads as "(hidden)", so an assertion on it fails with that text instead of
        // stale content.
        return v.isShown() ? v.getText().toString() : "(hidden)";
    }

    static HomeFragment page(HomeActivity home) {
        return (HomeFragment) home.pagerAdapter.getItem(0);
    }

    @Test
    public void firstStartShowsPrivacyThenTotalsReportsAndRecords() throws Exception {
        // Expense 120 and income 500 on today, which give the balance of 380 asserted below (500 −
        // 120).
        record(ctx, today, 1, "120", 1, 2, "lunch");
        record(ctx, today, 2, "500", 1, 1, "pay");

        // Pref_FirstUse is unset here, so the privacy dialog shows.
        HomeActivity home = AppDriver.start(AppDriver.launchIntent());
        AlertDialog privacy = dialogTitled(home.getString(R.string.privacy_title));
        assertNotNull("privacy dialog on first use", privacy);
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(1, prefs.getInt("Pref_FirstUse", 0));

        HomeFragment page = page(home);
        List<View> week = shownDays(page.widget, new java.util.ArrayList<>());
        // Seven cells mean the calendar shows one week, not a month.
        assertEquals("one week of days shows", 7, week.size());
        // Calendar.DAY_OF_WEEK counts Sunday as 1, so with cells read Sunday first a Wednesday (4)
        // is cell 3.
        assertTrue(((CheckedTextView) week.get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1)).isChecked());
        assertEquals(home.getString(R.string.home_center_expense), text(home, R.id.text_title_center1));
        assertEquals("NT$120", text(home, R.id.text_money_center1));
        assertEquals(home.getString(R.string.home_center_income), text(home, R.id.text_title_center2));
        assertEquals("NT$500", text(home, R.id.text_money_center2));
        assertEquals(home.getString(R.string.home_center_balance), text(home, R.id.text_title_center3));
        assertEquals("NT$380", text(home, R.id.text_money_center3));

        List<String> rows = AppDriver.texts(page.mListView);
        // Each summary title is followed by one other text, then the expense and the income, at
        // offsets 2 and 3.
        for (int i : new int[]{R.string.main_sum1, R.string.main_sum2, R.string.main_sum3, R.string.main_sum4}) {
            int at = rows.indexOf(home.getString(i));
            assertTrue(rows.toString(), at >= 0 && rows.get(at + 2).equals("-NT$120") && rows.get(at + 3).equals("+NT$500"));
        }
        // Only laid-out rows are read, so the list scrolls past the report rows, whose count
        // getReportCount gives, to bring the records into view.
        page.mListView.scrollToPosition(page.recAdapter.getReportCount(home) + 1);
        AppDriver.idle();
        rows = AppDriver.texts(page.mListView);
        assertTrue(rows.toString(), rows.contains(today + " , lunch") && rows.contains(today + " , pay"));
    }

    @Test
    public void pickedDayListsItsRecordsAndRowsOpenTheirScreens() throws Exception {
        Calendar c = Calendar.getInstance();
        // Yesterday, or tomorrow when today is the week's first day, so the other day is always in
        // the shown week.
        c.add(Calendar.DATE, c.get(Calendar.DAY_OF_WEEK) == c.getFirstDayOfWeek() ? 1 : -1);
        String other = DAY.format(c.getTime());
        record(ctx, today, 1, "120", 1, 2, "lunch");
        // The id is kept to check the edit intent's modeid.
        long taxi = record(ctx, other, 1, "75", 2, 4, "taxi");
        HomeActivity home = startAgreed(ctx);
        HomeFragment page = page(home);

        // Cell index follows the same Sunday-first reading as above.
        shownDays(page.widget, new java.util.ArrayList<>()).get(c.get(Calendar.DAY_OF_WEEK) - 1).performClick();
        AppDriver.idle();
        List<String> rows = AppDriver.texts(page.mListView);
        assertTrue(rows.toString(), rows.contains(other + " , taxi") && !rows.contains(today + " , lunch"));

        page.mListView.scrollToPosition(0);
        AppDriver.idle();
        // Position 1 is a report row; it opens RecordActivity for a week range with request 2001
        // and mode 1002.
        page.mListView.findViewHolderForAdapterPosition(1).itemView.performClick();
        IntentForResult week = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), week.intent.getComponent().getClassName());
        assertEquals(2001, week.requestCode);
        assertEquals(1002, week.intent.getIntExtra("mode", 0));
        assertEquals(DateUtils.getWeekDate(2), week.intent.getStringExtra("startDate"));
        assertEquals(DateUtils.getWeekDate(3), week.intent.getStringExtra("endDate"));
        // The intent is started for real to check that the range it carries lists the taxi record.
        RecordActivity list = AppDriver.start(week.intent);
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).toString().contains("taxi"));

        AppDriver.idle();
        // Record rows follow the report rows, so getReportCount is the position of the first
        // record.
        int first = page.recAdapter.getReportCount(home);
        page.mListView.findViewHolderForAdapterPosition(first).itemView.performClick();
        IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ExpenseManagerActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1001, edit.requestCode);
        // Editing sends the mode and the id as strings and the type as an int.
        assertEquals("1", edit.intent.getStringExtra("mode"));
        assertEquals(String.valueOf(taxi), edit.intent.getStringExtra("modeid"));
        assertEquals(1, edit.intent.getIntExtra("modeType", 0));

        AppDriver.idle();
        home.findViewById(R.id.mainBtnAdd).performClick();
        AppDriver.idle();
        IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ExpenseManagerActivity.class.getName(), add.intent.getComponent().getClassName());
        // The add button carries the picked day, not today, as exdate.
        assertEquals("1001", add.intent.getStringExtra("kind"));
        assertEquals(1, add.intent.getIntExtra("modeType", 0));
        assertEquals(other, add.intent.getStringExtra("exdate"));

        // the date header goes back to today, and the list with it
        home.findViewById(R.id.text_date).performClick();
        AppDriver.idle();
        rows = AppDriver.texts(page.mListView);
        assertTrue(rows.toString(), rows.contains(today + " , lunch") && !rows.contains(other + " , taxi"));
    }

    /** The days of the calendar's shown week, as on screen. */
    static List<View> shownDays(View root, List<View> out) {
        android.graphics.Rect r = new android.graphics.Rect();
        // A cell counts only when more than half its width is on screen, so cells mostly clipped
        // off the visible area are left out.
        if (root instanceof CheckedTextView && root.isShown() && root.getGlobalVisibleRect(r) && r.width() > root.getWidth() / 2) {
            out.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                shownDays(((ViewGroup) root).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Lets half a second of frames run: the drawer slides as its parent draws. */
    public static void frames(Activity activity) {
        // The drawing only drives the animation, so an 8×8 bitmap is enough.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // 30 frames of 16 ms make 480 ms of animation time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    public static ListView openDrawer(HomeActivity home) {
        home.findViewById(R.id.rl_menu).performClick();
        frames(home);
        // Fails the caller at once if the tap did not open the drawer.
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        return home.findViewById(R.id.listview_menu);
    }

    /** Taps the drawer row of that action and returns what it asked Android to start. */
    public static IntentForResult tapRow(HomeActivity home, EAction action) {
        ListView menu = home.findViewById(R.id.listview_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((DataExpandModel) menu.getItemAtPosition(i)).action == action) {
                // getChildAt takes the index among laid-out children, so the adapter position is
                // shifted by the first visible one; the row must be on screen.
                menu.performItemClick(menu.getChildAt(i - menu.getFirstVisiblePosition()), i, i);
                AppDriver.idle();
                // Null when the tap started nothing.
                return shadowOf(home).getNextStartedActivityForResult();
            }
        }
        throw new AssertionError("no drawer row " + action);
    }

    /** Taps the expandable header of the database group. */
    public static void tapDatabaseHeader(ListView menu) {
        // Only laid-out children are scanned, so the header must be on screen.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((DataExpandModel) menu.getItemAtPosition(menu.getFirstVisiblePosition() + i)).action == EAction.DatabaseMneu) {
                // The click goes to the header's group1 view rather than the list row.
                menu.getChildAt(i).findViewById(R.id.group1).performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no database header");
    }

    static void back(HomeActivity home) {
        // Both down and up are sent, as a real key press does; frames then lets a closing drawer
        // finish sliding.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(home);
    }

    @Test
    public void backClosesDrawerReturnsToFirstPageThenAsksTwice() throws Exception {
        HomeActivity home = startAgreed(ctx);
        openDrawer(home);
        // With the drawer open, the first back only closes it.
        back(home);
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());

        home.findViewById(R.id.button_calendar).performClick();
        assertEquals(1, home.pager.getCurrentItem());
        // On page 1, back returns to page 0 without finishing.
        back(home);
        assertEquals(0, home.pager.getCurrentItem());
        assertFalse(home.isFinishing());

        ShadowToast.reset();
        // On page 0 the first back only shows the exit toast; the second finishes the activity.
        back(home);
        assertEquals(home.getString(R.string.msg_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }
}
