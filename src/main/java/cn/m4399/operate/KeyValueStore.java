/*
 * Wraps a private SharedPreferences file. Every key, and every string value, goes through
 * StringCodec.encode before it is written, and string values are decoded on read. Boolean values
 * are stored raw under encoded keys. Each write commits synchronously before returning.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.recharge.utils.StringCodec;

import java.util.HashMap;

/**
 * Key-value store in shared preferences.
 */
public class KeyValueStore {
    private SharedPreferences prefs;

    public KeyValueStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        key = StringCodec.encode(key);
        // Returns null for an absent key, and getStringOrDefault relies on that null to substitute
        // its default.
        if (prefs.contains(key)) {
            String value = prefs.getString(key, null);
            return value == null ? null : StringCodec.decode(value);
        } else {
            return null;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        String fixKey = StringCodec.encode(key);
        boolean result;

        // The caller's default is used only when the key is missing; a stored key is read with
        // false as its fallback.
        if (prefs != null && prefs.contains(fixKey)) {
            result = prefs.getBoolean(fixKey, false);
        } else {
            result = defValue;
        }
        return result;

    }

    public String getStringOrDefault(String key, String defVal) {
        String value = getString(key);
        return value == null ? defVal : value;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(StringCodec.encode(key), StringCodec.encode(value));
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(StringCodec.encode(key), value);
        editor.commit();
    }

    public void putAll(HashMap<String, String> map) {
        // Each entry is committed on its own, so a failure partway leaves the earlier entries
        // saved.
        for (String key : map.keySet()) {
            putString(key, map.get(key));
        }
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(StringCodec.encode(key));
        editor.commit();
    }
}
