package cn.torrelin.partner.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {
    /**
     * Epoch milliseconds of time in pattern, or 0 when it does not parse.
     */
    public static long parse(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
