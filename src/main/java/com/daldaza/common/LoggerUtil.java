/*
 * Forwards debug, info and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.daldaza.common;

import android.util.Log;

/**
 * Static shorthands for android.util.Log.
 */
public class LoggerUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
