/*
 * Reads and writes single string and boolean values in named private preference files, opening the
 * file by name on each call.
 */
package com.biz.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    public static void set(Context context, String file, String key, String value) {
        // apply returns before the value reaches disk, but reads in the same process see it at
        // once.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void setBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        // Returns defValue when the key is absent.
        return prefs(context, file).getBoolean(key, defValue);
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
