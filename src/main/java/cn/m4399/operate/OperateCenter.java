package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.io.File;

import cn.m4399.operate.control.accountcenter.AccountCenterController;
import cn.m4399.operate.control.initilize.SdkInitializer;
import cn.m4399.operate.control.update.UpdateManager;
import cn.m4399.operate.ui.activity.UserCenterActivity;

/**
 * What the game calls: init first, then the SDK's entries. Each entry hands on to the part that
 * does the work.
 */
public class OperateCenter {
    private static OperateCenter instance;

    private OperateCenterConfig config;
    private OnInitGloabListener initListener;
    private AccountCenterController accountCenter;
    private RechargeHelper rechargeManager;

    public static synchronized OperateCenter getInstance() {
        if (instance == null) {
            instance = new OperateCenter();
        }
        return instance;
    }

    /**
     * Starts the SDK for the game's activity: restores and validates the saved session, loads the
     * game's config and reports the outcome to the listener, which also hears of later logouts
     * and account switches.
     */
    public void init(Activity activity, OperateCenterConfig config, final OnInitGloabListener listener) {
        this.config = config;
        this.initListener = listener;
        SdkContext.getInstance().init(activity, config.getGameKey());
        CrashHandler.getInstance().register();
        File[] crashes = new File(CrashHandler.LOG_DIR).listFiles();
        for (int i = 0; crashes != null && i < crashes.length; i++) {
            new CrashReporter(ApiUrls.CRASH_REPORT, crashes[i]);
        }
        accountCenter = new AccountCenterController(activity);
        rechargeManager = new RechargeHelper(activity);
        requestTempUser();
        new SdkInitializer(activity).start(new SdkInitializer.InitCallback() {
            @Override
            public void onConfigLoaded(JSONObject config) {
                requestTempUser();
                if (SdkContext.getInstance().getGameInfo().isAutoupdateEnabled()) {
                    UpdateManager.getInstance().check();
                }
            }

            @Override
            public void onValidated(boolean checked, User user) {
                listener.onInitFinished(checked, user);
            }
        });
    }

    /**
     * The user center's games send the temp account's suid, which asks for storage first.
     */
    private void requestTempUser() {
        if (SdkContext.getInstance().getGameInfo().isUserCenter()) {
            SdkContext.getInstance().getUserInfo().requestConfig(new ApiResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    Logger.debug("Temp user config: %s", result);
                }
            });
        }
    }

    public OperateCenterConfig getConfig() {
        return config;
    }

    public OnInitGloabListener getOnInitGloabListener() {
        return initListener;
    }

    public boolean isLogin() {
        return AccountCenterController.isOffline();
    }

    /**
     * Recharges an amount (yuan, 1 to 50000) for the game's order mark and product name; the
     * outcome goes to the listener.
     */
    public void recharge(Activity activity, int amount, String mark, String subject, OnRechargeFinishedListener listener) {
        rechargeManager.recharge(activity, amount, mark, subject, listener);
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        accountCenter.login(activity, listener);
    }

    public void logout() {
        accountCenter.setTipsEnabled(false);
    }

    /**
     * Opens the login page for another account. The user is put aside (backed up) with the session
     * still live on the server, and comes back, online, if the new login fails or is cancelled.
     */
    public void switchAccount(Activity activity, final OnLoginFinishedListener listener) {
        final boolean online = isLogin();
        AccountCenterController.logout();
        accountCenter.login(activity, new OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean success, int code, User user) {
                if (!success && online) {
                    SdkContext.getInstance().getUserInfo().restoreBackup();
                    AccountCenterController.setOffline(true);
                }
                listener.onLoginFinished(success, code, user);
            }
        });
    }

    /**
     * Opens the real-name form for the logged-in user; the outcome goes to the listener.
     */
    public void authenticateName(Activity activity, NameAuthSuccessListener listener) {
        accountCenter.authenticateName(activity, listener);
    }

    /**
     * Asks the player whether to quit the game; the answer goes to the listener.
     */
    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        accountCenter.confirmQuitGame(activity, listener);
    }

    /**
     * Opens the user center (its index page) over the game.
     */
    public void openUserCenter(Activity activity) {
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
    }

    public void showFloatBall() {
        SdkContext.getInstance().getFloatBall().show();
    }

    public void hideFloatBall() {
        SdkContext.getInstance().getFloatBall().hideBall();
    }

    public void bindPhone(Activity activity, OnPhoneBindResultListener listener) {
        accountCenter.bindPhone(activity, listener);
    }

    public void checkPhoneBindState(OnCheckPhoneBindStateListener listener) {
        accountCenter.checkPhoneBindState(listener);
    }

    public interface OnInitGloabListener {
        void onInitFinished(boolean isLogin, User userInfo);

        void onUserAccountLogout(boolean fromUserCenter);

        void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User userInfo);
    }

    public interface NameAuthSuccessListener {
        void onAuthSuccess(int idcardState);

        void onCancel();
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String msg);
    }

    public interface OnPhoneBindResultListener {
        void onPhoneBindResult(int state, String msg);
    }

    public interface OnCheckPhoneBindStateListener {
        void onCheckPhoneBindState(int state, String msg);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }

    public interface OnDownloadListener {
        void onDownloadStart();

        void onDownloadProgress(long written, long total);

        void onDownloadSuccess();

        void onDownloadFail(int status, String msg);
    }
}
