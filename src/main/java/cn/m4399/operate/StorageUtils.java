package cn.m4399.operate;

import android.os.Environment;

/**
 * Whether external storage can be written.
 */
public final class StorageUtils {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
