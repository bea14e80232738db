/*
 * Sends anti-module messages to Logger, at info level when debugging is on and at verbose level
 * otherwise. In debug mode it also appends each non-empty message, with a timestamp, to
 * AntiLog.txt under the app's external files directory. The static initializer fixes the file
 * path, the debug flag, the thread pool and the date format once, at class load, so config changes
 * made later are never seen. File writes run on the pool and never on the caller's thread.
 */
package cn.m4399.operate.control.anti;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SdkContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logging for the anti module; in debug mode lines are also appended to a file.
 */
class AntiLog {
    private static final String logFile;
    private static final boolean debugEnabled;
    private static final SimpleDateFormat dateFormat;

    private static final ExecutorService executor;

    static {
        final Context context = SdkContext.getInstance().getContext();
        // Null when no context is available at class load, and that keeps file logging off for the
        // life of the class.
        logFile = null == context ? null : context.getExternalFilesDir("") + File.separator + "AntiLog.txt";

        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        debugEnabled = null != logFile && null != config && config.isDebugEnabled();

        // Init executor.
        executor = debugEnabled ? Executors.newFixedThreadPool(3) : null;

        // For date format string.
        dateFormat = debugEnabled ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA) : null;
    }

    static void log(final String message, Object... args) {
        // Catching Throwable keeps any logging failure, such as a rejected task, from reaching the
        // caller.
        try {
            if (debugEnabled) {
                Logger.info(message, args);
            } else {
                Logger.verbose(message, args);
            }
            if (!debugEnabled) {
                return;
            }
            if (TextUtils.isEmpty(message)) {
                return;
            }
            // Formatting is deferred to the pool task, so argument objects are read when the task
            // runs, not when log was called.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    writeLine(message, args);
                }
            });
        } catch (Throwable ignore) {
            // Ignore
        }
    }

    private static void writeLine(String message, Object... args) {
        OutputStreamWriter writer = null;
        try {
            if (null != args) {
                // Varargs normally passes an empty array rather than null, so the message almost
                // always goes through String.format; if format throws, the line is dropped by the
                // catch below.
                message = String.format(message, args);
            }
            // Opens in append mode and writes one line per call as timestamp, " : ", message,
            // using the platform default charset.
            writer = new OutputStreamWriter(new FileOutputStream(logFile, true));
            String time;
            synchronized (dateFormat) {
                time = dateFormat.format(new Date());
            }
            writer.write(time);
            writer.write(" : ");
            writer.write(message);
            writer.write("\n");
            writer.flush();
        } catch (Throwable ignore) {
            // Ignore
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (Throwable ignore) {
                    // Ignore
                }
            }
        }
    }
};
