/*
 * Stand-in for the log helper of the ArcSoft HPay library (not available): tagged messages to
 * logcat.
 */
package com.arcsoft.hpay100.utils;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
