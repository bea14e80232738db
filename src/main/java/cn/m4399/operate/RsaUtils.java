/*
 * Encrypts a string's UTF-8 bytes with an RSA public key using PKCS#1 v1.5 padding in ECB mode.
 * The key is given as text that Base64Utils.decode turns into X.509 key bytes. The method returns
 * all ciphertext blocks joined, or null when any step throws.
 */
package cn.m4399.operate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtils {

    public static byte[] rsaEncrypt(String content, String pubKey) {
        ByteArrayOutputStream bos = null;
        try {
            byte[] keyBytes;
            keyBytes = Base64Utils.decode(pubKey);

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] data = content.getBytes("UTF-8");

            int blockSize = cipher.getBlockSize();

            bos = new ByteArrayOutputStream();
            // The input is cut into chunks of at most getBlockSize() bytes, each encrypted by its
            // own doFinal and appended in order. For example, 250 bytes with a block size of 100
            // go out as chunks of 100, 100 and 50.
            for (int i = 0; i < data.length; i += blockSize) {
                int inputLen = data.length - i;
                inputLen = inputLen >= blockSize ? blockSize : inputLen;

                byte[] cadata = cipher.doFinal(data, i, inputLen);

                bos.write(cadata);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
