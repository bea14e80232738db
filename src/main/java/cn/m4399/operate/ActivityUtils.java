package cn.m4399.operate;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isActivityAlive(Activity activity) {
        return !(null == activity || activity.isFinishing());
    }
}
