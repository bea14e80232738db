/*
 * Requests name-authentication data from the server and hands the parsed result to a callback. If
 * the current user's ID card is not editable, a warning toast ends the call and no request is
 * sent. The request posts the user's state, a device JSON built with the current uid, and a fixed
 * key to ApiPaths.nameAuthUrl. A code of 200 with a result object reaches the callback. A 200
 * without a result, any other code, or a failure calls the listener's onCancel instead. A toast is
 * shown in the non-200 and failure cases.
 */
package cn.m4399.operate;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class NameAuthHelper {
    public interface NameAuthCallback {
        void onResult(NameAuthInfo nameAuthInfo);
    }

    /**
     * Delegates unchanged to fetchNameAuth.
     */
    public static void fetchInfo(OperateCenter.NameAuthSuccessListener listener, NameAuthCallback callback) {
        fetchNameAuth(listener, callback);
    }

    /**
     * 获取防沉迷认证信息
     */
    public static void fetchNameAuth(final OperateCenter.NameAuthSuccessListener listener, final NameAuthCallback callback) {
        if (!SdkContext.getInstance().getUserInfo().isIdcardEditable()) {
            ToastUtils.show(SdkContext.getInstance().getContext(), ResourceUtils.getString("m4399_ope_name_auth_warn"));
            return;
        }

        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        params.add("state", SdkContext.getInstance().getUserInfo().getState());
        params.add("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.add("key", "sdk_smrz_window");
        client.post(ApiPaths.nameAuthUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
                Logger.debug("getNameAuthText SUCCESS RESULT: " + rawJsonResponse);
                int code = rawJsonResponse.optInt("code");
                if (code == 200) {
                    JSONObject result = rawJsonResponse.optJSONObject("result");
                    if (result != null) {
                        // callback is used without a null check, so it must be non-null whenever
                        // the server returns a result. listener, by contrast, may be null.
                        callback.onResult(new NameAuthInfo().parse(rawJsonResponse.optJSONObject("result")));
                    } else {
                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                } else {
                    // The server's message is shown when present. Otherwise a local error string
                    // is used.
                    ToastUtils.show(SdkContext.getInstance().getContext(), rawJsonResponse.optString("message", ResourceUtils.getString("m4399_rec_result_error_data")));
                    if (null != listener) {
                        listener.onCancel();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This overload runs when the failure comes with a JSON body or none. It calls the
                // parent handler before toasting.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtils.show(SdkContext.getInstance().getContext(), ResourceUtils.getString("m4399_rec_result_faile_fetch_online_date"));
                if (null != listener) {
                    listener.onCancel();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.show(SdkContext.getInstance().getContext(), ResourceUtils.getString("m4399_rec_result_faile_fetch_online_date"));
                if (null != listener) {
                    listener.onCancel();
                }
            }
        });
    }
}
