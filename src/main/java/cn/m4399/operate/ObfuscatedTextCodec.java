package cn.m4399.operate;

import android.util.Base64;

public class ObfuscatedTextCodec {

    public String encodeText(String text) {
        return Base64Codec.transform(text);
    }

    public String decodeText(String textToDecrypt) {
        String encryptPwd = null;
        textToDecrypt = Base64Codec.transform(textToDecrypt);
        if (!TextUtil.isEmpty(textToDecrypt)) {
            try {
                byte[] strToDecrypt = ByteUtils.decode(textToDecrypt, Base64.DEFAULT);
                encryptPwd = new String(strToDecrypt);
            } catch (IllegalArgumentException e) {
            }
        }
        return encryptPwd;
    }
}
