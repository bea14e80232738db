package cn.m4399.operate;

import android.util.Log;

/**
 * Reports an error caught in a background task to the log.
 */
public class ErrorReporter {

    public static void report(Throwable error) {
        Logger.error("%s", Log.getStackTraceString(error));
    }
}
