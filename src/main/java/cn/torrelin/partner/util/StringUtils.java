/*
 * Null-safe test for text beyond whitespace: "  " gives false.
 */
package cn.torrelin.partner.util;

public class StringUtils {
    public static boolean isNotBlank(CharSequence s) {
        return s != null && s.toString().trim().length() > 0;
    }
}
