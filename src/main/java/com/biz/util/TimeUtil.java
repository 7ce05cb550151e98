package com.biz.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Rewrites time from one pattern to another; text that does not match fromPattern is returned
     * unchanged.
     */
    public static String format(String time, String fromPattern, String toPattern) {
        try {
            return format(new SimpleDateFormat(fromPattern, Locale.CHINA).parse(time).getTime(), toPattern);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }

    /**
     * Milliseconds of the parsed time, or 0 when the text does not match the pattern.
     */
    public static long parse(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }
}
