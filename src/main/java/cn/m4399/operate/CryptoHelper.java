/*
 * Encrypts and decrypts strings with AES under a password, producing and accepting uppercase hex.
 * encrypt first tries a PBE-derived key with a fresh 16-byte salt, 10 iterations and 128 bits, and
 * emits the salt followed by AES/CBC ciphertext under an IV of block-size zero bytes. If that
 * throws, it falls back to a key from a KeyGenerator seeded with the password and emits ciphertext
 * alone. decrypt tries the same two schemes in the same order and returns text only when
 * TextChecker accepts it, otherwise null.
 */
package cn.m4399.operate;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoHelper {

    private static String keySource = new String("");

    /**
     * Takes every fourth character starting at index 0, stopping before the last character. A
     * 9-character source gives indices 0 and 4, and an empty source gives an empty string.
     */
    public static String getKeyChars() {
        String d = new String();
        for (int i = 0; i < keySource.length() - 1; i += 4) {
            d += keySource.charAt(i);
        }
        return d;
    }

    /**
     * Returns null only if the fallback throws. content.getBytes uses the platform default
     * charset, so decrypt must run with the same charset to restore the text.
     */
    public static String encrypt(String password, String content) {
        String res = null;
        PBEKeySpec pbeKeySpec = null;

        try {
            pbeKeySpec = buildKeySpec(password);

            // 生成对称加密密钥步骤1
            byte[] bytes = content.getBytes();
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(""));
            SecretKey key = secretKeyFactory.generateSecret(pbeKeySpec);
            // The derived 128-bit key's raw bytes become an AES-128 key.
            byte[] keyBt = key.getEncoded();
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBt, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 转换格式
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec,
                    new IvParameterSpec(new byte[cipher.getBlockSize()])); // 初始化模式和密钥

            // 加密后数据
            byte[] result = pbeKeySpec.getSalt();
            // Sized for salt plus ciphertext. With 20 content bytes, PKCS5 padding gives 32 cipher
            // bytes, so the buffer is 16 + 32 = 48 bytes, or 96 hex characters.
            ByteBuffer buffer = ByteBuffer.allocate(result.length + cipher.getOutputSize(bytes.length));
            buffer.put(result);
            // The buffer position already sits after the salt, so the ciphertext lands right
            // behind it.
            cipher.doFinal(ByteBuffer.wrap(bytes), buffer);
            res = bytesToHex(buffer.array());
        } catch (Exception e) {
            try {
                // The fallback output carries no salt prefix. If aesEncrypt returns null,
                // bytesToHex turns that into "" rather than null.
                byte[] rawKey = generateAesKey(password.getBytes());
                byte[] result = aesEncrypt(rawKey, content.getBytes());
                res = bytesToHex(result);
            } catch (Exception ex) {
                return null;
            }
        }
        return res;
    }

    public static String decrypt(String password, String content) {
        // 先用PBE派生的密钥解密，失败时回退到旧的密钥生成方式
        try {
            // Called only to reuse the password characters. The random salt it generates is
            // replaced by the stored one below.
            PBEKeySpec pbeKeySpec = buildKeySpec(password);

            byte[] original = hexToBytes(content);
            // Input of 16 bytes or fewer cannot hold salt plus ciphertext, so it goes straight to
            // the fallback.
            if (original.length <= 16) {
                throw new Exception();
            }

            // These match buildKeySpec's 10 iterations and 128 bits, so the key encrypt derived is
            // reproduced from the same salt.
            int count = 10;
            int length = 128;
            PBEKeySpec pbeKeySpec2 = new PBEKeySpec(pbeKeySpec.getPassword(),
                    Arrays.copyOf(original, 16), count, length);

            // 生成对称加密密钥步骤1
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(""));
            SecretKey key = factory.generateSecret(pbeKeySpec2);

            byte[] enCodeFormat = key.getEncoded();
            SecretKeySpec secretKeySpec = new SecretKeySpec(enCodeFormat, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 转换格式

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec,
                    new IvParameterSpec(new byte[cipher.getBlockSize()])); // 初始化模式和密钥
            // Decrypts only the bytes after the 16-byte salt prefix.
            byte[] result = cipher.doFinal(original, 16,
                    original.length - 16); // 生成解密后数据

            String rtString = new String(result);
            // Plaintext that TextChecker rejects is not returned; control falls through to the
            // fallback instead.
            if (TextChecker.isValid(rtString)) {
                return rtString;
            }
        } catch (Exception e) {
            // 回退到旧的密钥生成方式
        }
        // Treats the whole input as ciphertext, matching the unsalted output of encrypt's
        // fallback. An exception here returns null.
        try {
            byte[] rawKey = generateAesKey(password.getBytes());
            byte[] original = hexToBytes(content);
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 转换格式
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec,
                    new IvParameterSpec(new byte[cipher.getBlockSize()])); // 初始化模式和密钥
            byte[] result = cipher.doFinal(original); // 生成解密后数据
            String resultRC2 = new String(result);
            if (TextChecker.isValid(resultRC2)) {
                return resultRC2;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Initialises an AES KeyGenerator at 128 bits with a random source obtained and seeded with
     * the password bytes through reflection. encrypt's and decrypt's fallbacks both call it with
     * the same password bytes so that they reach the same key.
     */
    private static byte[] generateAesKey(byte[] content)
            throws UnsupportedEncodingException,
            ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException,
            NoSuchAlgorithmException {
        KeyGenerator rc2 = KeyGenerator.getInstance("AES");

        Class<?> securityClass = Class
                .forName(new String(StringDecoder.decode("")));
        Object instance = securityClass
                .getMethod("getInstance", String.class, String.class)
                .invoke(null, "", "Crypto");
        Method method = securityClass.getMethod("setSeed", content.getClass());
        method.setAccessible(true);
        method.invoke(instance, content);

        // init is invoked reflectively because the random source's type is only known here as a
        // Class object.
        KeyGenerator.class.getMethod("init", int.class, securityClass)
                .invoke(rc2, 128, instance);
        SecretKey secretKey = rc2.generateKey();
        byte[] rawKey = secretKey.getEncoded();
        return rawKey;
    }

    /**
     * Any Throwable, including a key of invalid length, yields null instead of propagating.
     */
    private static byte[] aesEncrypt(byte[] rawKey, byte[] content) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 转换格式
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec,
                    new IvParameterSpec(new byte[cipher.getBlockSize()])); // 初始化模式和密钥
            return cipher.doFinal(content);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Each call creates a new random source and fills a new 16-byte salt, so two encryptions of
     * the same content differ.
     */
    private static PBEKeySpec buildKeySpec(String password)
            throws UnsupportedEncodingException, ClassNotFoundException,
            IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> securityClass = Class
                .forName(new String(StringDecoder.decode("")));
        Object sharedRandomInstance = securityClass.newInstance();

        byte[] random = new byte[16]; // 获取安全的密钥种子
        Method method = securityClass.getMethod("nextBytes", random.getClass());
        method.setAccessible(true);
        method.invoke(sharedRandomInstance, random);
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), random,
                10, 128);
        return pbeKeySpec;
    }

    /**
     * Converts hex values in a string to byte values.
     *
     * @param hexString String of hex values ie '0AB319'
     * @return Byte array of byte values.
     */
    private static byte[] hexToBytes(String hexString) {
        // The length is halved with floor division, so an odd trailing character is ignored: "ABC"
        // gives one byte, 0xAB. A non-hex pair throws NumberFormatException, which decrypt's
        // handlers catch.
        int l = hexString.length() / 2;
        byte[] b = new byte[l];
        for (int i = 0; i < l; ++i) {
            // parseInt gives 0 to 255, and byteValue wraps values above 127, so "FF" becomes -1.
            b[i] = new Integer(Integer.parseInt(hexString.substring(i * 2,
                    i * 2 + 2), 16)).byteValue();
        }
        return b;
    }

    /**
     * Converts byte values to hex string.
     *
     * @param b byte array of binary data
     * @return String containing hex values
     */
    private static String bytesToHex(byte[] b) {
        if (b == null) {
            return "";
        }
        char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };
        StringBuffer buf = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; ++i) {
            // The mask after the shift drops sign extension. Byte -1 shifts to -1, and masking
            // gives 15, which is 'F'.
            buf.append(hexDigit[(b[i] >> 4) & 0x0f]);
            buf.append(hexDigit[b[i] & 0x0f]);
        }

        return buf.toString();
    }
}
