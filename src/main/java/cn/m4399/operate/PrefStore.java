/*
 * Keeps string pairs in a properties file inside a private app directory. Keys and values pass
 * through StringCodec.encode before they are written, and values are decoded on read. Every get
 * and put reloads the whole file from disk, and every put rewrites the whole file, so nothing is
 * cached between calls. The file is created at construction if it does not already exist.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.recharge.utils.StringCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PrefStore {
    private File file;

    public PrefStore(Context context, String prefName, String keyName) {
        context = context.getApplicationContext();
        file = openStorageFile(context, prefName, keyName);
    }

    private Properties loadProperties() {
        Properties properties = new Properties();
        FileInputStream fis = null;
        try {
            // A missing file leaves the properties empty, and read errors are only printed, so
            // callers then see every key as absent.
            if (file.exists()) {
                fis = new FileInputStream(file);
                properties.load(fis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    private File openStorageFile(Context context, String prefName, String keyName) {
        File file = context.getDir(prefName, Context.MODE_PRIVATE);
        File storageFile = new File(file, keyName);
        // If creation returns false or throws, the method returns null instead of failing the
        // constructor.
        if (!storageFile.exists()) {
            try {
                boolean result = storageFile.createNewFile();
                if (!result) {
                    storageFile = null;
                }
            } catch (IOException e) {
                storageFile = null;
            }
        }
        return storageFile;
    }

    private void saveProperties(Properties p) {
        FileOutputStream fos = null;
        try {
            // Writes only to a file that already exists; FileOutputStream truncates it, so the
            // stored set is exactly what p holds.
            if (file.exists()) {
                fos = new FileOutputStream(file);
                p.store(fos, "");
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getString(String key) {
        String value = null;
        Properties prop = loadProperties();
        if (prop != null) {
            // The lookup key is encoded the same way putString encodes it, so stored entries match
            // only in their encoded form.
            value = prop.getProperty(StringCodec.encode(key));
            if (value != null) {
                value = StringCodec.decode(value);
            }
        }
        return value;
    }

    public String getStringOrDefault(String key, String defaultVal) {
        String value = getString(key);
        if (value == null) {
            value = defaultVal;
        }
        return value;
    }

    public void putString(String key, String value) {
        Properties prop = loadProperties();
        prop.put(StringCodec.encode(key), StringCodec.encode(value));
        saveProperties(prop);
    }
}
