package cn.m4399.operate;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Map;

/**
 * Posts the params to the one-key login's server and reads the reply as a T. The result carries
 * the reply's code and message; it succeeds when T accepts the reply.
 */
public class TokenExchangeRequest<T extends ResponseParser> {
    private final String url;
    private final Map<String, String> params;
    private final Class<T> type;
    private final TaskCallback<T> callback;

    public TokenExchangeRequest(String url, Map<String, String> params, Class<T> type, TaskCallback<T> callback) {
        this.url = url;
        this.params = params;
        this.type = type;
        this.callback = callback;
    }

    public void execute() {
        new OperateHttpClient().post(url, new RequestParams(params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                long code = response.optLong("code");
                String message = response.optString("message");
                try {
                    T data = type.newInstance();
                    if (data.isSuccess(statusCode, response)) {
                        data.parseResponse(response);
                        callback.onResult(new TaskResult<T>(code, true, message, data));
                        return;
                    }
                } catch (Exception e) {
                    LogUtil.warn("Exchange reply not read: %s", e);
                }
                callback.onResult(new TaskResult<T>(code, false, message));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onResult(new TaskResult<T>(ResultCode.ERROR_ABNORMAL_RESPONSE, false,
                        ResourceUtils.getString("m4399_login_error_normal")));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onResult(new TaskResult<T>(ResultCode.ERROR_ABNORMAL_RESPONSE, false,
                        ResourceUtils.getString("m4399_login_error_normal")));
            }
        });
    }
}
