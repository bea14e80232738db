package cn.m4399.operate;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * Loads a stored config by name: the system property of that name, else the file
 * .SystemConfig/&lt;name&gt; on external storage (where ConfigStore.saveConfig writes it).
 */
public final class ConfigEncoder {

    public static String load(String name) throws Exception {
        String value = System.getProperty(name);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
        if (!StorageUtils.isAvailable() || !file.isFile()) {
            return null;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            return FileUtils.readStreamToString(in);
        } finally {
            in.close();
        }
    }
}
