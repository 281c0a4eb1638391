/*
 * Checks DateUtils period boundaries against two static settings, main.monthStart and
 * main.startMonday. The tests set these directly, and tearDown puts them back to 0 and false.
 * Period dates are "yyyy/MM/dd" strings read back with DateUtils.parseDate. In the calls shown,
 * mode 2 gives the first day of a period, mode 3 its last, and mode 1 a year/month label; an extra
 * argument shifts by whole periods. daysBetween is checked to count calendar days rather than
 * elapsed hours.
 */
package valneria.utils;

import com.lib.valneria.main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The report periods: day, week (week start), month and year (month start).
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @After
    public void tearDown() {
        // Both are static fields shared by every test in the JVM, so a value left here would shift
        // other tests' periods.
        main.monthStart = 0;
        main.startMonday = false;
    }

    private static Date date(String text) {
        return DateUtils.parseDate(text);
    }

    @Test
    public void monthFollowsTheMonthStartSetting() {
        main.monthStart = 0;
        // With monthStart 0, months are calendar months: mode 2 gives the 1st and mode 3 the last
        // day.
        assertEquals("2024/03/01", DateUtils.shiftMonthDate(null, "2024/03/10", 2, 0));
        assertEquals("2024/03/31", DateUtils.shiftMonthDate(null, "2024/03/10", 3, 0));

        main.monthStart = 25;
        // The 10th still belongs to the month that began on the 25th before it.
        assertEquals("2024/02/25", DateUtils.shiftMonthDate(null, "2024/03/10", 2, 0));
        assertEquals("2024/03/24", DateUtils.shiftMonthDate(null, "2024/03/10", 3, 0));
        assertEquals("2024/03/25", DateUtils.shiftMonthDate(null, "2024/03/25", 2, 0));
        // Offset -1 moves back one period, from the 2024/02/25–2024/03/24 month to the one that
        // starts on 2024/01/25.
        assertEquals("2024/01/25", DateUtils.shiftMonthDate(null, "2024/03/10", 2, -1));
        // The label names the month in which the period begins, so the 10th of March is labelled
        // "2024/02".
        assertEquals("2024/02", DateUtils.shiftMonthDate(null, "2024/03/10", 1, 0));

        // A month too short for the start day starts on its last day.
        main.monthStart = 31;
        // Year offset from the current year to 2028, a leap year: in 2025 it is 3. February then
        // starts on the 29th and ends on 03/30, the day before March's period starts on the 31st.
        int leapOffset = 2028 - Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("2028/02/29", DateUtils.getMonthDate(null, Calendar.FEBRUARY, 2, leapOffset));
        assertEquals("2028/03/30", DateUtils.getMonthDate(null, Calendar.FEBRUARY, 3, leapOffset));
    }

    @Test
    public void currentPeriodsHoldToday() {
        Date today = date(DateUtils.getDayDate(0));
        assertEquals(DateUtils.getDateString(0), DateUtils.getDayDate(0));
        // getDayDate(2, 1) must equal today plus one day, formatted the same way.
        assertEquals(DateUtils.formatDate(DateUtils.addDays(DateUtils.getDayDate(0), 1)), DateUtils.getDayDate(2, 1));

        // For both week starts, the week begins on the chosen weekday, ends 6 days later, contains
        // today, and the next week starts 7 days after this one.
        for (boolean monday : new boolean[]{false, true}) {
            main.startMonday = monday;
            Date start = date(DateUtils.getWeekDate(2));
            Calendar cal = Calendar.getInstance();
            cal.setTime(start);
            assertEquals(monday ? Calendar.MONDAY : Calendar.SUNDAY, cal.get(Calendar.DAY_OF_WEEK));
            assertEquals(6, DateUtils.daysBetween(date(DateUtils.getWeekDate(3)).getTime(), start.getTime()));
            assertTrue(!today.before(start) && !today.after(date(DateUtils.getWeekDate(3))));
            assertEquals(7, DateUtils.daysBetween(date(DateUtils.getWeekDate(2, 1)).getTime(), start.getTime()));
        }

        for (int monthStart : new int[]{0, 28}) {
            main.monthStart = monthStart;
            Date monthFirst = date(DateUtils.getMonthDate(null, 2));
            Date monthLast = date(DateUtils.getMonthDate(null, 3));
            assertTrue(!today.before(monthFirst) && !today.after(monthLast));
            // The previous period's last day, from offset -1, is exactly one day before this
            // period's first day.
            assertEquals(1, DateUtils.daysBetween(monthFirst.getTime(), date(DateUtils.getMonthDate(null, 3, -1)).getTime()));

            Date yearFirst = date(DateUtils.getYearDate(2));
            Date yearLast = date(DateUtils.getYearDate(3));
            assertTrue(!today.before(yearFirst) && !today.after(yearLast));
            Calendar cal = Calendar.getInstance();
            cal.setTime(yearFirst);
            assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
            // The year starts in January on the month start day, or on the 1st when monthStart is
            // 0; Math.max covers both cases.
            assertEquals(Math.max(monthStart, 1), cal.get(Calendar.DAY_OF_MONTH));
            assertEquals(1, DateUtils.daysBetween(date(DateUtils.getYearDate(2, 1)).getTime(), yearLast.getTime()));
        }
    }

    @Test
    public void daysBetweenCountsCalendarDaysNotHours() {
        // daysBetween(later, earlier) counts calendar-day changes. 00:00 tomorrow against 14:00
        // today is 1 although only 10 hours apart; 23:00 against 01:00 on the same day is 0
        // although 22 hours apart; 01:00 today against 23:00 yesterday is 1.
        long today = date("2024/06/12").getTime();
        long hour = 60 * 60 * 1000L;
        // A daily entry due tomorrow is one day away at 14:00 today, not zero.
        assertEquals(1, DateUtils.daysBetween(today + 24 * hour, today + 14 * hour));
        assertEquals(0, DateUtils.daysBetween(today + 23 * hour, today + hour));
        assertEquals(1, DateUtils.daysBetween(today + hour, today - hour));
        assertEquals(-1, DateUtils.daysBetween(today + 14 * hour, today + 24 * hour));
    }
}
