package cn.m4399.operate;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.control.onekey.api.AccountCandidate;
import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.Client;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.Options;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;
import cn.m4399.operate.control.onekey.wo.WoOneKeyService;

/**
 * The core of the one-key login: loads the carriers' keys and exchange addresses (ClientConfig)
 * for the client, picks the provider of the SIM's carrier (Carrier.current) and hands each
 * step to it.
 */
public class LoginManager {
    private static final String VERSION = "1.0.0";
    private static LoginManager instance;

    private boolean inited;
    private String clientId;
    private ClientConfig config;
    private LoginProvider provider;
    private OnLoginFinishedListener loginListener;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void notifyLoginFinished(OnLoginFinishedListener listener, long code, String msg) {
        if (listener != null) {
            listener.onLoginFinished(code, msg, null);
        }
    }

    public boolean isInited() {
        return inited;
    }

    public void init(Options options, Client client, final OnResultListener listener) {
        AppContextHolder.init(options.appContext());
        clientId = client.id();
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", clientId);
        new TokenExchangeRequest<ClientConfig>(ApiUrls.ONEKEY_CONFIG, params, ClientConfig.class,
                new TaskCallback<ClientConfig>() {
                    @Override
                    public void onResult(TaskResult<ClientConfig> result) {
                        LogUtil.info("====== 1.1 Init config: %s", result);
                        Carrier carrier = Carrier.current();
                        if (!result.isSuccess() || !result.getData().isComplete() || carrier == null) {
                            listener.onResult(ResultCode.FAILED,
                                    ResourceUtils.getString("m4399_login_error_not_supported"));
                            return;
                        }
                        config = result.getData();
                        provider = carrier == Carrier.Telecom ? new CtLoginHandler() : new WoOneKeyService();
                        inited = true;
                        provider.fetchToken(config, listener);
                    }
                }).execute();
    }

    public void checkLoginSupport(OnResultListener listener) {
        if (!inited) {
            listener.onResult(ResultCode.ERROR_NOT_INITED, ResourceUtils.getString("m4399_login_error_not_inited"));
            return;
        }
        provider.prepareLogin(listener);
    }

    public PreLoginStatus getPreLoginStatus() {
        return provider == null ? null : provider.getPreLoginStatus();
    }

    public void login(Activity activity, OnLoginFinishedListener listener, AccountNegotiation negotiation,
                      LoginUiModel uiModel) {
        loginListener = listener;
        if (!inited) {
            notifyLoginFinished(listener, ResultCode.ERROR_NOT_INITED,
                    ResourceUtils.getString("m4399_login_error_not_inited"));
            return;
        }
        provider.startLogin(activity, config, uiModel, listener, negotiation);
    }

    public void onAccountNegotiated(AccountCandidate candidate) {
        provider.setAppId(candidate.username());
    }

    public OnLoginFinishedListener getLoginListener() {
        return loginListener;
    }

    public String getClientId() {
        return clientId;
    }

    public LoginProvider getLoginCore() {
        return provider;
    }
}
