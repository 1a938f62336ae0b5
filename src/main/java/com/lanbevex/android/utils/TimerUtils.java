/*
 * Compares Calendar values with the current clock and converts between Calendar, Date and text in
 * the patterns "yyyy-MM-dd HH:mm" and "yyyy-MM-dd". Parsing and formatting share two static
 * formatters.
 */
package com.lanbevex.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimerUtils {

    private static SimpleDateFormat formatyMdHm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat formatyMd = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns true only when the given calendar is strictly earlier than the current instant, so
     * an equal instant gives false.
     */
    public static boolean isAfterNow(Calendar calendar){
        Calendar now = Calendar.getInstance();
        if (now.after(calendar))
            return true;
        return  false;
    }

    /**
     * A later year gives false. Otherwise only the day-of-year fields are compared: with today as
     * day 100, day 99 gives true and day 100 gives false.
     */
    public static boolean isAfterToday(Calendar calendar){
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int calendarYear = calendar.get(Calendar.YEAR);
        if (calendarYear > year)
            return false;

        int day = now.get(Calendar.DAY_OF_YEAR);
        int calendarDay = calendar.get(Calendar.DAY_OF_YEAR);
        if(calendarDay < day)
            return true;
        return false;
    }

    /**
     * True when the calendar falls after now plus three calendar months, as added by Calendar.add.
     */
    public static boolean isLongerThreeMonth(Calendar calendar){
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MONTH,3);
        if(calendar.after(now))
            return true;
        return false;
    }

    /**
     * On text that does not match "yyyy-MM-dd HH:mm", prints the stack trace and returns null, so
     * callers must check for null.
     */
    public static Calendar parseFromString(String dateAndTime){
        Date date = null;
        try {
            date = formatyMdHm.parse(dateAndTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toDateAndTimeString(Date date){
        return formatyMdHm.format(date);
    }

    public static String toDateString(Date date){
        return formatyMd.format(date);
    }


}
