package cn.m4399.operate;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a page's data for the signed-in user. The callback gets code 0 with the server's
 * "result" as data, 5 when the server refuses (its code is not 200) and 2 when it can't be
 * reached.
 */
public class DataRequest {
    public static final int OK = 0;
    public static final int NETWORK_ERROR = 2;
    public static final int SERVER_ERROR = 5;

    public interface DataCallback {
        void onResult(ApiResult result);
    }

    private final Activity activity;
    private final DataCallback callback;

    public DataRequest(Activity activity, DataCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public RequestParams buildParams() {
        SdkContext sdk = SdkContext.getInstance();
        RequestParams params = new RequestParams();
        params.put("device", sdk.buildJsonWithCurrentUid());
        params.put("state", sdk.getUserInfo().getState());
        params.put("gamekey", sdk.getGameInfo().getGameKey());
        return params;
    }

    public void send(String url, RequestParams params) {
        new OperateHttpClient().post(activity, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                if (response.optInt("code") == 200 && result != null) {
                    callback.onResult(new ApiResult(OK, true, response.optString("message"), result.toString()));
                } else {
                    callback.onResult(new ApiResult(SERVER_ERROR, false, response.optString("message")));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onResult(new ApiResult(NETWORK_ERROR, false, String.valueOf(throwable)));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                callback.onResult(new ApiResult(NETWORK_ERROR, false, String.valueOf(throwable)));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onResult(new ApiResult(NETWORK_ERROR, false, String.valueOf(throwable)));
            }
        });
    }

    /**
     * The data of a result as JSON (null when there is none).
     */
    public static JSONObject toJson(String data) {
        try {
            return data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
