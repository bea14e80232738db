/*
 * Mirrors one key-value store in two places: private SharedPreferences and a PrefsStore file in a
 * folder on external storage. The constructor opens both, compares their sync timestamps and
 * copies the whole content of one side over the other. Writes through putString and remove are
 * staged on both editors and saved by commit(). getString reads the local side first and falls
 * back to the external one. In normal mode the key "t", which commit() stamps, decides the
 * direction; with reverseSync the key "t2" decides it, and "t2" is written only when neither side
 * has one.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import cn.m4399.operate.PrefsStore.PrefsEditor;

import java.io.File;
import java.util.Map;

/**
 * 双路数据(Shared)存储类。
 */
public class DualPreferences {

    // 配置文件的名字
    private String prefsName = "";
    // 在SD卡中保存文件的文件夹
    private String dirName = "";
    /**
     * Both flags are set once, from the storage state at construction. commit() checks the storage
     * state again on its own.
     */
    private boolean externalReadable = false;
    private boolean externalWritable = false;

    /**
     * Stays null when the constructor receives a null context. Every use of it is null-guarded.
     */
    private SharedPreferences localPrefs = null;
    private PrefsStore externalPrefs = null;
    /**
     * Editors are created lazily by prepareEditors() and kept afterwards, so staged edits build up
     * in the same editor objects across calls.
     */
    private SharedPreferences.Editor localEditor = null;
    private PrefsEditor externalEditor = null;

    private Context context = null;
    private ExternalStore externalStore = null;

    /**
     * Chooses the timestamp key that decides sync direction, and whether commit() stamps "t".
     */
    private boolean reverseSync = false;

