package com.lormeza.ehelper.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Dates as the server sends them: "yyyy-MM-dd HH:mm:ss" (also accepted: without seconds, the
 * date alone, and the ISO form with 'T').
 */
public class DateUtil {

    /** The format of the server's times, and of the times this class writes. */
    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Longest pattern first. parse ignores trailing text, so "yyyy-MM-dd" would accept "2016-09-12
     * 14:30:00" and drop the time. Likewise ".0" after the seconds is ignored.
     */
    private static final String[] PARSE_FORMATS = {
            SERVER_FORMAT,
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd"
    };

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Parses a server time.
     *
     * @throws ParseException when no accepted format matches
     */
    public static Date stringToDate(String time) throws ParseException {
        if (time == null) {
            throw new ParseException("null time", 0);
        }
        // Surrounding spaces are trimmed; the final error still quotes the original text.
        String t = time.trim();
        for (String format : PARSE_FORMATS) {
            // A new instance each time because SimpleDateFormat is not thread-safe. Locale.US
            // keeps the digits ASCII on any device locale.
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            // Strict parsing: "2016-13-01" fails instead of rolling over into January 2017.
            sdf.setLenient(false);
            try {
                return sdf.parse(t);
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw new ParseException("Unparseable date: " + time, 0);
    }

    /** A date in the server format. */
    public static String dateToString(Date date) {
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(date);
    }

    /** The current time in the server format. */
    public static String getSystemTime() {
        return dateToString(new Date());
    }

    /** A server time reformatted with the pattern, or null when it cannot be parsed. */
    public static String convertToDateTime(String time, String pattern) {
        try {
            return convertToDateTime(stringToDate(time), pattern);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String convertToDateTime(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** 00:00:00.000 of the time's day. */
    public static Date getStartGregorianTime(String time) throws ParseException {
        // Parsing and this calendar both use the device's default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(stringToDate(time));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** 23:59:59.999 of the time's day. */
    public static Date getEndGregorianTime(String time) throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(stringToDate(time));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }

    /** True when time a is later than time b; false when either cannot be parsed. */
    public static boolean compareTime(String a, String b) {
        try {
            // Equal times are not "later", so this returns false.
            return stringToDate(a).after(stringToDate(b));
        } catch (ParseException e) {
            return false;
        }
    }

    /** True when the finish time is after the deadline. */
    public static boolean isExpired(String finishTime, String deadline) {
        // Finishing exactly at the deadline, or an unparseable time, counts as not expired.
        return compareTime(finishTime, deadline);
    }

    /** A calendar field as text; the month counts from 1. */
    public static String get(Calendar cal, int field) {
        int value = cal.get(field);
        // Calendar.MONTH counts from 0: September is 8 and is returned as "9".
        if (field == Calendar.MONTH) {
            value += 1;
        }
        return String.valueOf(value);
    }

    public static String get(Date date, int field) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return get(cal, field);
    }

    /**
     * The parts of a server time for the homework list: "year" (e.g. "2016"), "month" (two
     * digits, e.g. "09"), "week" (e.g. "周一") and "day" (e.g. "09/12 14:30"). Empty map when the
     * time cannot be parsed.
     */
    public static HashMap<String, String> dateToMap(String time) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            Date date = stringToDate(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            map.put("year", get(cal, Calendar.YEAR));
            // Two digits here ("09"), unlike get(cal, Calendar.MONTH), which gives "9".
            map.put("month", convertToDateTime(date, "MM"));
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so index 0 is 周日.
            map.put("week", WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            map.put("day", convertToDateTime(date, "MM/dd HH:mm"));
        } catch (ParseException e) {
            // The map is left empty on failure, so callers must allow for missing keys.
            e.printStackTrace();
        }
        return map;
    }
}
