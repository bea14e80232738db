/*
 * Sends heartbeat GET requests and turns the replies into HeartbeatCode values. A HeartbeatRequest
 * is built with chained setters for URL, parameters and listener, then passed to send, which
 * issues it on a shared OperateHttpClient. send calls one of two listener overloads depending on
 * whether the reply carries a result object.
 */
package cn.m4399.operate.control.anti;

import android.text.TextUtils;

import cn.m4399.operate.OperateHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

class HeartbeatClient {

    private final OperateHttpClient client = new OperateHttpClient();

    /**
     * The JSONObject overload is used when "result" is an object; the String overload carries the
     * message when it is absent, or the failure text.
     */
    interface HeartbeatListener {
        void onResult(HeartbeatCode code, JSONObject result);

        void onResult(HeartbeatCode code, String msg);
    }

    /**
     * Each setter returns this same instance, so calls chain; parameters build up in one
     * RequestParams.
     */
    static class HeartbeatRequest {
        private String url;
        private RequestParams params = new RequestParams();
        private HeartbeatListener listener;

        HeartbeatRequest setUrl(String url) {
            this.url = url;
            return this;
        }

        HeartbeatRequest addLongParam(String key, long val) {
            params.put(key, val);
            return this;
        }

        HeartbeatRequest addStringParam(String key, String val) {
            params.put(key, val);
            return this;
        }

        HeartbeatRequest setListener(HeartbeatListener listener) {
            this.listener = listener;
            return this;
        }
    }

    void send(final HeartbeatRequest request) {
        // Without a URL or listener the request is dropped with no callback.
        if (TextUtils.isEmpty(request.url) || request.listener == null) return;

        client.get(request.url, request.params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                AntiLog.log("heartbeart request %s", response);
                // A missing code reads as 0 and becomes OTHER.
                HeartbeatCode code = HeartbeatCode.fromCode(response.optInt("code"));
                String message = response.optString("message");
                JSONObject result = response.optJSONObject("result");
                // When "result" is missing or not an object, the listener gets the message, which
                // is "" if absent.
                if (result == null) {
                    request.listener.onResult(code, message);
                } else {
                    request.listener.onResult(code, result);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // Failures with a JSON body are reported as JSON_ERR with the throwable's message.
                request.listener.onResult(HeartbeatCode.JSON_ERR, throwable.getMessage());
                AntiLog.log("heartbeart request %s", errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                AntiLog.log("heartbeart request %s", responseString);
                // Failures with a plain-text body are reported as NETWORK_ERR, with the raw body
                // as the message.
                request.listener.onResult(HeartbeatCode.NETWORK_ERR, responseString);
            }

        });
    }

}
