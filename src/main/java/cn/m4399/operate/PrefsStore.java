package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Preferences kept in a file outside the app (see ExternalStore): the values are a serialized map,
 * read when the store opens and written on each commit.
 */
public final class PrefsStore {
    private final File file;
    private HashMap<String, Object> values = new HashMap<String, Object>();
    private boolean ready;

    @SuppressWarnings("unchecked")
    PrefsStore(File file) {
        this.file = file;
        try {
            if (file.exists()) {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    values = (HashMap<String, Object>) in.readObject();
                } finally {
                    in.close();
                }
            }
            ready = true;
        } catch (Exception e) {
            Logger.warn("Preferences %s unreadable: %s", file, e);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public Map<String, ?> getAll() {
        return new HashMap<String, Object>(values);
    }

    public String getString(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public long getLong(String key, long defValue) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    public PrefsEditor edit() {
        return new PrefsEditor();
    }

    public final class PrefsEditor {
        private final HashMap<String, Object> changed = new HashMap<String, Object>(values);

        public PrefsEditor putString(String key, String value) {
            changed.put(key, value);
            return this;
        }

        public PrefsEditor putInt(String key, int value) {
            changed.put(key, value);
            return this;
        }

        public PrefsEditor putLong(String key, long value) {
            changed.put(key, value);
            return this;
        }

        public PrefsEditor putFloat(String key, float value) {
            changed.put(key, value);
            return this;
        }

        public PrefsEditor putBoolean(String key, boolean value) {
            changed.put(key, value);
            return this;
        }

        public PrefsEditor remove(String key) {
            changed.remove(key);
            return this;
        }

        public PrefsEditor clear() {
            changed.clear();
            return this;
        }

        public boolean commit() {
            try {
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
                try {
                    out.writeObject(changed);
                } finally {
                    out.close();
                }
                values = new HashMap<String, Object>(changed);
                return true;
            } catch (Exception e) {
                Logger.warn("Preferences %s not saved: %s", file, e);
                return false;
            }
        }
    }
}
