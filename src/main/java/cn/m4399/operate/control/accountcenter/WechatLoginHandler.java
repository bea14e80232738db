/*
 * Exposes methods to page JavaScript. Two of them check whether a package is installed. Another
 * opens the game-box download page. The last starts OAuth login through the game-box app. The
 * OAuth intent is started for a result with request code 0 from the constructor's activity, so the
 * reply arrives in that activity's onActivityResult.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ui.activity.CustomWebActivity;

/**
 * JavaScript 交互：微信页
 */
public class WechatLoginHandler {

    private final Activity activity;

    public WechatLoginHandler(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public boolean isWechatInstalled() {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // maps to false. With GET_UNINSTALLED_PACKAGES, packages uninstalled with their data
            // kept are also found.
            ApplicationInfo weInfo = SdkContext.getInstance().getAppContext().getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_UNINSTALLED_PACKAGES);
            return weInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean isGameBoxInstalled() {
        Context context = SdkContext.getInstance().getAppContext();
        try {
            // Same check as isWechatInstalled, applied to the game-box package.
            ApplicationInfo boxInfo = context.getPackageManager().getApplicationInfo("com.m4399.gamecenter", PackageManager.GET_UNINSTALLED_PACKAGES);
            return boxInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void startDownloadGameBox() {
        Context context = SdkContext.getInstance().getAppContext();
        Intent intent = new Intent(context, CustomWebActivity.class);
        // NEW_TASK is required because the activity is started from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("custom.web.url", SdkContext.getInstance().getGameBoxUrl());
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void doOauthLogin() {
        GameInfo gameInfo = SdkContext.getInstance().getGameInfo();
        String gameKey = OperateCenter.getInstance().getConfig().getGameKey();
        String channel = SdkContext.getInstance().getGameInfo().getChannel();

        // setPackage limits the OAuth action to the game-box app.
        Intent intent = new Intent("com.m4399.gamecenter.action.OAUTH");
        //com.m4399.gamecenter
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("client_id", gameInfo.getClientId());
        // A missing or non-numeric game id is sent as 0.
        intent.putExtra("game_id", ParseUtils.toInt(gameInfo.getGameId(), 0));
        intent.putExtra("device_id", SdkContext.getInstance().getDeviceInfo().getDeviceId());
        intent.putExtra("game_key", gameKey);
        intent.putExtra("channel", channel);
        activity.startActivityForResult(intent, 0);
    }

}
