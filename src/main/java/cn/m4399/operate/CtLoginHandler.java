/*
 * Runs the China Telecom one-key login through the CtAuth SDK. The flow is: initialise the SDK
 * with the telecom key and secret, run a pre-login through CtPreLoginHelper, open the SDK's
 * authorization page, and on success exchange the returned codes for a login through
 * LoginExchange. The handler keeps state between calls: the phone value captured after pre-login
 * and the auth result captured after the auth page. buildLoginParams and setAppId both read these
 * later.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 天翼登录处理器
 */
public class CtLoginHandler implements LoginProvider {

    /**
     * Fixed when the handler is built, from the carrier current at that moment.
     */
    private final String providerName = Carrier.current().name();
    private final CtPreLoginHelper sessionHolder = new CtPreLoginHelper();
    /**
     * Set only by initCtSdk and never cleared.
     */
    private boolean initialized;
    private String phone;
    /**
     * Holds the last successful auth result. buildLoginParams dereferences it, so it must be set
     * before setAppId runs.
     */
    private CtAuthResult authResult;

    @Override
    public String getCarrier() {
        return providerName;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public void fetchToken(ClientConfig config, final OnResultListener listener) {
        // Initialises the SDK on every call, unlike startLogin, which does so only when not yet
        // initialised.
        initCtSdk(config);
        sessionHolder.preLogin(listener);
    }

    @Override
    public PreLoginStatus getPreLoginStatus() {
        return sessionHolder.getStatus();
    }

    @Override
    public void prepareLogin(final OnResultListener listener) {
        if (isInitialized()) {
            sessionHolder.requestPreLogin(new TaskCallback<CtPreLoginResult>() {
                @Override
                public void onResult(TaskResult<CtPreLoginResult> result) {
                    listener.onResult(result.getCode(), result.getMessage());
                }
            });
        } else {
            // Without prior initialisation the listener gets error 80103, and no pre-login is
            // attempted.
            listener.onResult(80103L, ResourceUtils.getString("m4399_login_error_not_inited"));
        }
    }

    @Override
    public void startLogin(final Activity activity, final ClientConfig config, final LoginUiModel model,
            final OnLoginFinishedListener listener, final AccountNegotiation negotiation) {
        // Initialises lazily, so startLogin can run without an earlier fetchToken.
        if (!initialized) {
            initCtSdk(config);
            LogUtil.info("====== 3.1 Login-Ct: 3rd service OK: %s", initialized);
        }
        sessionHolder.requestPreLogin(new TaskCallback<CtPreLoginResult>() {
            @Override
            public void onResult(TaskResult<CtPreLoginResult> result) {
                if (result.isSuccess()) {
                    // The phone value comes from the config and is captured only after a
                    // successful pre-login.
                    phone = config.getApiTelecom();
                    launchCtAuth(activity, model, negotiation);
                } else {
                    LoginManager.notifyLoginFinished(listener, result.getCode(), result.getMessage());
                }
            }
        });
    }

    @Override
    public void setAppId(String appId) {
        // Reuses the stored phone and auth result, with the given app id as username. Needs an
        // earlier successful auth.
        LoginExchange.exchangeToken(phone, buildLoginParams(appId), LoginManager.getInstance().getLoginListener());
    }

    private void initCtSdk(ClientConfig config) {
        CtAuth.getInstance().init(
                AppContextHolder.getContext(),
                config.getKeyTelecom(),
                config.getSecretTelecom(),
                AppContextHolder.getApplication());
        initialized = true;
        LogUtil.info("====== 1.2 Init 3rd service: %s ======", getCarrier() + ", " + isInitialized());
    }

    private void launchCtAuth(final Activity activity, final LoginUiModel model,
            final AccountNegotiation negotiation) {
        final OnLoginFinishedListener listener = LoginManager.getInstance().getLoginListener();
        AuthConfigFactory factory = new AuthConfigFactory(activity.getLayoutInflater());
        LogUtil.debug("====== 3.2 Login-Ct use 3rd service...");
        CtAuth.getInstance().openAuthActivity(activity, factory.buildPageConfig(model), factory.buildViewConfig(model),
                new ResultListener() {
                    @Override
                    public void onResult(String jsonString) {
                        // The auth page is closed first on every result, whether it succeeded or
                        // not.
                        CtAuth.getInstance().finishAuthActivity();
                        // 处理登录回调
                        CtAuthResult resultCopy = CtAuthResult.parse(jsonString);
                        LogUtil.info("====== 3.3 Login-Ct callback: %s", resultCopy.isSuccess());
                        LogUtil.error("****** 3.3 Login-Ct callback: %s", resultCopy.getCode());
                        if (resultCopy.isSuccess()) {
                            authResult = resultCopy;
                            // A success stores the result before building params, because
                            // buildLoginParams reads the field. The username is empty here.
                            LoginExchange.exchangeTokenWithNegotiation(phone, buildLoginParams(""), listener, negotiation);
                        } else {
                            LoginManager.notifyLoginFinished(listener, resultCopy.getCode(), resultCopy.getMessage());
                        }
                        // Pre-login state is cleared after both outcomes.
                        sessionHolder.reset();
                    }
                });
    }

    private Map<String, String> buildLoginParams(String username) {
        String sdkClientId = LoginManager.getInstance().getClientId();
        Map<String, String> map = new HashMap<String, String>();
        String packageName = SignUtil.getPackageName();
        map.put("accessCode", authResult.accessCode);
        map.put("authCode", authResult.authCode);
        map.put("clientId", sdkClientId);
        map.put("packageName", packageName);
        map.put("username", username);
        // The signature covers the same five values in this fixed order, so the username signed
        // must match the map entry.
        map.put("sign", SignUtil.sign(new String[] {
                authResult.accessCode,
                authResult.authCode,
                sdkClientId,
                packageName,
                username}));

        return map;
    }
}
