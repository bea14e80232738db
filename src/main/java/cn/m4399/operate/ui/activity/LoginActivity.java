/*
 * Runs the SDK login screen by choosing one of three paths at creation. The first is an OAuth
 * intent to an external app, used when the game enables it and that app resolves. The second is
 * web login, used when a stored preference asks for it. Otherwise a password-free quick-login
 * check runs, whose UI can fall back to web login. Web login loads a CustomWebFragment whose page
 * talks to a LoginUrlHandler through a JavaScript interface, while LoginWebHandler watches page
 * events. Failure and cancel paths end in reportResult, and successful paths pass tokens to
 * urlHandler.onSSOLoginSuccess.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.control.accountcenter.LoginFlow;
import cn.m4399.operate.control.accountcenter.LoginUrlHandler;
import cn.m4399.operate.control.accountcenter.MessageListener;
import cn.m4399.operate.control.onekey.api.AccountCandidate;
import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.LoginNonPassword;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.User;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.KeyValueStore;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebViewListener;
import cn.m4399.operate.ui.widget.AccountSelectDialog;
import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ResultMessages;
import cn.m4399.operate.EventReporter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the AccountNegotiation and OnLoginFinishedListener for quick login;
 * LoginWebHandler, InterceptTimer and the click listeners in this package read and write its
 * package-private fields.
 */
public class LoginActivity extends FragmentActivity implements AccountNegotiation, OnLoginFinishedListener {
    /**
     * URL the web fragment loads; LoginWebHandler compares it with backupUrl to decide whether a
     * failed load should retry the backup.
     */
    String loginUrl;
    String backupUrl;
    /**
     * Current page-load watchdog; it is replaced on every page start and cancelled in onDestroy so
     * it cannot fire after the activity is gone.
     */
    CountDownTimer interceptTimer;
    /**
     * Created in onCreate before any login path runs, since showWebLogin, onLoginFinished and
     * onActivityResult all use it.
     */
    LoginUrlHandler urlHandler;
    /**
     * Null until showWebLogin runs; onKeyDown forwards back presses only once it is set.
     */
    CustomWebFragment webFragment;
    /**
     * Kept so that failure events in onCreate and onActivityResult can report the extras that were
     * sent.
     */
    private Intent oauthIntent;
    // web view listener
    private WebViewListener webListener = new LoginWebHandler(this);

    /**
     * Puts msg into ResultMessages.messages under key 22, the same code that is then passed to
     * reportResult.
     */
    private void showError(String msg) {
        ResultMessages.messages.put(22, msg);
        reportResult(22);
    }

    /**
     * Asks LoginNonPassword whether quick login is supported. The answer arrives in
     * LoginResultListener.onResult, which either shows the quick-login UI or falls back to web
     * login.
     */
    private void checkQuickLogin() {
        LoginNonPassword.canSupport(new LoginResultListener(this));
    }

    /**
     * Finishes the Activity that hosts the view. A null view, a null context or a non-Activity
     * context makes this a no-op, which covers every call made with a null view.
     */
    private void finishFromView(View view) {
        if (null == view || null == view.getContext() || !(view.getContext() instanceof Activity)) {
            return;
        }

        ((Activity) view.getContext()).finish();
    }

    /**
     * True only when game info exists, its gamebox-auth switch is on, and the OAuth action
     * resolves to an activity in one fixed package; a match in any other package is rejected.
     */
    private boolean isOauthAvailable() {
        if (null == SdkContext.getInstance().getGameInfo() || !SdkContext.getInstance().getGameInfo().isSwitchGameboxAuthLogin()) {
            return false;
        }
        Intent test = new Intent("com.m4399.gamecenter.action.OAUTH");
        ComponentName componentName = test.resolveActivity(getPackageManager());
        return componentName != null && "com.m4399.gamecenter".equals(componentName.getPackageName());
    }

