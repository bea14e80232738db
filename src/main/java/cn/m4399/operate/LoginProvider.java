package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;

/**
 * One carrier's one-key login (Unicom: WoOneKeyService, Telecom: CtLoginHandler).
 */
public interface LoginProvider {
    String getCarrier();

    /** Inits the carrier's SDK with the config's keys and pre-logs in. */
    void fetchToken(ClientConfig config, OnResultListener listener);

    /** Pre-logs in again, or reuses a pre-login still valid: 0 when one-key login can go on. */
    void prepareLogin(OnResultListener listener);

    PreLoginStatus getPreLoginStatus();

    void startLogin(Activity activity, ClientConfig config, LoginUiModel uiModel,
                    OnLoginFinishedListener listener, AccountNegotiation negotiation);

    /** Logs in again with the account the user chose among several. */
    void setAppId(String appId);
}
