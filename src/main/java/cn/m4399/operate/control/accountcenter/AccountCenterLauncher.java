/*
 * Opens account-related screens by starting an activity with an Intent whose extras Bundle carries
 * an integer "fragment_type" and, for some screens, a URL or an "is_ban_close" flag. Every method
 * except startCaptchaPage targets CommonActivity; startCaptchaPage targets CaptchaActivity and may
 * pick its type from the URL. The two methods that take an Activity return without doing anything
 * when ActivityUtils.isAlive rejects it. The others start the activity from whatever Context they
 * are given.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.control.foreign.ForeignFragment;
import cn.m4399.operate.ui.activity.CaptchaActivity;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.fragment.CouponListFragment;

public class AccountCenterLauncher {

    /**
     * 开启账户中心
     */
    public static void startAccountCenter(Context context) {
        // Uses type 0 with is_ban_close true; startSecurityCenter builds the same extras with type
        // 2.
        Intent intent = new Intent(context, CommonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 0);
        bundle.putBoolean("is_ban_close", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startSecurityCenter(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 2);
        bundle.putBoolean("is_ban_close", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 开启账号详情信息界面
     */
    public static void startAccountInfo(Context context) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, CommonActivity.class);
        // is_ban_close is false here, unlike the account and security center launches.
        bundle.putInt("fragment_type", 4);
        bundle.putBoolean("is_ban_close", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 开启验证码认证界面
     */
    public static void startCaptchaPage(Context context, int type, String url) {

        // 未指定类型时按地址选择验证码页面
        if (type == 0) {
            // url must be non-null when type is 0, since contains is called on it. Example: type 0
            // with a URL containing "click-get.html" becomes type 3, any other URL becomes 2, and
            // a nonzero type is passed through unchanged.
            if (url.contains("click-get.html")) {
                type = 3;
            } else {
                type = 2;
            }
        }

        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, CaptchaActivity.class);
        bundle.putInt("fragment_type", type);
        bundle.putString("fragment_url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 开启海外用户使用的页面
     */
    public static void startForeignPage(Context context, String url) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, CommonActivity.class);
        bundle.putInt("fragment_type", 7);
        // The URL is stored under ForeignFragment.foreignUrlKey, so whatever reads these extras
        // must use that same key.
        bundle.putString(ForeignFragment.foreignUrlKey, url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startAccountSettings(Activity activity) {
        // Nothing is started when the activity is not alive.
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, CommonActivity.class);
        // No is_ban_close extra is put here, unlike startAccountCenter.
        bundle.putInt("fragment_type", 8);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startCouponList(Activity activity, String url) {
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, CommonActivity.class);
        bundle.putInt("fragment_type", 9);
        // The URL goes under CouponListFragment.urlKey, and type 9 selects the screen.
        bundle.putString(CouponListFragment.urlKey, url);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