    /**
     * 构造函数
     *
     * @param context    应用上下文环境
     * @param folderNmae 在SD卡中，用于保存外部文件的文件夹名字
     * @param prefsName  本地的SharedPreferences配置文件的名字
     */
    public DualPreferences(Context context, String folderNmae, String prefsName, boolean rootLibPath, boolean bReverseSync) {
        this.reverseSync = bReverseSync;
        this.prefsName = prefsName;
        this.dirName = folderNmae;
        this.context = context;
        // Both values stay 0 when a side is unavailable or has no timestamp. The final stamping
        // block below depends on that.
        long localTime = 0;
        long extTime = 0;

        if (this.context != null) {
            this.localPrefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            localTime = localPrefs.getLong("t", 0);
        }

        String state = null;

        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mounted means readable and writable, mounted read-only means readable only, and any
        // other state or a failed query means neither.
        if (!TextUtils.isEmpty(state)) {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                externalReadable = true;
                externalWritable = true;
            } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                externalReadable = true;
                externalWritable = false;
            } else {
                externalReadable = false;
                externalWritable = false;
            }


        } else {
            externalReadable = false;
            externalWritable = false;
        }
        // 处理外部文件
        if ((externalReadable || externalWritable)
                && this.context != null
                && !TextUtils.isEmpty(folderNmae)) {
            // 初始化外部文件夹
            this.externalStore = openExternalStore(folderNmae);
            if (this.externalStore != null) {
                try {
                    // The external side is used only when storage is usable, a context exists and
                    // a folder name was given. Because a context exists here, localPrefs is
                    // non-null in the branches below.
                    this.externalPrefs = this.externalStore.open(prefsName, 0);

                    extTime = this.externalPrefs.getLong("t", 0);
                    if (!bReverseSync) {
                        // This is a three-way compare of the "t" stamps. For example, local 500
                        // and external 300 gives 1, so local is copied out. A tie also copies
                        // local to external, so local wins ties.
                        int result = (localTime < extTime ? -1 : (localTime == extTime ? 0 : 1));

                        if (result > 0) {
                            this.copyToExternal(this.localPrefs, this.externalPrefs);
                            // The store is opened again after the copy, so later reads use a
                            // handle over the content just written.
                            this.externalPrefs = this.externalStore.open(prefsName, 0);
                        } else if (result < 0) {
                            this.copyToLocal(this.externalPrefs, this.localPrefs);
                            this.localPrefs = this.context
                                    .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (result == 0) {
                            this.copyToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.open(prefsName, 0);

                        }
                    } else {
                        // These reassignments mean the final stamping block below compares "t2"
                        // values in this mode.
                        localTime = this.localPrefs.getLong("t2", 0);
                        extTime = this.externalPrefs.getLong("t2", 0);

                        int result = (localTime < extTime ? -1 : (localTime == extTime ? 0 : 1));

                        // In reverse mode the side with the smaller nonzero "t2" overwrites the
                        // other. For example, local 100 and external 200 copies local to external.
                        if (result < 0 && localTime > 0) {
                            this.copyToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.open(prefsName, 0);
                        } else if (result > 0 && extTime > 0) {
                            this.copyToLocal(this.externalPrefs, this.localPrefs);
                            this.localPrefs = this.context
                                    .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (localTime == 0 && extTime > 0) {
                            this.copyToLocal(this.externalPrefs, this.localPrefs);
                            this.localPrefs = this.context
                                    .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (extTime == 0 && localTime > 0) {
                            this.copyToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.open(prefsName, 0);

                        } else if (result == 0) {
                            this.copyToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.open(prefsName, 0);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // Stamping runs when the compared values differ or both are 0. In normal mode these are
        // "t" values, in reverse mode "t2" values.
        if ((localTime != extTime) || (localTime == 0 && extTime == 0)) {

            long time = System.currentTimeMillis();
            // In reverse mode "t2" is written only when neither side had one, so an existing "t2"
            // is never moved forward here.
            if (!this.reverseSync
                    || (this.reverseSync && localTime == 0 && extTime == 0)) {
                // 更新SharedPreferences标识变量
                if (this.localPrefs != null) {
                    SharedPreferences.Editor editor = this.localPrefs.edit();
                    editor.putLong("t2", time);
                    editor.commit();
                }
                // 写入外部文件
                try {
                    if (this.externalPrefs != null) {
                        PrefsEditor editor = this.externalPrefs.edit();
                        editor.putLong("t2", time);
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * This sets this.externalStore as a side effect and returns it. It returns null when no
     * external root is available.
     */
    private ExternalStore openExternalStore(String addonName) {
        File file;
        ExternalStore result = null;

        file = getExternalDir(addonName);
        if (file != null) {
            this.externalStore = new ExternalStore(file.getAbsolutePath());
            result = this.externalStore;
        }

        return result;
    }

    /**
     * This builds <external storage root>/<addonName> and creates the directories when missing. It
     * returns null only when the platform gives no storage root.
     */
    private File getExternalDir(String addonName) {
        File file = null;

        File externalStorage = Environment
                .getExternalStorageDirectory();

        if (externalStorage != null) {
            file = new File(String.format("%s%s%s",
                    externalStorage.getAbsolutePath(),
                    File.separator, addonName));
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return file;
    }

    /**
     * 复制本地的数据到外部文件
     */
    @SuppressWarnings("unchecked")
    private void copyToExternal(SharedPreferences localPref,
                                PrefsStore externalPref) {
        // Does nothing if either side is missing.
        if ((localPref == null) || (externalPref == null)) {
            return;
        }

        PrefsEditor editor;

        editor = externalPref.edit();
        if (editor == null) {
            return;
        }
        // Clearing first makes the destination an exact copy of the source, including its "t" and
        // "t2" stamps.
        editor.clear();

        // Only String, Integer, Long, Float and Boolean values are copied. Entries of any other
        // type are dropped, because the destination was cleared above.
        for (Map.Entry<String, ?> entry : localPref.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        editor.commit();
    }

    /**
     * 复制外部文件的数据到本地
     */
    @SuppressWarnings("unchecked")
    private void copyToLocal(PrefsStore externalPref,
                             SharedPreferences preferences) {
        if ((externalPref == null) || (preferences == null)) {
            return;
        }

        SharedPreferences.Editor editor;

        editor = preferences.edit();
        if (editor == null) {
            return;
        }
        // This mirrors copyToExternal, with the clear-then-copy order reversed in direction.
        editor.clear();

        for (Map.Entry<String, ?> entry : externalPref.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        editor.commit();
    }

    /**
     * This returns the external store's readiness and false when there is no external store. When
     * the store is not ready, it runs a full commit(), which also saves pending local edits.
     */
    private boolean flushExternal() {
        boolean result = false;

        if (this.externalPrefs != null) {
            result = this.externalPrefs.isReady();
            if (!result) {
                this.commit();
            }
        }

        return result;
    }

    private void prepareEditors() {
        if (this.localEditor == null && this.localPrefs != null) {
            this.localEditor = this.localPrefs.edit();
        }
        // The external editor is created only if storage was writable at construction.
        if (this.externalWritable
                && this.externalEditor == null && this.externalPrefs != null) {
            this.externalEditor = this.externalPrefs.edit();
        }

        this.flushExternal();
    }

    public void putString(String key, String value) {
        // Empty keys are ignored, and "t" is reserved for the sync timestamp. Values are only
        // staged here and are saved by commit().
        if (TextUtils.isEmpty(key) || key.equals("t")) {
            return;
        }
        prepareEditors();
        if (this.localEditor != null) {
            this.localEditor.putString(key, value);
        }
        if (this.externalEditor != null) {
            this.externalEditor.putString(key, value);
        }
    }

    public void remove(String key) {
        // The same reserved-key rule as putString applies. The removal takes effect on commit().
        if (TextUtils.isEmpty(key) || key.equals("t")) {
            return;
        }
        prepareEditors();
        if (this.localEditor != null) {
            this.localEditor.remove(key);
        }
        if (this.externalEditor != null) {
            this.externalEditor.remove(key);
        }
    }

    public boolean commit() {
        boolean result = true;
        long time = System.currentTimeMillis();
        // 处理本地的数据
        if (this.localEditor != null) {
            // Only normal mode stamps "t", which is what the constructor compares next time.
            if (!this.reverseSync && this.localPrefs != null) {
                this.localEditor.putLong("t", time);
            }
            // A failed local commit makes the result false, but the external side is still
            // processed.
            if (!this.localEditor.commit()) {
                result = false;
            }
        }
        if (this.localPrefs != null && this.context != null) {
            this.localPrefs = this.context.getSharedPreferences(this.prefsName,
                    Context.MODE_PRIVATE);
        }
        String state = null;

        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(state)) {
            // 处理外部文件
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // External storage that was unavailable at construction is attached here. The
                // whole data set is copied in the mode's direction and a new editor is made. Edits
                // staged before this call are not committed to the new external editor in this
                // call.
                if (this.externalPrefs == null) {
                    ExternalStore store = this.openExternalStore(this.dirName);

                    if (store != null) {
                        this.externalPrefs = store.open(
                                this.prefsName, 0);

                        if (!this.reverseSync) {
                            this.copyToExternal(this.localPrefs,
                                    this.externalPrefs);
                        } else {
                            this.copyToLocal(this.externalPrefs,
                                    this.localPrefs);
                        }

                        this.externalEditor = this.externalPrefs.edit();
                    }
                } else {
                    // External edits are committed only when an external editor exists. A failure
                    // sets the result to false.
                    if (this.externalEditor != null) {
                        if (!this.externalEditor.commit()) {
                            result = false;
                        }
                    }
                }
            }

            // The store is reopened after writing, when writable, or when read-only with a store
            // already in use. Exceptions are ignored.
            if (state.equals(Environment.MEDIA_MOUNTED)
                    || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && this.externalPrefs != null)) {
                try {
                    if (this.externalStore != null) {
                        this.externalPrefs = this.externalStore.open(this.prefsName, 0);
                    }
                } catch (Exception e) {
                }
            }
        }

        // This is true unless a local or external editor commit reported failure.
        return result;
    }

    public String getString(String key) {
        // This may trigger a full commit() before reading; see flushExternal.
        this.flushExternal();
        if (this.localPrefs != null) {
            String value = this.localPrefs.getString(key, "");

            // An empty local value counts as missing. For example, local "" and external "abc"
            // returns "abc". It returns "" when neither side has a value.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        if (this.externalPrefs != null) {
            return this.externalPrefs.getString(key, "");
        }
        return "";
    }
}
