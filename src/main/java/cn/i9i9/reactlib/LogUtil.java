package cn.i9i9.reactlib;

import android.util.Log;

/**
 * Debug log of the React Native layer; silent unless DEBUG.
 */
public class LogUtil {
    public static boolean DEBUG = false;

    public static void print(String msg) {
        if (DEBUG) Log.d("reactlib", String.valueOf(msg));
    }
}
