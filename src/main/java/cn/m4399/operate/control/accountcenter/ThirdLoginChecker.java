/*
 * Asks the server whether third-party login is switched on and answers through the callback's
 * onEnabled or onDisabled. The request carries the login state, device info and a fixed switch
 * key.
 */
package cn.m4399.operate.control.accountcenter;

import cn.m4399.operate.ApiPaths;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.SdkContext;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 检查第三方登陆功能开关是否开启
 */
public class ThirdLoginChecker {

    /**
     * 检查第三方登陆功能开关是否开启
     */
    public static void checkThirdLoginSwitch(final ThirdLoginCallback callback) {
        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        params.add("state", SdkContext.getInstance().getUserInfo().getState());
        params.add("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.add("key", "sdk_third_login_swith");
        client.post(ApiPaths.thirdLoginSwitch, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Enabled only when result.func_switch equals 1; a missing result, any other value
                // or a failed request all count as disabled.
                if (response.optJSONObject("result") != null && response.optJSONObject("result").optInt("func_switch") == 1) {
                    callback.onEnabled();
                } else {
                    callback.onDisabled();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                callback.onDisabled();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Unlike the other failure overload, this one does not call super before reporting
                // disabled.
                callback.onDisabled();
            }
        });
    }

    public interface ThirdLoginCallback {
        void onEnabled();
        void onDisabled();
    }

}
