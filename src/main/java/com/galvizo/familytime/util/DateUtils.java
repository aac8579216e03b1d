package com.galvizo.familytime.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing in the device's time zone. Parsing failures are logged and give 0
 * (or "" for the methods returning text) rather than throwing.
 */
public class DateUtils {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_MINUTE = "yyyy-MM-dd HH:mm";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return formatDate(DATE, System.currentTimeMillis());
    }

    /**
     * Millis of the day's start for a text beginning with "yyyy-MM-dd"; anything after the date is
     * ignored.
     */
    public static long parseDate(String date) {
        return parse(DATE, date);
    }

    /**
     * Millis of a "yyyy-MM-dd HH:mm:ss" time.
     */
    public static long parseDateTime(String dateTime) {
        return parse(DATE_TIME, dateTime);
    }

    /**
     * millis as "yyyy-MM-dd HH:mm".
     */
    public static String formatTimestamp(long millis) {
        return formatDate(DATE_MINUTE, millis);
    }

    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd" as "M月d日", e.g. "2019-03-08" gives "3月8日".
     */
    public static String formatMonthDay(String date) {
        Date parsed = parseOrNull(DATE, date);
        if (parsed == null) {
            return "";
        }
        return formatDate("M月d日", parsed.getTime());
    }

    /**
     * A "yyyy-MM-dd HH:mm" time moved forward by the given minutes, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatWithMinuteOffset(String dateTime, float minutes) {
        Date parsed = parseOrNull(DATE_MINUTE, dateTime);
        if (parsed == null) {
            return "";
        }
        return formatDate(DATE_TIME, parsed.getTime() + Math.round(minutes * 60 * 1000));
    }

    /**
     * Whole months from a "yyyy-MM-dd" birthday to today; a month counts once its day is reached.
     */
    public static int getAgeInMonths(String birthday) {
        Date parsed = parseOrNull(DATE, birthday);
        if (parsed == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(parsed);
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return months;
    }

    /**
     * Calendar days from start to end, negative when end is earlier. Rounded, so a daylight
     * saving change between them does not lose a day.
     */
    public static int daysBetween(Date start, Date end) {
        return (int) Math.round((end.getTime() - start.getTime()) / (double) DAY_MILLIS);
    }

    public static int getYear(String date) {
        return field(date, Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getMonth(String date) {
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(String date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    private static int field(String date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(parse(DATE, date));
        return calendar.get(field);
    }

    private static long parse(String pattern, String text) {
        Date parsed = parseOrNull(pattern, text);
        return parsed == null ? 0 : parsed.getTime();
    }

    /**
     * The leading part of text read with pattern, or null when it does not match.
     */
    private static Date parseOrNull(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
