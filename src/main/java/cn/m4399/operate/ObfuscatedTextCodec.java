/*
 * Converts text with Base64Codec.transform. decodeText then also Base64-decodes the transformed
 * text into a string.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Base64;

public class ObfuscatedTextCodec {

    public String encodeText(String text) {
        return Base64Codec.transform(text);
    }

    public String decodeText(String textToDecrypt) {
        String encryptPwd = null;
        textToDecrypt = Base64Codec.transform(textToDecrypt);
        // Empty transformed text or invalid Base64 returns null.
        if (!TextUtils.isEmpty(textToDecrypt)) {
            try {
                byte[] strToDecrypt = Base64.decode(textToDecrypt, Base64.DEFAULT);
                // Uses the platform default charset.
                encryptPwd = new String(strToDecrypt);
            } catch (IllegalArgumentException e) {
            }
        }
        return encryptPwd;
    }
}
