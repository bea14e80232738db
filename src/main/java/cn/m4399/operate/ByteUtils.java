package cn.m4399.operate;

import android.util.Base64;

/**
 * Base64 with Android's flags, under the name the text codecs call.
 */
public final class ByteUtils {

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String input, int flags) {
        return Base64.decode(input, flags);
    }
}
