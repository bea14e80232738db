/*
 * Persists string values in two stores, with each value passed through CryptoHelper.encrypt and
 * decrypt using CryptoHelper.getKeyChars(). loadValue and saveValue keep one entry per key in a
 * SharedPrefsUtil file. saveConfig merges the key into a JSON object and writes it to a file under
 * the external storage directory. loadConfig parses JSON text from ConfigEncoder.load and decrypts
 * one key. Errors are swallowed throughout: loads return null and saves return silently. The two
 * config methods are synchronized on the class, so saveConfig's read-merge-write cannot interleave
 * with another config call.
 */
package cn.m4399.operate;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigStore {
    public static String loadValue(Context context, String fileName, String key) {
        if (null == context || StringUtils.isEmpty(fileName) || StringUtils.isEmpty(key)) {
            return null;
        }

        String reValue = null;
        try {
            String ecValue = SharedPrefsUtil.getString2(context, fileName, key, "");
            // An empty stored value, including the "" default for a missing key, returns null
            // without any attempt to decrypt.
            if (StringUtils.isEmpty(ecValue)) {
                return null;
            }

            reValue = CryptoHelper.decrypt(CryptoHelper.getKeyChars(), ecValue);
        } catch (Throwable e) {
            return null;
        }

        return reValue;
    }

    public static void saveValue(Context context, String fileName, String key, String value) {
        if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(key) || null == context) {
            return;
        }
        try {
            String ecValue = CryptoHelper.encrypt(CryptoHelper.getKeyChars(), value);
            Map<String, String> map = new HashMap<String, String>();
            map.put(key, ecValue);
            SharedPrefsUtil.saveAll(context, fileName, map);
        } catch (Throwable e) {
            // ignore
        }
    }

    public static synchronized void saveConfig(String name, String key, String value) {
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(key)) {
            return;
        }
        String configFile;
        try {
            // The current JSON text is loaded first, so the write keeps every other key already
            // stored under this name. If the load throws, nothing is saved.
            configFile = ConfigEncoder.load(name);
        } catch (Throwable e) {
            return;
        }

        JSONObject jo;
        // Text that is not valid JSON is replaced by an empty object, which drops the old keys
        // from the rewritten file.
        if (StringUtils.isNotEmpty(configFile)) {
            try {
                jo = new JSONObject(configFile);
            } catch (Exception e) {
                jo = new JSONObject();
            }
        } else {
            jo = new JSONObject();
        }
        try {
            String ecValue = CryptoHelper.encrypt(CryptoHelper.getKeyChars(), value);
            jo.put(key, ecValue);
            configFile = jo.toString();
        } catch (Throwable e) {
            return;
        }

        try {
            //remove from properties
            System.clearProperty(name);
        } catch (Throwable ex) {
            //ignore
        }
        try {
            if (StorageUtils.isAvailable()) {
                // For a name "cfg" the file is ".SystemConfig/cfg" under the external storage
                // directory.
                String location = "." + "SystemConfig" + File.separator + name;
                try {
                    if (StorageUtils.isAvailable()) {
                        File file = new File(Environment.getExternalStorageDirectory(), location);
                        // An existing file is deleted and the parent directories are created
                        // before the merged JSON is written. Any exception during this leaves the
                        // save silently incomplete.
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                        file.getParentFile().mkdirs();
                        FileUtils.write(file, configFile);
                    }
                } catch (Exception e) {
                    //ignore
                }
                return;
            }
        } catch (Throwable ex) {
            //ignore
        }
    }


    /*
     * Load config value
     */
    public static synchronized String loadConfig(String fileName, String key) {
        if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(key)) {
            return null;
        }
        String reValue = null;
        try {
            String str;
            if (StringUtils.isEmpty(str = ConfigEncoder.load(fileName))) {
                return null;
            }
            JSONObject jo = new JSONObject(str);
            // getString throws JSONException for a missing key. The catch below turns that into a
            // null return.
            String ecValue = jo.getString(key);
            if (StringUtils.isEmpty(ecValue)) {
                return null;
            }
            reValue = CryptoHelper.decrypt(CryptoHelper.getKeyChars(), ecValue);

        } catch (Throwable e) {
        }
        return reValue;
    }
}
