package cn.m4399.operate.control.onekey.api;

import android.content.Context;

/**
 * Options for setting the attributes of the SDK.
 */
public final class Options {
    private Context mAppContext;
    private boolean mDebuggable;

    /**
     * Whether the SDK is debuggable.<br>
     * False as default.
     */
    public Options debuggable(boolean enabled) {
        mDebuggable = enabled;
        return this;
    }

    /**
     * The application context.
     */
    public Options appContext(Context context) {
        mAppContext = context;
        return this;
    }

    public Context appContext() {
        return mAppContext;
    }

    public boolean debuggable() {
        return mDebuggable;
    }
}
