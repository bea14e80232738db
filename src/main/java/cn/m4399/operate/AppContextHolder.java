package cn.m4399.operate;

import android.app.Application;
import android.content.Context;

/**
 * The application context of the one-key login library, set at its init; before that, the SDK's.
 */
public class AppContextHolder {
    private static Context context;

    static void init(Context appContext) {
        context = appContext == null ? null : appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context != null ? context : SdkContext.getInstance().getAppContext();
    }

    public static Application getApplication() {
        return (Application) getContext().getApplicationContext();
    }

    public static String getString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }
}
