/*
 * Drives SDK login. login blocks repeat taps, ends at once on an invalid clipboard account,
 * refreshes remote config in the background and asks UserValidator to check the stored session.
 * ValidateCallback receives the verdict: a valid user finishes login, while a rejected one whose
 * URL contains authorize.do goes through a quick-login check and then openWebLogin. openWebLogin
 * probes the URL with a HEAD request before opening LoginActivity on it or on the backup. Every
 * result goes to the static loginListener, shared by all instances and replaced by the last
 * non-null callback given to login.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ConfigLoader;
import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.AccountStore;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.operate.ui.widget.DialogGreeting;
import cn.m4399.operate.control.onekey.api.Client;
import cn.m4399.operate.control.onekey.api.LoginNonPassword;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.Options;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Login entrance.
 */
public class LoginFlow {
    /**
     * Default listener until login receives a non-null callback; being static, the replacement
     * also serves the static handleLoginResult and every other LoginFlow.
     */
    static OperateCenter.OnLoginFinishedListener loginListener = new OperateCenter.OnLoginFinishedListener() {
        @Override
        public void onLoginFinished(boolean success, int status, User userInfo) {
            System.out.print(111);
        }
    };
    /**
     * Set when login starts and cleared by the clipboard check or by ValidateCallback, so a tap
     * while validation is pending returns at once.
     */
    boolean loggingIn; //Prevent multiple click in short time.
    private UserValidator validator;
    private ConfigLoader configLoader;

    public LoginFlow(Context context) {
        configLoader = new ConfigLoader(context);
        validator = new UserValidator();
    }

    /**
     * Finishes a login decided elsewhere. On success it records the account name, enables offline
     * use, informs the anti-fraud manager and reports status 16 with a copy of the user before any
     * UI step; on failure it reports msgCode with an empty User. Each early return skips the later
     * UI steps: a blocked ActivityGuard stops them all, and a pending captcha stops the greeting
     * and follow-up pages.
     */
    public static void handleLoginResult(boolean success, int msgCode, UserInfo userInfo,
                                         Context context) {
        if (success) {
            // Save account.
            AccountStore.getInstance().addAccount(userInfo.getName()); // 记录登录的用户名
            // User authorized. The other modules are able to use user info offline.
            AccountCenterController.setOffline(true);
            SdkContext.getInstance().getAntiFraudManager().onLogin();
            // Report login.
            loginListener.onLoginFinished(success, 16,
                    userInfo.clone());
            if (ActivityGuard.isBlocked()) {
                return;
            }
            // Show login captcha if neccessary.
            int captchaType = userInfo.getLoginValidateType();
            // A value of 0 or more means a captcha is required; resetting it to -1 keeps a later
            // call with this UserInfo from opening the captcha page again.
            if (captchaType >= 0) {
                AccountCenterLauncher.startCaptchaPage(context, captchaType, userInfo.getLoginValidateUrl());
                userInfo.setLoginValidateType(-1);
                return;
            }
            showGreeting(userInfo.getHello());

            // An inactive account goes to the security center; only an activated account with VIP
            // state 2 marks the SDK ready and shows the float ball.
            if (!userInfo.isActivated()) {
                AccountCenterLauncher.startSecurityCenter(context);
            } else if (userInfo.getVipState() == 2) {
                SdkContext.getInstance().setReady(true);
                SdkContext.getInstance().getFloatBall().show();
            }
        } else {
            loginListener.onLoginFinished(false, msgCode, new User());
        }
    }

    /**
     * Null or empty text shows nothing. The current activity hosts the dialog unless it is absent
     * or finishing, in which case the application context does.
     */
    public static void showGreeting(String hello) {
        if (!TextUtils.isEmpty(hello)) {
            // 支持传入 Application context
            // 如果没有活动 activity 来作宿主，就使用 applicationContext
            Activity currentActivity = SdkContext.getInstance().getCurrentActivity();
            DialogGreeting greet;
            if (currentActivity == null || currentActivity.isFinishing()) {
                greet = new DialogGreeting(SdkContext.getInstance().getContext());
            } else {
                greet = new DialogGreeting(currentActivity);
            }
            greet.showMessage(hello);
        }
    }

