/*
 * Installs itself as the process-wide default uncaught-exception handler. For a throwable whose
 * stack trace mentions one of the SDK's packages, it writes a report file in the app's own files:
 * a header of device, app and user fields followed by the trace. It then passes the crash to
 * whichever handler was installed before, which still runs after the save. Nothing happens until
 * register is called.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Writes SDK-related crash traces to a file, then hands the crash on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The path is built once, when the class loads, from the app's private files directory.
     */
    public static final String LOG_DIR = SdkContext.getInstance().getContext().getFilesDir().getPath() + "/acme_sdk/log";

    @SuppressLint("StaticFieldLeak")
    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * Captured on the first register call and called after every save.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The file name carries the millisecond time, so errorTime 12345 gives a name ending in
     * -crash-12345.txt. A trace longer than 64 MiB characters (67108864) is cut to that length,
     * and any failure while writing is logged instead of thrown, so delegation still happens.
     */
    private void saveCrashLog(Throwable ex) {
        String crashMsg = stackTraceToString(ex);
        long errorTime = System.currentTimeMillis();
        File crashFile = isSdkException(crashMsg) ? createLogFile("AcmeOperateSDK-crash-" + errorTime + ".txt") : null;

        // 不包含 SDK 相关代码的异常无需保存
        if (isSdkException(crashMsg) && crashFile != null) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(crashFile);
                if (crashMsg.length() > 1024 * 1024 * 64) {
                    fileWriter.write(buildDeviceInfo(errorTime) + crashMsg.substring(0, 1024 * 1024 * 64));
                } else {
                    fileWriter.write(buildDeviceInfo(errorTime) + crashMsg);
                }
            } catch (Exception e) {
                Logger.error("save exception error...");
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        Logger.error("save exception error...");
                    }
                }
            }
        }
    }

    /**
     * A null throwable gives null, which isSdkException treats as not an SDK crash; the 8 KB
     * buffer only sets the starting size and grows as needed.
     */
    private String stackTraceToString(Throwable ex) {
        String ret = null;

        if (ex == null) {
            return ret;
        }

        ByteArrayOutputStream array = new ByteArrayOutputStream(8192);

        try {
            ex.printStackTrace(new PrintStream(array));
        } finally {
            try {
                array.close();
            } catch (final IOException e) {
                Logger.error("extract exception error...");
            }
        }
        ret = array.toString();

        return ret;
    }

    /**
     * A plain substring test over the whole trace, so a crash in app code counts when any frame
     * passes through the SDK packages.
     */
    private boolean isSdkException(String stackTrace) {
        return !TextUtils.isEmpty(stackTrace) && (stackTrace.contains("cn.m4399.common")
                || stackTrace.contains("cn.m4399.recharge")
                || stackTrace.contains("cn.m4399.operate"));
    }


    /**
     * Writes one key=value line per field and ends with the error_msg key, so the trace written
     * right after it becomes that value; if SdkContext throws while fields are gathered,
     * saveCrashLog's catch logs it and nothing is written.
     */
    private String buildDeviceInfo(long errorTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("device_id=").append(SdkContext.getInstance().getDeviceInfo().getDeviceId()).append("\n")
            .append("device_model=").append(SdkContext.getInstance().getDeviceInfo().getModel()).append("\n")
            .append("device_model_version=").append(SdkContext.getInstance().getDeviceInfo().getModelVersion()).append("\n")
            .append("device_plateform_type=").append(DeviceInfo.getOsName()).append("\n")
            .append("device_sim_imsi=").append(ClipboardUtils.getSubscriberId(SdkContext.getInstance().getContext())).append("\n")
            .append("device_network_type=").append(ClipboardUtils.getNetworkType(SdkContext.getInstance().getContext())).append("\n")
            .append("device_phone=").append(ClipboardUtils.getPhoneNumber(SdkContext.getInstance().getContext())).append("\n")
            .append("app_game_key=").append(SdkContext.getInstance().getGameInfo().getGameKey()).append("\n")
            .append("app_version=").append(SdkContext.getInstance().getGameInfo().getAppVersion()).append("\n")
            .append("app_pkg_name=").append(SdkContext.getInstance().getGameInfo().getPackageName()).append("\n")
            .append("sdk_version=").append(SdkContext.getInstance().getSdkVersion()).append("\n")
            .append("sdk_name=").append("Acme\u8fd0\u8425SDK").append("\n")
            .append("user_id=").append(SdkContext.getInstance().getUserInfo().getUid()).append("\n")
            .append("user_name=").append(SdkContext.getInstance().getUserInfo().getUsername()).append("\n")
            .append("user_state=").append(SdkContext.getInstance().getUserInfo().getState()).append("\n")
            .append("error_time=").append(errorTime).append("\n")
            .append("error_msg=");

        return sb.toString();
    }

    /**
     * Creates missing directories and returns null when they cannot be made or createNewFile
     * returns false. An IOException only prints its trace and still returns the File, and an
     * existing file is reused and overwritten by FileWriter.
     */
    private File createLogFile(String filename) {
        File logDir = new File(LOG_DIR);
        if (!logDir.isDirectory() && !logDir.mkdirs()) {
            return null;
        }

        File logFile = new File(logDir, filename);
        if (!logFile.exists()) {
            try {
                if (!logFile.createNewFile()) {
                    logFile = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logFile;
    }

    /**
     * defaultHandler is set only while null, so a repeated call cannot capture this object as its
     * own predecessor, which would make uncaughtException call itself without end.
     */
    public void register() {
        if (defaultHandler == null && Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        saveCrashLog(ex);

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        }
    }
}
