package cn.m4399.operate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A des cipher
 */
public final class DesCipher {

    /**
     * @param mode  : Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @param value : if use encryption, the value is a plain text encoded by
     *              UTF-8, else, the value is a base64 encoded text.
     * @param key   : A 8 byte key
     * @return If encryption, return encrypted text with base64, else, return a
     * no-base64 encoded text; null on any error.
     */
    public static String crypt(int mode, final String value, final String key) {
        try {
            // Create a cipher with DES algorithm
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, skeySpec);

            byte[] inBytes = mode == Cipher.DECRYPT_MODE ? Base64Utils.decode(value) : value.getBytes("UTF-8");
            // Decode/encode
            byte[] outBytes = cipher.doFinal(inBytes);

            String out = mode == Cipher.DECRYPT_MODE ? new String(outBytes) : Base64Utils.encode(outBytes);
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
