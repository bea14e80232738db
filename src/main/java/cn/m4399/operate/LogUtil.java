package cn.m4399.operate;

/**
 * The one-key login library's log, written through the SDK's Logger.
 */
public class LogUtil {
    public static void debug(String format, Object... args) {
        Logger.debug(format, args);
    }

    public static void info(String format, Object... args) {
        Logger.info(format, args);
    }

    public static void warn(String format, Object... args) {
        Logger.warn(format, args);
    }

    public static void error(String format, Object... args) {
        Logger.error(format, args);
    }
}
