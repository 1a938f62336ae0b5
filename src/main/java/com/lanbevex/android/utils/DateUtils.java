/*
 * Converts between Date objects and the app's text times, and builds display labels from them:
 * week-day names, a today/yesterday/month label and an HH:mm:ss duration. Most methods parse with
 * converToDate and format with converToString. Text is therefore read and written in the device's
 * default locale and time zone.
 */
package com.lanbevex.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 * Times are kept as text in the form "yyyy-MM-dd HH:mm:ss" (DEFAULT_FORMAT). A new formatter is
 * made on each call because SimpleDateFormat is not safe to share between threads.
 */
public class DateUtils {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers the days from Sunday as
     * 1 to Saturday as 7.
     */
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getNow() {
        return converToString(new Date(), DEFAULT_FORMAT);
    }

    public static String converToString(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Parsing stops at the end of the pattern, so "2019-10-01 08:00:00" read with "yyyy-MM-dd"
     * gives that day. Text that does not start with the pattern throws.
     */
    public static Date converToDate(String date, String format) throws ParseException {
        return new SimpleDateFormat(format).parse(date);
    }

    /**
     * Reads a time in DEFAULT_FORMAT and writes it in the given format.
     */
    public static String converStringToString(String date, String format) throws ParseException {
        // For example, "2019-10-01 08:00:00" with the format "MM月" gives "10月".
        return converToString(converToDate(date, DEFAULT_FORMAT), format);
    }

    /**
     * True when the first time is strictly later than the second, both in DEFAULT_FORMAT.
     */
    public static boolean compareStringToString(String date1, String date2) throws ParseException {
        return compareStringToString(date1, date2, DEFAULT_FORMAT);
    }

    public static boolean compareStringToString(String date1, String date2, String format) throws ParseException {
        // Equal times give false. Text that does not parse throws instead of being compared.
        return converToDate(date1, format).getTime() > converToDate(date2, format).getTime();
    }

    /**
     * Seconds from the first date to the second; negative when the second is earlier.
     */
    public static long getDiffSeconds(Date start, Date end) {
        // Integer division cuts toward zero, so 1999 ms gives 1 and -1999 ms gives -1.
        return (end.getTime() - start.getTime()) / 1000;
    }

    /**
     * Calendar days from the first date to the second; only the "yyyy-MM-dd" part of each is
     * read, so a later time on the same day gives 0. Text that is not a date gives 0.
     */
    public static int getDiffDays(String start, String end) {
        try {
            // For example, a start of "2019-09-30 23:59:00" and an end of "2019-10-01 00:01:00"
            // give 1, although the two times are two minutes apart.
            long diff = converToDate(end, "yyyy-MM-dd").getTime() - converToDate(start, "yyyy-MM-dd").getTime();
            // Rounded, because a day across a daylight saving change is not 24 hours long.
            return (int) Math.round(diff / (24 * 3600 * 1000.0));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 星期几，如 "星期一"
     */
    public static String getWeekFromString(String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(converToDate(date, DEFAULT_FORMAT));
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * "今天" or "昨天" for a start time on those days, otherwise its month as "MM月". A time that
     * does not parse gives an empty string.
     */
    public static String getStartTimeMonth(String startTime) {
        try {
            // The month is formatted first so that a bad start time fails here. getDiffDays would
            // swallow the same parse error and return 0, which would wrongly give "今天".
            String month = converStringToString(startTime, "MM月");
            int days = getDiffDays(startTime, getNow());
            // The day count runs from the start to now, so a start time in the future gives a
            // negative number and falls through to the month.
            if (days == 0) {
                return "今天";
            } else if (days == 1) {
                return "昨天";
            }
            return month;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 用时，秒数转为 HH:mm:ss
     */
    public static String getFormatTime(String totalTimeSecond) {
        // Text that is not a number throws NumberFormatException here.
        return RunnerUtils.formatTime(Double.parseDouble(totalTimeSecond));
    }
}
