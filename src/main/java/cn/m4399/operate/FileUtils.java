package cn.m4399.operate;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * The file helpers of com.arcsoft.hpay100.utils.FileUtils in the File-based forms the update code
 * calls.
 */
public class FileUtils extends com.arcsoft.hpay100.utils.FileUtils {

    public static void write(File file, String text) {
        writeStreamToFile(new ByteArrayInputStream(text.getBytes()), file.getPath());
    }

    public static void chmod(File file, String permission) {
        chmod(permission, file.getPath());
    }
}
