package cn.m4399.operate;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Text to Base64 text and back (UTF-8, no line breaks).
 */
public final class Base64Codec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.NO_WRAP), UTF8);
    }
}
