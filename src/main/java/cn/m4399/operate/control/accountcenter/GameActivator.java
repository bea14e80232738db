/*
 * Activates the game with a user-entered key. It posts the device parameter, the key and the
 * user's state, when one exists, to the activation endpoint. An empty key is rejected locally
 * without any request. A JSON response with code 200 marks the shared user info as activated and
 * reports a success string. Other responses pass along the server's message, and either HTTP
 * failure reports a generic failure string.
 */
package cn.m4399.operate.control.accountcenter;

import android.text.TextUtils;

import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class GameActivator {

    public interface ActivateCallback {
        void onActivateResult(boolean success, String errorReason);
    }

    public void activateGame(String key, final ActivateCallback callback) {

        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(key)) {
            callback.onActivateResult(false, ResourceUtils.getString("m4399_ope_activation_no_null"));
            return;
        }

        final AsyncHttpClient httpClient = new OperateHttpClient();

        RequestParams requestParams = new RequestParams();
        requestParams.put("device", SdkContext.getInstance().getDeviceParam());
        requestParams.put("action_code", key);

        UserInfo mUser = SdkContext.getInstance().getUserInfo();
        // The state parameter is sent only when the user has a non-empty state.
        if (!TextUtils.isEmpty(mUser.getState())) {
            requestParams.put("state", mUser.getState());
        }
        Logger.debug("activateGame params: " + requestParams);

        httpClient.post(ApiUrls.ACTIVATE_GAME, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(
                    int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // optInt yields 0 when the code is missing, so such a response takes the failure
                // branch.
                if (null != response && response.optInt("code") == 200) {
                    SdkContext.getInstance().getUserInfo().setActivated(true);
                    callback.onActivateResult(true, ResourceUtils.getString("m4399_ope_activation_activate_success"));
                } else {
                    String errorMsg = response.optString("message");
                    callback.onActivateResult(false, errorMsg);
                }
            }

            // This overload handles a failure that has a JSON error body. The next one handles a
            // raw string body. Both report the same message.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onActivateResult(false, ResourceUtils.getString("m4399_ope_activation_activate_failure"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onActivateResult(false, ResourceUtils.getString("m4399_ope_activation_activate_failure"));
            }
        });
    }
}
