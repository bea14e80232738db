package cn.m4399.operate;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the game permission and the server time info for the logged-in user.
 */
public class GameStatusChecker {

    private boolean allowed = false;
    private ResultCallback listener;
    private ServerTimeInfo extraInfo;
    private boolean permissionFetched = false;
    private boolean infoFetched = false;
    private CompletionListener notifier = new CompletionListener() {
        @Override
        public void notifyReady() {
            if (permissionFetched && infoFetched) {
                if (listener != null) {
                    listener.onResult(allowed, extraInfo);
                }
            }
        }
    };

    private void fetchGameInfo() {

        if (!OperateCenter.getInstance().isLogin()) {
            return;
        }
        String gameKey = SdkContext.getInstance().getGameInfo().getGameKey();
        String state = SdkContext.getInstance().getUserInfo().getState();
        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        params.add("gamekey", gameKey);
        params.add("state", state);
        client.post(ApiUrls.SERVER_TIME, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    int code = response.optInt("code");
                    JSONObject jsonObject = response.optJSONObject("result");
                    String time;
                    if (code == 200 && jsonObject != null &&
                            !TextUtils.isEmpty(time = jsonObject.optString("time"))) {
                        // skip a time already recorded for this user
                        if(!isTimeRecorded(time)){
                            extraInfo = new ServerTimeInfo(jsonObject);
                        }
                    }
                }
                infoFetched = true;
                notifier.notifyReady();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                infoFetched = true;
                notifier.notifyReady();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                infoFetched = true;
                notifier.notifyReady();
            }
        });
    }

    private void fetchPermission() {
        if (!OperateCenter.getInstance().isLogin()) {
            return;
        }
        OperateHttpClient client = new OperateHttpClient();
        client.get(buildUrl(ApiUrls.GAME_PERMISSION), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int retcode = response.optInt("code");
                if (retcode == 200) {
                    allowed = true;
                } else {
                    allowed = false;
                }
                permissionFetched = true;
                notifier.notifyReady();
            }

            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                permissionFetched = true;
                notifier.notifyReady();
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                permissionFetched = true;
                notifier.notifyReady();
            }
        });
    }

    private String buildUrl(String url) {
        String appId = SdkContext.getInstance().getGameInfo().getGameKey();
        String state = SdkContext.getInstance().getUserInfo().getState();
        String realUrl = String.format(url, appId, state);
        // encode the "|" character
        realUrl = realUrl.replace("|", "%7C");
        return realUrl;
    }

    public void requestStatus(ResultCallback listener) {
        this.listener = listener;
        fetchPermission();
        fetchGameInfo();
    }

    public void requestStatusLocal(ResultCallback listener) {
        this.listener = listener;
        infoFetched = true;
        fetchPermission();
    }

    public interface ResultCallback {
        void onResult(boolean allow, ServerTimeInfo extraInfo);
    }

    public boolean isTimeRecorded(String time) {
        String uid = SdkContext.getInstance().getUserInfo().getUid();
        String curRecord = uid + "_" + time;
        String oldRecord = SdkContext.getInstance().getPref(curRecord, "");
        if (TextUtils.isEmpty(oldRecord)) {
            SdkContext.getInstance().putPref(curRecord, time);
            return false;
        }
        return true;
    }

    private interface CompletionListener {
        void notifyReady();
    }

    public void queryResult(final ApiResultCallback callback) {
        if (!OperateCenter.getInstance().isLogin()) {
            return;
        }
        AsyncHttpClient client = new OperateHttpClient();
        RequestParams p = new RequestParams();
        p.put("uid", SdkContext.getInstance().getUserInfo().getUid());
        p.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        client.post(ApiUrls.AUTH_STATUS, p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onResult(new ApiResult(response.optInt("code"),
                        response.optBoolean("result"),
                        response.optString("message")));
            }

            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onResult(new ApiResult(2,
                        false, ""));
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onResult(new ApiResult(2,
                        false, ""));
            }
        });
    }
}
