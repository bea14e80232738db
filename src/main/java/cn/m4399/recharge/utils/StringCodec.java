package cn.m4399.recharge.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Reversible encoding of the keys and values that the SDK's stores write (KeyValueStore,
 * PrefStore): UTF-8 text as Base64 without line breaks; null stays null.
 */
public class StringCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
