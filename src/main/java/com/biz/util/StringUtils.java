/*
 * Tests text for blankness, treating null as blank.
 */
package com.biz.util;

public class StringUtils {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        // Stops at the first non-whitespace character. An empty string skips the loop and counts
        // as blank, as does text made only of spaces and tabs.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }
}
