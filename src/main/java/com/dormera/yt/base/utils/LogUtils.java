/*
 * Thin wrappers that pass a tag and message straight to Android Log at debug, info or error level.
 */
package com.dormera.yt.base.utils;

import android.util.Log;

public class LogUtils {
    public static void debug(String tag, String info) {
        Log.d(tag, info);
    }
    public static void info(String tag, String info) {
        Log.i(tag, info);
    }
    public static void error(String tag, String info) {
        Log.e(tag, info);
    }
}
