/*
 * Static checks that decide whether an activity or the SDK session can still be used. Every
 * activity-taking method delegates to finishIfExpired, and both no-argument methods return
 * isSessionInvalid, so they differ only in name.
 */
package cn.m4399.operate;

import android.app.Activity;

public class ActivityGuard {

    // 页面不可用或 SDK 配置缺失时返回 true
    public static boolean finishIfExpired(Activity activity) {
        // A missing or finishing activity is only logged, not finished again. Returning true tells
        // the caller to stop.
        if (activity == null || activity.getApplicationContext() == null || activity.isFinishing()) {
            Logger.warn("页面已过期~");
            return true;
        } else {
            // A live activity without SDK config is shown a toast and closed here.
            if (OperateCenter.getInstance().getConfig() == null) {
                ToastUtils.show(activity, "页面已过期");
                activity.finish();
                return true;
            }
            return false;
        }
    }

    // SDK 不完整，cfg || gameInfo || deviceinfo || userInfo == null
    public static boolean isSessionInvalid() {
        return OperateCenter.getInstance().getConfig() == null || SdkContext.getInstance().getGameInfo() == null
                || SdkContext.getInstance().getDeviceInfo() == null || SdkContext.getInstance().getUserInfo() == null;
    }

    public static boolean isInvalid(Activity activity) {
        return finishIfExpired(activity);
    }

    public static boolean isActivityGone(Activity activity) {
        return finishIfExpired(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return finishIfExpired(activity);
    }

    public static boolean isBlocked(Activity activity) {
        return finishIfExpired(activity);
    }

    public static boolean isBlocked() {
        return isSessionInvalid();
    }

    public static boolean shouldRestoreOrientation() {
        return isSessionInvalid();
    }
}
