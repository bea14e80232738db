package cn.m4399.operate;

import android.content.Context;
import android.os.Build;

/**
 * Describes the app and the system it runs on, one line: package, SDK version, Android release
 * and model.
 */
public final class AppInfoProvider {
    private static AppInfoProvider instance;
    private final Context context;

    private AppInfoProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoProvider(context);
        }
        return instance;
    }

    public String getSdkInfo() {
        return String.format("%s|%s|%s|%s\n", context.getPackageName(), SdkContext.getInstance().getSdkVersion(),
                Build.VERSION.RELEASE, Build.MODEL);
    }
}
