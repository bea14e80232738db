/*
 * Converts to and from the text form produced by Base64Codec. encodeBytes first turns raw bytes
 * into unwrapped Base64 text with NO_WRAP, then hands that text to Base64Codec.encode.
 */
package cn.m4399.operate;

import android.util.Base64;

public class CodecHelper {

    public String encodeBytes(byte[] bytes) {

        return Base64Codec.encode(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    public String encodeString(String string) {
        return Base64Codec.encode(string);
    }

    public String decodeString(String base64str) {
        return Base64Codec.decode(base64str);
    }

}
