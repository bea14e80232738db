/*
 * Logs the current user out and reports the result to a CaptchaListener. logout() first tears down
 * local session state, then posts the device info and login state to the logout endpoint. The
 * asynchronous handler turns the HTTP outcome into onLogoutSuccess or onLogoutError. cancel()
 * stops requests sent through this presenter's own client.
 */
package cn.m4399.operate;

import cn.m4399.operate.control.accountcenter.AccountCenterController;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class CaptchaPresenter implements Presenter {

    /**
     * Each presenter owns its own client, so cancel() reaches only requests this instance sent.
     */
    private OperateHttpClient httpClient = new OperateHttpClient();
    private CaptchaListener callback;

    public CaptchaPresenter(CaptchaListener listener) {
        callback = listener;
    }

    @Override
    public void cancel() {
        // The true argument asks the library to interrupt requests that are already running, not
        // just queued ones.
        httpClient.cancelAllRequests(true);
    }

    public void logout() {
        SdkContext context = SdkContext.getInstance();
        String loginState = context.getUserInfo().getState();

        // An empty state means there is no server session to end. Success is reported at once,
        // with no request and no local teardown.
        if (ParseUtils.isEmpty(loginState)) {
            callback.onLogoutSuccess();
            return;
        }

        // Local teardown runs before the request is sent and is not rolled back if the server call
        // fails.
        AccountCenterController.logout();
        AccountCenterController.setOffline(false);
        SdkContext.getInstance().getCouponManager().cancel();

        RequestParams params = new RequestParams();
        params.put("device", context.buildJsonWithCurrentUid());
        params.put("state", loginState);
        Logger.log("logout, params: " + params);

        httpClient.post(ApiUrls.LOGOUT, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.log("onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                // The body is only logged, not inspected, so any reply that reaches this method
                // counts as a successful logout.
                callback.onLogoutSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.log("onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                // This overload runs when the failure body arrived as plain text rather than JSON,
                // and it reports a fixed message.
                callback.onLogoutError("注销失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                // A failure that carries a JSON body reports the localized network-error string,
                // looked up by resource name.
                String errorMessage = ResourceUtils.getString("m4399_ope_verify_network_err_text");
                callback.onLogoutError(errorMessage);
            }
        });

    }

    public interface CaptchaListener {

        void onLogoutSuccess();

        void onLogoutError(String reason);
    }
}
