/*
 * Caches the latest getLoginPhone reply from the carrier SDK and decides whether it can be reused.
 * preLogin always queries the SDK and reports the raw code and message. fetchLoginPhone answers
 * with a cached marker while the stored result is still valid, and queries again otherwise. The
 * getters give the stored mobile and access code to the login screen.
 */
package cn.m4399.operate.control.onekey.wo;

import cn.m4399.operate.AppContextHolder;
import cn.m4399.operate.LogUtil;
import cn.m4399.operate.TaskCallback;
import cn.m4399.operate.TaskResult;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;

import com.unicom.xiaowo.account.shield.ResultListener;

class WoPreLoginManager {
    /**
     * Overwritten by every SDK reply, failed ones included, so a failed refresh replaces an
     * earlier valid result.
     */
    private WoPreLoginStatus preLoginResult;

    private boolean isPreLoginValid() {
        return (preLoginResult != null && preLoginResult.isValid());
    }

    void preLogin(final OnResultListener listener) {
        // Timeouts are set only on this path; fetchLoginPhone uses whatever values the SDK holds.
        WoOneKeyService.getSdk().setTimeout(10000, 10000, 10000);
        WoOneKeyService.getSdk().getLoginPhone(AppContextHolder.getContext(), new ResultListener() {
            @Override
            public void onResult(String data) {
                preLoginResult = WoPreLoginStatus.parse(data);
                LogUtil.info("====== 1.2 Pre-Login XiaoWo SDK: %s", isPreLoginValid());
                LogUtil.error("****** 1.2 Pre-Login XiaoWo SDK: %s", data);
                listener.onResult(preLoginResult.resultCode, preLoginResult.resultMsg);
            }
        });
    }

    void fetchLoginPhone(final TaskCallback<WoPreLoginStatus> callback) {
        if (isPreLoginValid()) {
            LogUtil.debug("====== 2.1.0 Wo SDK use current preLogin state");
            // The cached branch carries no status data, only the CACHED marker; callers read the
            // phone and code through the getters.
            callback.onResult(new TaskResult<>(TaskResult.CACHED));
            return;
        }

        WoOneKeyService.getSdk().getLoginPhone(AppContextHolder.getContext(), new ResultListener() {
            @Override
            public void onResult(String data) {
                preLoginResult = WoPreLoginStatus.parse(data);
                LogUtil.info("====== 2.1.1 Wo SDK preLogin: %s", isPreLoginValid());
                LogUtil.error("****** 2.1.1 Wo SDK preLogin: %s", data);
                // The success flag is isValid, so a zero code counts as success only while its
                // five-minute window is open.
                callback.onResult(new TaskResult<>(
                        preLoginResult.resultCode,
                        preLoginResult.isValid(),
                        preLoginResult.resultMsg));
            }
        });
    }

    String getPhoneNumber() {
        return preLoginResult != null ? preLoginResult.mobile : "";
    }

    String getAccessCode() {
        return preLoginResult != null ? preLoginResult.accessCode : "";
    }

    /**
     * Dereferences preLoginResult without a null check, so it needs at least one SDK reply first.
     */
    PreLoginStatus getStatus() {
        return new PreLoginStatus(preLoginResult.resultCode,
                preLoginResult.operatorType,
                preLoginResult.mobile);
    }
}
