/*
 * Fetches under-age notice content from the server and reports it through a NameAuthListener.
 * fetchUnderAgeText posts the user state, the device JSON and the caller's key. Each response path
 * then calls exactly one of onUnderAgeLoaded or onUnderAgeFailed.
 */
package cn.m4399.operate;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class NameAuthApi {

    public interface NameAuthListener {

        void onUnderAgeLoaded(AntiAuthInfo info);

        void onUnderAgeFailed();
    }

    public static void fetchUnderAgeText(final String key, final NameAuthListener listener) {
        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        // Requires a current user, since getUserInfo is dereferenced here.
        params.add("state", SdkContext.getInstance().getUserInfo().getState());
        params.add("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.add("key", key);

        client.post(ApiPaths.underAge, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.info("getUnderAgeText SUCCESS RESULT: " + response);

                int code = response.optInt("code");
                // Code 200 with a result object is parsed together with the key. Code 200 without
                // one fails without a toast.
                if (code == 200) {
                    if (response.optJSONObject("result") != null) {
                        listener.onUnderAgeLoaded(new AntiAuthInfo().parse(response.optJSONObject("result"), key));
                    } else {
                        listener.onUnderAgeFailed();
                    }
                } else {
                    // Any other code shows the server message, or a local fallback text when the
                    // message is absent.
                    ToastUtils
                            .show(SdkContext.getInstance().getContext(), response.optString("message",
                                    ResourceUtils.getString("m4399_rec_result_error_data")));
                    listener.onUnderAgeFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                // The JSON failure overload also runs the parent handler before showing the toast.
                super.onFailure(statusCode, headers, t, errorResponse);
                ToastUtils
                        .show(SdkContext.getInstance().getContext(),
                                ResourceUtils.getString("m4399_rec_result_faile_fetch_online_date"));
                listener.onUnderAgeFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The text failure overload shows the same toast and calls the same failure
                // callback.
                ToastUtils
                        .show(SdkContext.getInstance().getContext(),
                                ResourceUtils.getString("m4399_rec_result_faile_fetch_online_date"));
                listener.onUnderAgeFailed();
            }
        });
    }
}