    /**
     * Builds the web-login UI: it inflates the layout, configures a CustomWebFragment, hands both
     * URLs to urlHandler and adds the fragment to the framelayout container. loginUrl and
     * backupUrl must be set before calling.
     */
    private void showWebLogin() {
        setContentView(ResourceUtils.getLayoutId("m4399_ope_activity_login"));
        webFragment = new CustomWebFragment();
        webFragment.setNavTitle(ResourceUtils.getString("m4399_ope_login_title"));
        webFragment.setNavCompact(true);
        webFragment.setContainerId(ResourceUtils.getId("framelayout"));
        webFragment.setRightButtonText(ResourceUtils.getString("m4399_ope_back"));
        urlHandler.setUrl(loginUrl, backupUrl);
        // When the URL handler reports an error message, this reports the URL, the WebView user
        // agent and the error text, then finishes and shows the text as a toast.
        urlHandler.setListener(new MessageListener() {
            @Override
            public void onMessage(String errorResponse) {
                JSONObject result = new JSONObject();
                try {
                    result.put("url", loginUrl);
                    RequestParams rp = new RequestParams();
                    // The user agent is added only when settings and the agent string are both
                    // non-null.
                    if (null != webFragment.getSettings() && null != webFragment.getSettings().getUserAgentString()) {
                        rp.put("ua", webFragment.getSettings().getUserAgentString());
                    }
                    if (null != errorResponse) {
                        rp.put("errorResponse", errorResponse);
                    }
                    result.put("response", rp.toString());
                    EventReporter.reportEvent("login.web.load_url", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
                Toast.makeText(LoginActivity.this, errorResponse, Toast.LENGTH_LONG).show();
            }
        });
        webFragment.addJsInterface(urlHandler, "LoginNativeInterface");
        webFragment.setListener(webListener);
        webFragment.setUrlAndLoad(loginUrl);
        // commitAllowingStateLoss lets this run from the asynchronous HEAD callbacks even after
        // the activity's state was saved, where a plain commit would throw IllegalStateException.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(ResourceUtils.getId("framelayout"), webFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Starts web login. With webLogin true, both URLs come from the intent extras login_url and
     * backup_url. With false, a HEAD request probes the main URL (from getAccountName) and picks
     * it on success. On any failure, both loginUrl and backupUrl become the backup (from
     * getAccountToken), so LoginWebHandler.onReceivedError will not retry. For example, a 404 from
     * the main URL loads the backup and reports login.web.validate_main with statusCode 404. The
     * false path needs a non-null view for its dialog context.
     */
    final void loadLogin(boolean webLogin, final View view) {
        // 判断网络是否通
        if (webLogin) {
            loginUrl = getIntent().getStringExtra("login_url");
            backupUrl = getIntent().getStringExtra("backup_url");
            showWebLogin();
            finishFromView(view);
            return;
        }
        final String url = SdkContext.getInstance().getAccountName();
        final String backupUrl = SdkContext.getInstance().getAccountToken();
        // Shown on the clicked view's context and dismissed in onFinish, which runs after either
        // success or failure.
        final Dialog progressDialog = FtnnProgressDialog.showProgress(view.getContext(), ResourceUtils.getString("m4399_ope_loading_page"));
        AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
        client.head(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loginUrl = url;
                // The field is qualified because the local backupUrl shadows it.
                LoginActivity.this.backupUrl = backupUrl;
                showWebLogin();
                finishFromView(view);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loginUrl = backupUrl;
                LoginActivity.this.backupUrl = backupUrl;
                showWebLogin();
                JSONObject result = new JSONObject();
                try {
                    result.put("url", url);
                    RequestParams rp = new RequestParams();
                    // In this HTTP library, statusCode is 0 when no HTTP response arrived, for
                    // example on a connection error.
                    rp.put("statusCode", statusCode);
                    if (null != responseBody) {
                        // Decodes the body with the platform default charset.
                        rp.put("errorResponse", new String(responseBody));
                    }
                    result.put("response", rp.toString());
                    EventReporter.reportEvent("login.web.validate_main", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finishFromView(view);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Passes false, the code and null to LoginFlow.handleLoginResult, then finishes; every error
     * and cancel path in this package ends here.
     */
    void reportResult(int code) {
        LoginFlow.handleLoginResult(false, code, null, this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interceptTimer != null) {
            interceptTimer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ActivityGuard asks for it, orientation comes from screen_orientation in the device
        // store. An empty value gives 0, which is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, while
        // a stored "1" gives portrait. ResourceUtils is re-initialised only on this branch.
        if (ActivityGuard.shouldRestoreOrientation()) {
            int orientation;
            String screenOrientation = new KeyValueStore(this, "device").getString("screen_orientation");
            orientation = TextUtils.isEmpty(screenOrientation) ? 0 : Integer.parseInt(screenOrientation);
            setRequestedOrientation(orientation);
            ResourceUtils.init(this);
        } else {
            setRequestedOrientation(OperateCenter.getInstance().getConfig().getLoginOrientation());
        }

        urlHandler = new LoginUrlHandler(this);
        // Path choice: the OAuth app if available, else web login if LOGIN_TYPE_WAP is set, else
        // the quick-login support check.
        if (isOauthAvailable()) {
            try {
                // The translucent theme keeps this activity visually empty while the external app
                // handles login; the result comes back in onActivityResult.
                setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

                GameInfo info = SdkContext.getInstance().getGameInfo();
                String gameKey = OperateCenter.getInstance().getConfig().getGameKey();
                String channel = SdkContext.getInstance().getGameInfo().getChannel();
                oauthIntent = new Intent("com.m4399.gamecenter.action.OAUTH");
                oauthIntent.setPackage("com.m4399.gamecenter");
                oauthIntent.putExtra("client_id", info.getClientId());
                // game_id is sent as an int, parsed with a default of 0.
                oauthIntent.putExtra("game_id", ParseUtils.toInt(info.getGameId(), 0));
                oauthIntent.putExtra("device_id", SdkContext.getInstance().getDeviceInfo().getDeviceId());
                oauthIntent.putExtra("game_key", gameKey);
                oauthIntent.putExtra("channel", channel);
                Logger.printf("Gamebox oauth2 params: %s", oauthIntent.toString());
                startActivityForResult(oauthIntent, 0);
            } catch (Exception e) {
                JSONObject result = new JSONObject();
                try {
                    Bundle params = oauthIntent.getExtras();
                    if (params != null) {
                        result.put("params", params.toString());
                    }
                    result.put("package", oauthIntent.getPackage());
                    result.put("reason", e.toString());
                    EventReporter.reportEvent("login.auth.launch_app", result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                reportResult(18);
            }
        } else if (SdkContext.getInstance().getBooleanPref("LOGIN_TYPE_WAP", false)) {
            Logger.debug("quick login test 4 LOGIN_TYPE_WAP state :" + true);
            loadLogin(true, null);
        } else {
            Logger.debug("quick login test 4 LOGIN_TYPE_WAP state :" + false);
            checkQuickLogin();
        }
    }

    /**
     * Shows a dialog to pick one of several quick-login accounts; cancelling it reports code 18.
     */
    @Override
    public void onMultiAccount(String shownName, List<AccountCandidate> candidates) {
        new AccountSelectDialog(this, shownName, candidates, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportResult(18);
            }
        }).show();
    }

    /**
     * Outcome of quick login. Code 0 with a valid user completes SSO with the user's refresh token
     * and uid, while 0 without a valid user shows msg as error 22. Code 80200 reports 18. Code 102
     * stores LOGIN_TYPE_WAP and switches to web login now and on later launches. Any other code,
     * for example 500, reports msg under code 22.
     */
    @Override
    public void onLoginFinished(long code, String msg, User user) {
        if (code == 0) {
            if (null != user && user.isValid()) {
                urlHandler.onSSOLoginSuccess(user.refreshToken(), user.uid(), "4399", true);
            } else {
                showError(msg);
            }
        } else if (code == 80200) {
            reportResult(18);
        } else if (code == 102) {
            SdkContext.getInstance().putBooleanPref("LOGIN_TYPE_WAP", true);
            loadLogin(true, null);
        } else {
            showError(msg);
        }
    }

    /**
     * Handles the OAuth app's result; only resultCode is inspected, so requestCode is ignored.
     * RESULT_CANCELED reports 18. RESULT_OK with data completes SSO unless device info is missing.
     * RESULT_OK without data, and any other code, report a login.auth.refresh_token event with the
     * result code and then 18.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                reportResult(18);
                break;
            case Activity.RESULT_OK:
                if (data != null) {
                    //验证是否登陆成功，成功则存储数据
                    Logger.debug(data.getExtras().toString());
                    Logger.debug(data.toString());
                    String refreshToken = data.getStringExtra("refresh_token");
                    String accountType = data.getStringExtra("account_type");
                    String udid = data.getStringExtra("udid");
                    Logger.printf("%s", udid);
                    // Without device info the udid cannot be stored, so login ends with code 18
                    // and an event logs the extras that were sent.
                    if (null == SdkContext.getInstance().getDeviceInfo()) {
                        Logger.printf("%s", "getDeviceInfo() == null");
                        reportResult(18);
                        JSONObject result = new JSONObject();
                        try {
                            if (oauthIntent != null && oauthIntent.getExtras() != null) {
                                result.put("params", oauthIntent.getExtras().toString());
                            }
                            RequestParams rp = new RequestParams();
                            rp.put("statusCode", resultCode);
                            result.put("response", rp.toString());
                            EventReporter.reportEvent("login.auth.refresh_token", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The udid returned by the app replaces the device's stored one before SSO
                        // completes.
                        SdkContext.getInstance().getDeviceInfo().setUdid(udid);
                        // uid stays empty when the extra is absent. A String extra is used as is.
                        // For other types getStringExtra yields null, because Bundle returns null
                        // on a type mismatch, and the long read recovers the value: a Long 1234
                        // becomes "1234", while a non-Long value gives "0".
                        String uid = "";
                        if (data.hasExtra("uid")) {
                            try {
                                uid = data.getStringExtra("uid");
                            } catch (Exception e) {
                                uid = String.valueOf(data.getLongExtra("uid", 0));
                            }
                            if (null == uid) {
                                uid = String.valueOf(data.getLongExtra("uid", 0));
                            }
                        }
                        urlHandler.onSSOLoginSuccess(refreshToken, uid, accountType, false);
                    }
                } else {
                    JSONObject result = new JSONObject();
                    try {
                        if (oauthIntent != null && oauthIntent.getExtras() != null) {
                            result.put("params", oauthIntent.getExtras().toString());
                        }
                        RequestParams rp = new RequestParams();
                        rp.put("statusCode", resultCode);
                        result.put("response", rp.toString());
                        EventReporter.reportEvent("login.auth.refresh_token", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.error("RESULT_DATA:NULL");
                    reportResult(18);
                }
                break;
            default:
                JSONObject result = new JSONObject();
                try {
                    if (oauthIntent != null && oauthIntent.getExtras() != null) {
                        result.put("params", oauthIntent.getExtras().toString());
                    }
                    RequestParams rp = new RequestParams();
                    rp.put("statusCode", resultCode);
                    result.put("response", rp.toString());
                    EventReporter.reportEvent("login.auth.refresh_token", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.error("RESULT_CODE:OTHER");
                reportResult(18);
                break;
        }
    }

    /**
     * Back presses go to the web fragment's goBack once it exists. The method always returns false
     * and never calls super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null) {
            webFragment.goBack();
        }
        return false;
    }
}
