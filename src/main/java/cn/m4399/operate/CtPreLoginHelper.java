package cn.m4399.operate;

import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;

/**
 * Keeps the Telecom SDK's pre-login, reused while it is valid.
 */
class CtPreLoginHelper {
    private CtPreLoginResult preLoginResult;

    private void request(final TaskCallback<CtPreLoginResult> callback) {
        CtAuth.getInstance().requestPreLogin(new CtSetting(10000, 10000, 10000), new ResultListener() {
            @Override
            public void onResult(String data) {
                preLoginResult = CtPreLoginResult.parse(data);
                LogUtil.info("====== 2.1.1 Ct SDK preLogin: %s", preLoginResult);
                callback.onResult(new TaskResult<CtPreLoginResult>(preLoginResult.result,
                        preLoginResult.isValid(), preLoginResult.getErrorMessage(), preLoginResult));
            }
        });
    }

    void preLogin(final OnResultListener listener) {
        request(new TaskCallback<CtPreLoginResult>() {
            @Override
            public void onResult(TaskResult<CtPreLoginResult> result) {
                listener.onResult(result.getCode(), result.getMessage());
            }
        });
    }

    void requestPreLogin(TaskCallback<CtPreLoginResult> callback) {
        if (preLoginResult != null && preLoginResult.isValid()) {
            callback.onResult(new TaskResult<CtPreLoginResult>(TaskResult.CACHED));
            return;
        }
        request(callback);
    }

    PreLoginStatus getStatus() {
        return preLoginResult == null ? null
                : new PreLoginStatus(preLoginResult.result, preLoginResult.operatorType, "");
    }

    void reset() {
        preLoginResult = null;
    }
}
