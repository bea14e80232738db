/*
 * Encrypts and decrypts with Triple DES in CBC mode with PKCS5 padding, using the string key's
 * bytes and a fixed IV. The byte methods do the cipher work. The text methods wrap them,
 * Base64-encoding the ciphertext and decoding it back. Each method catches and prints its
 * exceptions, and the byte methods then return null.
 */
package cn.m4399.operate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripleDesCipher {

    private static String transformation = "DESede/CBC/PKCS5Padding";

    public static byte[] encryptBytes(String keyStr, byte[] strToEncrypt) {
        byte[] encrypted = null;
        try {
            // The key bytes use the platform default charset. A key length the cipher rejects
            // makes init throw, so the method returns null.
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), "DESede");

            // Encryption and decryption must use the same IV for CBC to round-trip.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);

            Cipher cipher = Cipher.getInstance(transformation);

            cipher.init(Cipher.ENCRYPT_MODE, key, iv);

            encrypted = cipher.doFinal(strToEncrypt);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public static byte[] decryptBytes(String keyStr, byte[] strToDecrypt) {
        byte[] original = null;
        try {
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), "DESede");
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);

            Cipher cipher = Cipher.getInstance(transformation);

            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            original = cipher.doFinal(strToDecrypt);

            return original;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return original;
    }

    public static String encryptText(String keyStr, String strToEncrypt) {
        String encrypted = null;
        try {
            // Plain-text bytes use the default charset, matching the String built in decryptText.
            byte[] bytes = encryptBytes(keyStr, strToEncrypt.getBytes());
            encrypted = Base64Utils.encode(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public static String decryptText(String keyStr, String textToDecrypt) {
        String original = null;
        try {
            byte[] strToDecrypt = Base64Utils.decode(textToDecrypt);
            byte[] decrypted = decryptBytes(keyStr, strToDecrypt);
            // A null from decryptBytes makes this constructor throw. That exception is caught, so
            // decryptText also returns null.
            original = new String(decrypted);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return original;
    }
}
