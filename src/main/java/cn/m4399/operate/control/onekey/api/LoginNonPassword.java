package cn.m4399.operate.control.onekey.api;

import android.app.Activity;

import cn.m4399.operate.LoginManager;

/**
 * Login without a password.
 */
public class LoginNonPassword {
    public static String getVersion() {
        return LoginManager.getVersion();
    }

    public static boolean isInited() {
        return LoginManager.getInstance().isInited();
    }

    /**
     * Init SDK for login.
     *
     * @param options  Options used by the api.
     * @param client   Client info for the api.
     * @param listener Receives the result of the initialization.
     */
    public static void init(Options options, Client client, OnResultListener listener) {
        LoginManager.getInstance().init(options, client, listener);
    }

    /**
     * Ask if current SIM can support login without a password.
     *
     * @param listener Receives the result of the check.
     */
    public static void canSupport(OnResultListener listener) {
        LoginManager.getInstance().checkLoginSupport(listener);
    }

    public static PreLoginStatus getPreLoginStatus() {
        return LoginManager.getInstance().getPreLoginStatus();
    }

    /**
     * One-key login with the default UI model, refer to {@link LoginUiModel}.
     */
    public static void login(Activity activity,
                             OnLoginFinishedListener loginListener,
                             AccountNegotiation negotiation) {
        LoginManager.getInstance().login(activity, loginListener, negotiation, new LoginUiModel());
    }

    /**
     * One-key login with UI model, refer to {@link LoginUiModel}.
     */
    public static void login(Activity activity,
                             OnLoginFinishedListener loginListener,
                             AccountNegotiation negotiation,
                             LoginUiModel uiModel) {
        LoginManager.getInstance().login(activity, loginListener, negotiation, uiModel);
    }
}
