package cn.m4399.operate;

import java.io.File;

/**
 * A folder on external storage holding preference files (PrefsStore), one per name.
 */
public final class ExternalStore {
    private final String dir;

    public ExternalStore(String dir) {
        this.dir = dir;
    }

    public PrefsStore open(String name, int mode) {
        return new PrefsStore(new File(dir, name + ".prefs"));
    }
}
