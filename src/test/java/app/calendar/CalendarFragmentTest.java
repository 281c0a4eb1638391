/*
 * Moves the home pager to its month page and checks the calendar grid, day taps and the header
 * balance. swipe drags across the pager with DOWN, ten MOVE events and UP, and cell and tap find a
 * day's view by its label. Records are written before startAgreed so the grid shows them on its
 * first draw. The test also checks that after a day is tapped and the month changes, a new entry
 * takes today's day in the shown month, and that the header keeps today's balance.
 */
package app.calendar;

import static com.lib.valneria.HomeActivityTest.frames;
import static com.lib.valneria.HomeActivityTest.record;
import static com.lib.valneria.HomeActivityTest.startAgreed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The home screen's second page: the month grid with each day's totals and the records of a tapped day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarFragmentTest {

    /** A finger drawn across the pager, from one side to the other. */
    public static void swipe(HomeActivity home, boolean toNext) {
        ViewPager pager = home.pager;
        float y = pager.getHeight() / 2f;
        // The drag runs along the pager's middle row, from 90% of its width to 10% for the next
        // page, or the reverse for the previous page.
        float from = pager.getWidth() * (toNext ? 0.9f : 0.1f);
        float to = pager.getWidth() * (toNext ? 0.1f : 0.9f);
        // All events share one down time; the moves come 20 ms apart and UP comes at 220 ms.
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, to, y, 0));
        // Lets the pager settle before getCurrentItem is read.
        frames(home);
    }

    public static View cell(CalendarFragment page, String day) {
        // indexOf takes the first cell with that label, and -1 yields a null view. The position is
        // made relative to the first visible position because the grid holds child views only for
        // visible cells.
        int position = page.calendarAdapter.getDayLabels().indexOf(day);
        return page.calendarGrid.getChildAt(position - page.calendarGrid.getFirstVisiblePosition());
    }

    static void tap(CalendarFragment page, String day) {
        int position = page.calendarAdapter.getDayLabels().indexOf(day);
        // performItemClick runs the grid's click listener as a tap would; idle lets the day's
        // record list refresh.
        page.calendarGrid.performItemClick(cell(page, day), position, 0);
        AppDriver.idle();
    }

    @Test
    public void swipeToMonthGridTapADayAndSwipeBack() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        main.lastTime = 1; // no backup reminder over the screens under test
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("keyCalendarDisplay", "1").commit();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        String today = day.format(c.getTime());
        // Another day in this month: the 1st, or the 2nd when today is the 1st.
        c.set(Calendar.DATE, c.get(Calendar.DATE) == 1 ? 2 : 1);
        String other = day.format(c.getTime());
        // Today gets a 120 expense (type 1) and a 500 income (type 2); the other day gets a 75
        // expense.
        record(ctx, today, 1, "120", 1, 2, "lunch");
        record(ctx, today, 2, "500", 1, 1, "pay");
        record(ctx, other, 1, "75", 2, 4, "taxi");
        HomeActivity home = startAgreed(ctx);

        swipe(home, true);
        assertEquals(1, home.pager.getCurrentItem());
        CalendarFragment page = (CalendarFragment) home.pagerAdapter.getItem(1);
        List<String> todayCell = AppDriver.texts(cell(page, today.substring(8)));
        // Today's cell must show its day label with the expense and income totals, each with its
        // own sign.
        assertTrue(todayCell.toString(), todayCell.containsAll(List.of(today.substring(8), "-NT$120", "+NT$500")));
        assertTrue(AppDriver.texts(cell(page, other.substring(8))).contains("-NT$75"));

        tap(page, other.substring(8));
        String list = AppDriver.texts(page.recordList).toString();
        assertTrue(list, list.contains("taxi") && !list.contains("lunch"));
        assertTrue(page.dateText.getText().toString().startsWith(other));
        // The other day has only the 75 expense, so its balance is -NT$75; today's is 500 - 120 =
        // +NT$380.
        assertEquals("結餘：-NT$75", page.moneyText.getText().toString());

        tap(page, today.substring(8));
        list = AppDriver.texts(page.recordList).toString();
        assertTrue(list, list.contains("lunch") && list.contains("pay") && !list.contains("taxi"));
        assertEquals("結餘：+NT$380", page.moneyText.getText().toString());

        // a day tapped, then the next month: a record added there takes today's day, not the old cell's
        tap(page, "15");
        page.nextMonthButton.performClick();
        page.addButton.performClick();
        AppDriver.idle();
        // Item 0 of the add dialog starts the form, read below with
        // getNextStartedActivityForResult.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        ShadowActivity.IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        String exdate = add.intent.getStringExtra("exdate");
        assertEquals(day.format(c.getTime()).substring(0, 8) + today.substring(8), exdate);
        // saved there: the header keeps today's date with today's balance, not that of the shown month's day
        record(ctx, exdate, 1, "40", 1, 2, "dinner");
        shadowOf(home).receiveResult(add.intent, Activity.RESULT_OK, null);
        AppDriver.idle();
        assertTrue(page.dateText.getText().toString().startsWith(today));
        // The header stays on today at +NT$380; the 40 dinner on next month's date does not count
        // toward it.
        assertEquals("結餘：+NT$380", page.moneyText.getText().toString());

        // Swiping back returns to page 0, and the activity must not be finishing.
        swipe(home, false);
        assertEquals(0, home.pager.getCurrentItem());
        assertFalse(home.isFinishing());
    }
}
