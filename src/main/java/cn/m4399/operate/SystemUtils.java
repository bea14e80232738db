package cn.m4399.operate;

import android.content.Context;

/**
 * Checks on the apps of the device.
 */
public class SystemUtils {
    public static boolean isQqInstalled(Context context) {
        return ClipboardUtils.isQqInstalled(context);
    }
}
