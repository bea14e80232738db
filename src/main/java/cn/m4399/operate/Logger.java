package cn.m4399.operate;

import android.util.Log;

/**
 * Logcat output of the SDK. A message with arguments is a format string; a Throwable given as the
 * last argument is logged with its stack trace.
 */
public class Logger {
    private static final String TAG = "OperateSDK";
    /** False: debug and verbose lines are left out (ClipboardUtils.initLogger, from the game's debuggable flag). */
    static boolean debuggable = true;

    public static void verbose(String msg, Object... args) {
        print(Log.VERBOSE, msg, args);
    }

    public static void debug(String msg, Object... args) {
        print(Log.DEBUG, msg, args);
    }

    public static void info(String msg, Object... args) {
        print(Log.INFO, msg, args);
    }

    public static void warn(String msg, Object... args) {
        print(Log.WARN, msg, args);
    }

    public static void error(String msg, Object... args) {
        print(Log.ERROR, msg, args);
    }

    public static void log(String msg, Object... args) {
        print(Log.DEBUG, msg, args);
    }

    public static void d(String msg, Object... args) {
        debug(msg, args);
    }

    public static void i(String msg, Object... args) {
        info(msg, args);
    }

    public static void e(String msg, Object... args) {
        error(msg, args);
    }

    public static void printf(String msg, Object... args) {
        debug(msg, args);
    }

    public static void debugFormat(String msg, Object... args) {
        debug(msg, args);
    }

    public static void warnFormat(String msg, Object... args) {
        warn(msg, args);
    }

    public static void logFormat(String msg, Object... args) {
        log(msg, args);
    }

    public static void logf(String msg, Object... args) {
        log(msg, args);
    }

    private static void print(int priority, String msg, Object... args) {
        if (!debuggable && priority < Log.INFO) {
            return;
        }
        String text = String.valueOf(msg);
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (RuntimeException e) {
                // Not a format string: keep the message as it is.
            }
            if (args[args.length - 1] instanceof Throwable) {
                text += '\n' + Log.getStackTraceString((Throwable) args[args.length - 1]);
            }
        }
        Log.println(priority, TAG, text);
    }
}
