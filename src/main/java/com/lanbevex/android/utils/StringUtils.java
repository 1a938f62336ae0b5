/*
 * Static string helpers: Gson serialization, number parsing, distance and pace formatting,
 * null-like checks, pattern checks, joining, timestamp-based ids and stack trace text. isEmpty is
 * the shared notion of a blank value, used by isMobileNO and the ArrayList join. Distances are
 * taken in metres and durations in seconds.
 */
package com.lanbevex.android.utils;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static String beanToJson(Object obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        // Also prints the JSON to standard output.
        System.out.println(json);
        return json;
    }


    /**
     * Drops the fraction by cutting at the first dot: "12.9" gives 12 and "-3.5" gives -3; ".5"
     * leaves an empty string and throws NumberFormatException.
     */
    public static int convertStringToInt(String val) {
        int result = 0;
        if (val.contains(".")) {
            result = Integer.parseInt(val.substring(0, val.indexOf(".")));
        } else {
            result = Integer.parseInt(val);
        }
        return result;
    }

    public static String formatMile(double distance) {
        if (distance <= 0) {
            return "0";
        } else {
            // Example: 1234.5 metres becomes "1.23" kilometres; non-positive input returns "0"
            // before formatting.
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            String s = df.format(distance / 1000);//返回的是String类型
            return s;
        }

    }

    public static String formatMileToInt(double distance) {
        if (distance <= 0) {
            return "0";
        } else {
            // The cast applies before dividing, so 1999.9 becomes 1999, then integer division
            // gives 1.
            return (int)distance / 1000 + "";
        }

    }

    /**
     * Returns pace in seconds per kilometre as minutes and seconds. Example: "5000" metres and
     * "1530" seconds give 306 s/km, formatted as 5'6"; zero distance gives 0'0".
     */
    public static String getSpeed(String distance, String duration) {
        double s = Double.parseDouble(distance) / 1000;
        double t = Double.parseDouble(duration);
        double speed = 0;
        if (s != 0) {
            speed = t / s;
        }

        String strSpeed = "";
        int h = (int) (speed / 3600);
        // The hour prefix appears only when the pace is at least 3600 seconds per kilometre.
        if (h > 0) {
            strSpeed += Integer.toString(h) + "h";
        }
        strSpeed += (int) ((speed % 3600) / 60) + "'" + (int) (speed % 60) + "\"";
        return strSpeed;
    }

    /**
     * 获取异常详细信息
     */
    public static String getStackMsg(Exception e) {

        StringBuffer sb = new StringBuffer();
        StackTraceElement[] stackArray = e.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element.toString() + "\n");
        }
        return sb.toString();
    }

    public static boolean isEmpty(String value) {
        // Whitespace-only text and the literal words "null" and "NULL" also count as empty.
        if (value == null
                || value.trim().length() == 0
                || value.equals("null")
                || value.equals("NULL"))
            return true;
        return false;
    }

    public static boolean isMobileNO(String mobiles) {
        if (StringUtils.isEmpty(mobiles))
            return false;
        // Accepts exactly 11 digits starting with 1, with no separators or country code.
        String REGEX_MOBILE = "[1]\\d{10}";
        return mobiles.matches(REGEX_MOBILE);
    }

    public static boolean isNumeric(String str) {
        // "*" also matches the empty string, so "" counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Elements after the first are skipped when isEmpty holds, but the first is always kept:
     * ["a","","b"] with "," gives "a,b", while ["","b"] gives ",b".
     */
    public static String join(ArrayList<String> array, String split) {
        if (array == null) {
            return null;
        }
        if (array.size() == 0) {
            return "";
        }
        if (array.size() == 1) {
            return array.get(0).toString();
        }
        StringBuffer buf = new StringBuffer(256); // Java default is 16, probably too small
        buf.append(array.get(0));
        int i = 1;
        for (int cnt = array.size(); i < cnt; i++) {
            String strValue = array.get(i);
            if (!isEmpty(strValue)) {
                if (split != null)
                    buf.append(split);
                buf.append(strValue);
            }
        }
        return buf.toString();
    }

    /**
     * Builds a timestamp with pattern yyyyMMddHHmmssSSS followed by a random three-digit number
     * from 100 to 999; two calls in the same millisecond differ only if their random suffixes
     * differ.
     */
    public synchronized static String makeUUID() {
        Date now = new Date();
        StringBuffer sbTemp = new StringBuffer(DateUtils.converToString(now, "yyyyMMddHHmmssSSS"));
        Random rand = new Random();
        int rd = rand.nextInt(900) + 100;
        sbTemp.append(rd);
        return sbTemp.toString();
    }

    /**
     * Same output as the Exception overload, which Java picks for Exception arguments; this one
     * covers other Throwables.
     */
    public static String getStackMsg(Throwable e) {
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] stackArray = e.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element.toString() + "\n");
        }
        return sb.toString();
    }

    /**
     * Unlike the ArrayList version, no element is skipped: a null element is appended as "null",
     * and a null split concatenates with no separator.
     */
    public static String join(String[] array, String split) {
        if (array == null) {
            return null;
        }
        if (array.length == 0) {
            return "";
        }
        if (array.length == 1) {
            return array[0];
        }
        StringBuffer buf = new StringBuffer(256); // Java default is 16, probably too small
        buf.append(array[0]);
        int i = 1;
        for (int cnt = array.length; i < cnt; i++) {
            String strValue = array[i];
            if (split != null)
                buf.append(split);
            buf.append(strValue);
        }
        return buf.toString();
    }
}
