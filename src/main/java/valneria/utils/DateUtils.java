package valneria.utils;

import android.content.Context;

import com.lib.valneria.main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the database keeps them ("yyyy/MM/dd") and the report periods of the app.
 * <p>
 * Period getters take a type: 1 gives the period's title, 2 its first day, 3 its last day (0, or
 * any other type, gives the first day). An offset moves the period by whole periods from the one
 * holding today. Weeks start on Sunday, or on Monday with main.startMonday (keyStartMonday).
 * Months start on day main.monthStart (keyMonthStart; 0 or 1 is the 1st): with 25 a month runs
 * from the 25th to the 24th of the next month, and a month too short for that day starts on its
 * last day. Years start on that day of January.
 */
public class DateUtils {
    public static final String DATE_PATTERN = "yyyy/MM/dd";
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_START = 2;
    public static final int TYPE_END = 3;

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    //region Formatting and parsing

    /**
     * Now as text: mode 0 "yyyy/MM/dd" (a record's date), 1 "yyyy/MM/dd HH:mm:ss" (its creation
     * time), 2 "yyyyMMddHHmmss" (backup and export file names).
     */
    public static String getDateString(int mode) {
        String pattern;
        switch (mode) {
            case 1:
                pattern = "yyyy/MM/dd HH:mm:ss";
                break;
            case 2:
                pattern = "yyyyMMddHHmmss";
                break;
            default:
                pattern = DATE_PATTERN;
                break;
        }
        return formatDate(new Date(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String formatDate(Date date) {
        return formatDate(date, DATE_PATTERN);
    }

    /** A "yyyy/MM/dd" date, or null when the text is not one. */
    public static Date parseDate(String date) {
        return parseDate(date, DATE_PATTERN);
    }

    public static Date parseDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date addDays(String date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addWeeks(String date, int weeks) {
        return add(date, Calendar.DAY_OF_MONTH, weeks * 7);
    }

    public static Date addMonths(String date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYears(String date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    private static Date add(String date, int field, int amount) {
        Date d = parseDate(date);
        if (d == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(field, amount);
        return cal.getTime();
    }

    /** Calendar days from the day of then to the day of now (negative when then is later), whatever the hours. */
    public static int daysBetween(long now, long then) {
        TimeZone tz = TimeZone.getDefault();
        return (int) (Math.floorDiv(now + tz.getOffset(now), DAY_MS) - Math.floorDiv(then + tz.getOffset(then), DAY_MS));
    }

    public static Long secondsBetween(long now, long then) {
        return (now - then) / 1000L;
    }

    public static int getLastDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The short weekday name of a "yyyy/MM/dd" date in the app's language, e.g. "週一". */
    public static String getWeekday(Context context, String date) {
        Date d = parseDate(date);
        if (d == null) {
            return "";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return new SimpleDateFormat("EEE", locale).format(d);
    }

    /** The name of the month period offset months from the current one, e.g. "3月". */
    public static String getMonthName(int offset) {
        Calendar start = monthStart(today(), offset);
        return new SimpleDateFormat("MMM", Locale.getDefault()).format(start.getTime());
    }

    //endregion

    //region Periods

    public static String getDayDate(int type) {
        return getDayDate(type, 0);
    }

    /** Today moved by offset days; every type gives that one day. */
    public static String getDayDate(int type, int offset) {
        Calendar day = today();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return formatDate(day.getTime());
    }

    public static String getWeekDate(int type) {
        return getWeekDate(type, 0);
    }

    /** The first day of the week: Monday with main.startMonday (keyStartMonday), else Sunday. */
    public static int firstDayOfWeek() {
        return main.startMonday ? Calendar.MONDAY : Calendar.SUNDAY;
    }

    public static String getWeekDate(int type, int offset) {
        Calendar start = today();
        int back = (start.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek() + 7) % 7;
        start.add(Calendar.DAY_OF_MONTH, offset * 7 - back);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 6);
        if (type == TYPE_TITLE) {
            return formatDate(start.getTime(), "MM/dd") + "~" + formatDate(end.getTime(), "MM/dd");
        }
        return formatDate((type == TYPE_END ? end : start).getTime());
    }

    public static String getMonthDate(Context context, int type) {
        return getMonthDate(context, type, 0);
    }

    public static String getMonthDate(Context context, int type, int offset) {
        return monthPeriod(monthStart(today(), offset), type);
    }

    /** Month period month (0 = January) of the current year moved by yearOffset years. */
    public static String getMonthDate(Context context, int month, int type, int yearOffset) {
        int year = Calendar.getInstance().get(Calendar.YEAR) + yearOffset;
        return monthPeriod(startOfMonth(year, month), type);
    }

    /** The month period holding a "yyyy/MM/dd" date, moved by months. */
    public static String shiftMonthDate(Context context, String date, int type, int months) {
        Calendar ref = Calendar.getInstance();
        ref.setTime(parseDate(date));
        return monthPeriod(monthStart(ref, months), type);
    }

    public static String getYearDate(int type) {
        return getYearDate(type, 0);
    }

    public static String getYearDate(int type, int offset) {
        Calendar ref = today();
        int year = ref.get(Calendar.YEAR);
        if (ref.before(startOfMonth(year, Calendar.JANUARY))) {
            year--;
        }
        year += offset;
        Calendar start = startOfMonth(year, Calendar.JANUARY);
        if (type == TYPE_TITLE) {
            return formatDate(start.getTime(), "yyyy");
        }
        if (type == TYPE_END) {
            Calendar end = startOfMonth(year + 1, Calendar.JANUARY);
            end.add(Calendar.DAY_OF_MONTH, -1);
            return formatDate(end.getTime());
        }
        return formatDate(start.getTime());
    }

    private static String monthPeriod(Calendar start, int type) {
        if (type == TYPE_TITLE) {
            return formatDate(start.getTime(), "yyyy/MM");
        }
        if (type == TYPE_END) {
            Calendar end = startOfMonth(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1);
            end.add(Calendar.DAY_OF_MONTH, -1);
            return formatDate(end.getTime());
        }
        return formatDate(start.getTime());
    }

    /** The first day of the month period holding ref, moved by offset months. */
    private static Calendar monthStart(Calendar ref, int offset) {
        int year = ref.get(Calendar.YEAR);
        int month = ref.get(Calendar.MONTH);
        if (ref.before(startOfMonth(year, month))) {
            month--;
        }
        return startOfMonth(year, month + offset);
    }

    /** The first day of the month period of a calendar month (months past 11 or below 0 roll over). */
    private static Calendar startOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        int day = Math.max(main.monthStart, 1);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return cal;
    }

    private static Calendar today() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    //endregion
}
