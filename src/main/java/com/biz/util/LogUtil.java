/*
 * Logs any object's text, or "null" for null, at debug level under one fixed tag.
 */
package com.biz.util;

import android.util.Log;

public class LogUtil {

    public static void print(Object o) {
        Log.d("LOG:", String.valueOf(o));
    }
}
