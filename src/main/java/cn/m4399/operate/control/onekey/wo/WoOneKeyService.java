/*
 * Provides carrier one-tap login by wrapping UniAccountHelper. It initialises the SDK with the app
 * id and secret from ClientConfig, hands phone pre-fetching to WoPreLoginManager, and launches
 * WoLoginActivity once a pre-login succeeds. The activity reads uiModel and loginCallback back
 * from this instance. On success the callback stores the returned access token and passes a signed
 * parameter map to LoginExchange. fetchToken or startLogin must have initialised the SDK before
 * prepareLogin can succeed.
 */
package cn.m4399.operate.control.onekey.wo;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.AppContextHolder;
import cn.m4399.operate.Carrier;
import cn.m4399.operate.ClientConfig;
import cn.m4399.operate.LoginExchange;
import cn.m4399.operate.LoginManager;
import cn.m4399.operate.LoginProvider;
import cn.m4399.operate.LogUtil;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SignUtil;
import cn.m4399.operate.TaskCallback;
import cn.m4399.operate.TaskResult;
import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;

import com.unicom.xiaowo.account.shield.UniAccountHelper;

import java.util.HashMap;
import java.util.Map;

public class WoOneKeyService implements LoginProvider {
    /**
     * Holds the single cached pre-login result shared by fetchToken, prepareLogin and startLogin.
     */
    private final WoPreLoginManager preLoginManager = new WoPreLoginManager();

    /**
     * Set only by initSdk and never reset.
     */
    private boolean initialized;

    /**
     * Taken from config.getApiOther() when a pre-login succeeds in startLogin, and used as the
     * first argument of both token exchanges.
     */
    private String appId;
    /**
     * Set by the activity callback on success; buildLoginParams reads it, so setAppId signs with
     * the last token obtained, or null before any login.
     */
    private String accessToken;

    private TaskCallback<String> loginCallback;
    private LoginUiModel uiModel;

    static UniAccountHelper getSdk() {
        return UniAccountHelper.getInstance();
    }

    /**
     * Marks the service initialised right after calling init, without looking at any outcome of
     * that call.
     */
    private void initSdk(ClientConfig config) {
        getSdk().init(AppContextHolder.getContext(), config.getKeyOther(),
                config.getSecretOther());
        initialized = true;
        LogUtil.info("====== 1.2 Init 3rd service: %s, %s ", getCarrier(), isInitialized());
    }

    @Override
    public String getCarrier() {
        return Carrier.Unicom.name();
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void fetchToken(ClientConfig config, OnResultListener listener) {
        initSdk(config);

        preLoginManager.preLogin(listener);
    }

    @Override
    public void prepareLogin(final OnResultListener listener) {
        if (!isInitialized()) {
            listener.onResult(80103L,
                    ResourceUtils.getString("m4399_login_error_not_inited"));
            return;
        }
        preLoginManager.fetchLoginPhone(new TaskCallback<WoPreLoginStatus>() {
            @Override
            public void onResult(TaskResult<WoPreLoginStatus> result) {
                listener.onResult(result.getCode(), result.getMessage());
            }
        });
    }

    @Override
    public PreLoginStatus getPreLoginStatus() {
        return preLoginManager.getStatus();
    }

    @Override
    public void startLogin(final Activity activity,
                           final ClientConfig config,
                           final LoginUiModel uiModel,
                           final OnLoginFinishedListener listener,
                           final AccountNegotiation negotiation) {
        // Initialises lazily, then launches the screen only when fetchLoginPhone reports success;
        // otherwise its code and message go straight to the finish listener.
        if (!initialized) {
            initSdk(config);
            LogUtil.info("====== 3.1 Login-Wo: 3rd service OK: %s", initialized);
        }
        preLoginManager.fetchLoginPhone(new TaskCallback<WoPreLoginStatus>() {
            @Override
            public void onResult(TaskResult<WoPreLoginStatus> result) {
                if (result.isSuccess()) {
                    appId = config.getApiOther();
                    launchLoginActivity(activity, uiModel, negotiation);
                } else {
                    LoginManager.notifyLoginFinished(listener,
                            result.getCode(), result.getMessage());
                }
            }
        });
    }

    @Override
    public void setAppId(String appId) {
        LoginExchange.exchangeToken(this.appId,
                buildLoginParams(appId),
                LoginManager.getInstance().getLoginListener());
    }

    private void launchLoginActivity(Activity activity, LoginUiModel uiModel, final AccountNegotiation negotiation) {
        // Falls back to a default LoginUiModel, so the activity always has layout and animation
        // ids to read.
        this.uiModel = uiModel != null ? uiModel : new LoginUiModel();

        // The listener is captured now, so a listener set on LoginManager after launch is not the
        // one notified.
        final OnLoginFinishedListener loginListener = LoginManager.getInstance().getLoginListener();
        this.loginCallback = new TaskCallback<String>() {
            @Override
            public void onResult(TaskResult<String> result) {
                LogUtil.info("====== 3.3 Login-Wo callback: %s", result.isSuccess());
                LogUtil.error("****** 3.3 Login-Wo callback: %s", result);

                if (result.isSuccess()) {
                    WoOneKeyService.this.accessToken = result.getData();
                    LoginExchange.exchangeTokenWithNegotiation(WoOneKeyService.this.appId,
                            buildLoginParams(""),
                            loginListener, negotiation);
                } else {
                    LoginManager.notifyLoginFinished(loginListener, result.getCode(), result.getMessage());
                }
                // Cleared after each result, so a WoLoginActivity created later gets null from
                // getLoginCallback; an activity already open keeps its own reference.
                loginCallback = null;
            }
        };

        LogUtil.debug("====== 3.2 Login-Wo start activity...");

        Intent intent = new Intent(activity, WoLoginActivity.class);
        // The extra keys must match those read in WoLoginActivity.readIntentData; the values come
        // from the cached pre-login, or are empty strings when none is stored.
        intent.putExtra("UnicomLoginActivity.KEY_DESENSITISED_PHONE_NO", preLoginManager.getPhoneNumber());
        intent.putExtra("UnicomLoginActivity.KEY_DESENSITISED_ACCESS_CODE", preLoginManager.getAccessCode());
        activity.startActivity(intent);

        activity.overridePendingTransition(
                this.uiModel.startEnterAnimation(),
                this.uiModel.startExitAnimation());
    }

    /**
     * Builds the exchange payload. sign covers accessToken, clientId, packageName and countId in
     * that order, so every map value must match what was signed. The normal login path passes an
     * empty countId.
     */
    private Map<String, String> buildLoginParams(String countId) {
        String clientId = LoginManager.getInstance().getClientId();
        Map<String, String> params = new HashMap<>();
        String packageName = SignUtil.getPackageName();

        params.put("accessToken", this.accessToken);
        params.put("clientId", clientId);
        params.put("packageName", packageName);
        params.put("username", countId);
        params.put("sign", SignUtil.sign(this.accessToken, clientId, packageName, countId));

        return params;
    }

    TaskCallback<String> getLoginCallback() {
        return loginCallback;
    }

    LoginUiModel getUiModel() {
        return uiModel;
    }
}