    /**
     * On success LoginActivity gets loginUrl and backupUrl; on failure the URL, status and any
     * error body are reported as login.web.validate_main, and backupUrl fills both extras.
     * onFinish dismisses the dialog after either outcome.
     */
    final void openWebLogin(final Context context, final String loginUrl,
                                   final String backupUrl) {
        Logger.debugFormat("loginUrl=%s\n, backup=%s", loginUrl, backupUrl);
        final FtnnProgressDialog progressDialog = FtnnProgressDialog.showProgress(context,
                ResourceUtils.getString("m4399_ope_loading_page"));

        // Check that the login url is reachable before opening it.
        AsyncHttpClient testLoginUrl = new AsyncHttpClient(true, 80, 443);
        testLoginUrl.head(loginUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.debug("oauth2Login: " + loginUrl);
                // Login url is OK.
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_url", loginUrl);
                intent.putExtra("backup_url", backupUrl);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                JSONObject paramsJson = new JSONObject();
                // An error while building the report is only printed, so the backup page still
                // opens.
                try {
                    paramsJson.put("url", loginUrl);

                    RequestParams responseParams = new RequestParams();
                    responseParams.put("statusCode", statusCode);
                    if (errorResponse != null) {
                        responseParams.put("errorResponse", new String(errorResponse));
                    }
                    paramsJson.put("response", responseParams.toString());

                    EventReporter.reportEvent("login.web.validate_main", paramsJson);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Logger.debug("oauth2Login: " + loginUrl);

                // Login url is not available, use the backup url.
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_url", backupUrl);
                intent.putExtra("backup_url", backupUrl);
                context.startActivity(intent);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * A non-null callback replaces the shared listener even while a login is running, so that
     * login then reports to it. Config loading and validation start together; the config result
     * only updates the data collector, and a failed load is ignored.
     */
    public void login(final Activity activity, OperateCenter.OnLoginFinishedListener callback) {
        if (callback != null) {
            loginListener = callback;
        }
        
        if (loggingIn) {
            return;
        }
        loggingIn = true;

        String accountForLoginInClipboard = ClipboardUtils.readAccount(activity);

        // An invalid clipboard account reports status -2 and clears the guard so the user can
        // retry.
        if (accountForLoginInClipboard.equals(ClipboardUtils.INVALID_ACCOUNT)) {
            loginListener.onLoginFinished(false, -2, new User());
            loggingIn = false;
            return;
        }

        // requesting configs
        configLoader.load(true, new ConfigLoader.Callback() {
            @Override
            public void onConfigLoadFailed() {
            }

            @Override
            public void onConfigLoaded(JSONObject json) {
                SdkContext.getInstance().getDataCollector()
                        .updateConfig(json.optJSONObject("operate_config"));
            }
        });

        // Validate the user
        validator.validate(activity, false, new ValidateCallback(this, activity));
    }


    /**
     * Inner class, so it clears the enclosing flow's loggingIn once it reports; its activity hosts
     * the pages and dialogs it opens.
     */
    class ValidateCallback implements UserValidator.ValidateListener {
        final Activity activity;
        final LoginFlow loginFlow;

        ValidateCallback(LoginFlow flow, Activity context) {
            this.loginFlow = flow;
            this.activity = context;
        }

        /**
         * Picks the follow-up page as handleLoginResult does, informs the anti-fraud manager, then
         * reports status 16 with the User the validator passed.
         */
        @Override
        public void validated(User userInfo) {
            // User authorized. The other modules are able to use user info offline.
            AccountCenterController.setOffline(true);
            if (!userInfo.isActivated()) {
                AccountCenterLauncher.startSecurityCenter(activity);
            } else if (userInfo.getVipState() == 2) {
                SdkContext.getInstance().setReady(true);
                SdkContext.getInstance().getFloatBall().show();
            }
            SdkContext.getInstance().getAntiFraudManager().onLogin();
            loginListener.onLoginFinished(true, 16, userInfo);
            loggingIn = false;
            return;
        }

        @Override
        public void invalidated(int code, String loginUrl, String backupUrl) {
            // A URL containing authorize.do starts the quick-login check, one containing false
            // reports status 19 with a null user, and any other URL reports status 25. Example:
            // fallbackOrFail passes a null URL, giving status 25.
            if (loginUrl != null) {
                // A web login url: check whether quick login is available first.
                if (loginUrl.contains("authorize.do")) {
                    final FtnnProgressDialog progressDialog = FtnnProgressDialog.showProgress(activity,
                            ResourceUtils.getString("m4399_ope_loading_page"));
                    ThirdLoginChecker
                            .checkThirdLoginSwitch(new QuickLoginCallback(progressDialog,
                                    loginUrl, backupUrl));
                } else if (loginUrl.contains("false")) {
                    loginListener.onLoginFinished(false, 19, null);
                }
                else {
                    loginListener.onLoginFinished(false, 25, new User());
                }
            } else {
                loginListener.onLoginFinished(false, 25, new User());
            }
            // Cleared on every branch, even while the quick-login check runs, so a new login call
            // is accepted meanwhile.
            loggingIn = false;
        }

        /**
         * Both switch outcomes end by dismissing the dialog and opening web login with the stored
         * URLs; the enabled one does so once init reports back.
         */
        class QuickLoginCallback implements ThirdLoginChecker.ThirdLoginCallback {
            final FtnnProgressDialog dialog;
            final String url;
            final String backupUrl;

            QuickLoginCallback(FtnnProgressDialog dialog, String url, String backupUrl) {
                this.dialog = dialog;
                this.url = url;
                this.backupUrl = backupUrl;
            }

            @Override
            public void onEnabled() {
                Logger.debug("quick login test 4 getClientId :" + SdkContext.getInstance().getGameInfo().getClientId());
                LoginNonPassword.init(new Options().debuggable(false)
                                .appContext(SdkContext.getInstance().getContext()),
                        new Client().withId(SdkContext.getInstance().getGameInfo().getClientId()),
                        new LoginInitListener(this));
            }

            @Override
            public void onDisabled() {
                dialog.dismiss();
                loginFlow.openWebLogin(activity, url, backupUrl);
            }

            /**
             * QUICK login init result listener
             *
             */
            class LoginInitListener implements OnResultListener {
                final QuickLoginCallback quickLogin;

                LoginInitListener(QuickLoginCallback login) {
                    this.quickLogin = login;
                }

                @Override
                public void onResult(long code, String msg) {
                    // Whatever code init returns, the dialog closes and web login opens with the
                    // original URLs.
                    Logger.debug("quick login test 4 init code :" + code);
                    Logger.debugFormat("ExampleLogin: When LoginNonPassword inited: %s, %s", code, msg);
                    quickLogin.dialog.dismiss();
                    // Fall on password login
                    loginFlow.openWebLogin(activity, quickLogin.url,
                            quickLogin.backupUrl);
                }
            }
        }
    }
}
