/*
 * Checks that an Activity is non-null and not finishing; isAlive is an alias for the same check.
 */
package cn.m4399.operate;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isActivityAlive(Activity activity) {
        return !(null == activity || activity.isFinishing());
    }

    public static boolean isAlive(Activity activity) {
        return isActivityAlive(activity);
    }
}
