package cn.m4399.operate.control.syncuser;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.SdkContext;

/**
 * Syncs the game user the server offered into the account, at the url of the dialog's config.
 */
public class SyncUserManager {
    public interface SyncResultCallback {
        void onSyncResult(JSONObject result);
    }

    /**
     * Hands the synced user (the reply's "result") to the callback, or null when the sync failed.
     */
    static void sync(JSONObject user, SyncConfigParser config, final SyncResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", user.optString("uid"));
        params.put("state", user.optString("state"));
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        Logger.debug("sync user: " + config.syncUrl + ", " + params);
        new OperateHttpClient().post(config.syncUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                callback.onSyncResult(response.optInt("code") == 200 ? result : null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onSyncResult(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onSyncResult(null);
            }
        });
    }
}
