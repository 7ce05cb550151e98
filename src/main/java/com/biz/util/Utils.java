/*
 * Converts dp to pixels, checks network connectivity and parses whole numbers, falling back to 0.
 */
package com.biz.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 1dp at density 1.5 is 1.5 + 0.5 = 2.0,
        // which gives 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The number in the trimmed text, or 0 when it is null or not a whole number.
     */
    public static long getLong(String text) {
        try {
            // trim lets " 42 " parse as 42. Input such as "4.2", or a value beyond long range,
            // gives 0.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0L;
        }
    }
}
