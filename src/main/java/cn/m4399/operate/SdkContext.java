package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.common.permission.PermissionHelper;
import cn.m4399.operate.control.anti.AntiController;
import cn.m4399.operate.control.coupon.CouponDelayManager;
import cn.m4399.operate.screenshot.ScreenshotDetector;
import cn.m4399.operate.ui.widget.ball.AssistManager;

/**
 * The hub of the SDK: the context it runs in, its preferences, the game, the user and the device,
 * and the controllers that the parts share. OperateCenter fills it at init.
 */
public class SdkContext {
    private static final String SDK_VERSION = "2.34.0.12";
    private static SdkContext instance;

    private Context context;
    private Context appContext;
    private Activity currentActivity;
    private KeyValueStore prefs;
    private GameInfo gameInfo;
    private UserInfo userInfo;
    private DeviceInfo deviceInfo;
    private AntiController antiController;
    private CouponDelayManager couponManager;
    private AssistManager floatBall;
    private final PermissionHelper permissionHelper = new PermissionHelper();
    private OperateCenter.NameAuthSuccessListener nameAuthListener;
    private String accountName;
    private String accountToken;
    private boolean ready;
    private boolean enabled;

    public static synchronized SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    /**
     * Sets the SDK up for the game's activity, in the order its parts read each other.
     */
    void init(Activity activity, String gameKey) {
        context = activity;
        appContext = activity.getApplicationContext();
        currentActivity = activity;
        ResourceUtils.init(activity);
        prefs = new KeyValueStore(appContext, "m4399_operate_sdk");
        deviceInfo = new DeviceInfo(appContext);
        gameInfo = new GameInfo(gameKey);
        gameInfo.load();
        userInfo = new UserInfo();
        antiController = AntiController.create();
        couponManager = new CouponDelayManager();
        floatBall = new AssistManager(activity);
        new ScreenshotDetector(appContext);
        ((Application) appContext).registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getPref(String key, String defValue) {
        return prefs.getStringOrDefault(key, defValue);
    }

    public void putPref(String key, String value) {
        prefs.putString(key, value);
    }

    public void putPrefs(HashMap<String, String> values) {
        prefs.putAll(values);
    }

    public void removePref(String key) {
        prefs.remove(key);
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBooleanPref(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public void putBoolean(String key, boolean value) {
        putBooleanPref(key, value);
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Clears the user's session after a logout; the user keeps the backup a failed switch brings
     * back, and the login page urls a captcha page logs out to.
     */
    public void loadUserInfo() {
        userInfo.clearSession();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The device as JSON, with the given user's id, sent as the "device" parameter of requests.
     */
    public String buildJsonWithGivenUid(String uid) {
        try {
            return deviceInfo.toJson().put("UID", uid).put("GAME_KEY", gameInfo.getGameKey())
                    .put("GAME_VERSION", gameInfo.getVersion()).put("SDK_VERSION", SDK_VERSION).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public String buildJsonWithCurrentUid() {
        return buildJsonWithGivenUid(userInfo.getUid());
    }

    public String buildJsonWithSmId() {
        return buildJsonWithCurrentUid();
    }

    public String buildDeviceParam(String deviceId) {
        try {
            return new JSONObject(buildJsonWithCurrentUid()).put("DEVICE_IDENTIFIER", deviceId).toString();
        } catch (JSONException e) {
            return buildJsonWithCurrentUid();
        }
    }

    public String getDeviceParam() {
        return buildJsonWithCurrentUid();
    }

    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    public AntiController getAntiFraudManager() {
        return antiController;
    }

    public AssistManager getFloatBall() {
        return floatBall;
    }

    public CouponDelayManager getCouponManager() {
        return couponManager;
    }

    /**
     * The page that offers the game-box app for download.
     */
    public String getGameBoxUrl() {
        return ApiUrls.GAME_BOX_URL;
    }

    /**
     * Hears of the login state (AccountCenterController.setOffline): enabled on login, disabled on
     * logout, when the float ball goes too.
     */
    public SdkContext getStateObserver() {
        return this;
    }

    public void onEnabled() {
        setEnabled(true);
        if (floatBall != null) {
            floatBall.show();
        }
    }

    public void onDisabled() {
        setEnabled(false);
        if (floatBall != null) {
            floatBall.destroy();
        }
    }

    /**
     * Takes the "operate_config" part of a reloaded config into the game info.
     */
    public GameInfo getDataCollector() {
        return gameInfo;
    }

    /**
     * Restarts the user-bound parts after the account was switched.
     */
    public SdkContext getAccountManager() {
        return this;
    }

    public void onAccountSwitched() {
        antiController.restart();
        couponManager.restart();
    }

    public SdkContext getAppLifecycle() {
        return this;
    }

    public void quit() {
        quitGame();
    }

    /**
     * Ends the game's session with the SDK: the float ball goes and the game's activity finishes.
     */
    public void quitGame() {
        if (floatBall != null) {
            floatBall.destroy();
        }
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public OperateCenter.NameAuthSuccessListener getNameAuthListener() {
        return nameAuthListener;
    }

    public void setNameAuthListener(OperateCenter.NameAuthSuccessListener nameAuthListener) {
        this.nameAuthListener = nameAuthListener;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == currentActivity) {
                currentActivity = null;
            }
        }
    }
}
