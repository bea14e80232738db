/*
 * Saves single values encrypted in shared preferences and reads them back decrypted, with
 * CryptoHelper and its key chars. Both methods are synchronized on the class, and every error is
 * swallowed: load returns null and save returns without notice.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 加密存取部分敏感信息.
 */
public class EncryptedStore {

  /**
   * Returns null for a null context, an empty file or key, an absent or empty stored value, or any
   * error while reading or decrypting.
   */
  public static synchronized String load(Context context, String file, String key) {
    if (context == null || StringUtils.isEmpty(file) || StringUtils.isEmpty(key)) {
      return null;
    }

    String value;
    try {
      String encrypted = SharedPrefsUtil.getString(context, file, key, "");
      if (StringUtils.isEmpty(encrypted)) {
        return null;
      }
      value = CryptoHelper.decrypt(CryptoHelper.getKeyChars(), encrypted);
    } catch (Throwable th) {
      value = null;
    }
    return value;
  }

  public static synchronized void save(Context context, String file, String key, String value) {
    // Invalid arguments are ignored without error.
    if (StringUtils.isEmpty(file) || StringUtils.isEmpty(key) || context == null) {
      return;
    }

    try {
      String encrypted = CryptoHelper.encrypt(CryptoHelper.getKeyChars(), value);
      // saveAll gets a one-entry map, so only this key is written.
      Map<String, String> user = new HashMap<>();
      user.put(key, encrypted);
      SharedPrefsUtil.saveAll(context, file, user);
    } catch (Throwable th) {
    }
  }
}
