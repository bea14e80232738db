/*
 * Stores integer counters, keyed by caller-chosen strings such as a uid, in the private
 * sdk_anti_module SharedPreferences file. Every method does nothing, or reads 0, while the SDK
 * context is unavailable.
 */
package cn.m4399.operate.control.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.SdkContext;

final class AntiPrefs {

    private static SharedPreferences prefs() {
        Context context = SdkContext.getInstance().getContext();

        if (null == context) {
            return null;
        }

        return context.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    static void saveInt(String key, int value) {
        SharedPreferences prefs = prefs();
        if (null == prefs) {
            return;
        }
        // apply() writes to disk asynchronously, but reads in the same process see the new value
        // at once.
        prefs.edit().putInt(key, value).apply();
    }

    static int getInt(String key) {
        SharedPreferences prefs = prefs();
        if (null == prefs) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    /**
     * Add a int, create one key if it not be added yet.
     *
     * @param key   Name of the int.
     * @param value Value to add.
     */
    static void addInt(String key, int value) {
        SharedPreferences prefs = prefs();
        if (null == prefs) {
            return;
        }
        // A missing key counts from 0; for example, a stored 10 plus value 5 saves 15.
        int now = prefs.getInt(key, 0) + value;
        prefs.edit().putInt(key, now).apply();
    }

    static void clearAll() {
        SharedPreferences prefs = prefs();
        if (null == prefs) {
            return;
        }
        prefs.edit().clear().apply();
    }
}
