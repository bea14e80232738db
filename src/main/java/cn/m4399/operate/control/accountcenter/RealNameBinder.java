/*
 * Submits a real name and ID number to the server and reports the outcome on an IdBindCallback. A
 * name that fails the Chinese-character pattern is rejected before any request. On success the ID
 * verification fields in the reply are copied into the cached user info and the anti-fraud manager
 * is notified. On codes 607 or 608 the user is logged out, the given progress dialog is dismissed
 * and a toast is shown, and the callback is not called.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Dialog;

import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class RealNameBinder {

    /**
     * 绑定实名信息接口
     */
    public void bindRealName(final Dialog progressDialog, String realName, String certificateId, final IdBindCallback callback) {
        // The pattern is tested against the untrimmed name, while the trimmed name is what gets
        // sent.
        if (!ParseUtils.matches("[\u4E00-\u9FA5]+", realName)) {
            callback.onResult(false, ResourceUtils.getString("m4399_ope_bind_id_real_name_limit_chinese"));
            return;
        }
        AsyncHttpClient client =  new OperateHttpClient();

        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.put("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("real_name", realName.trim());
        // Lower-case x is upper-cased after trimming, e.g. "123x" is sent as "123X".
        params.put("id_serial", certificateId.trim().replace("x", "X"));
        params.put("top_bar", true);
        Logger.debug("bindId request: " + ApiUrls.bindIdUrl);
        client.post(ApiUrls.bindIdUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int resultCode = response.optInt("code");
                if (resultCode == 200) {
                    // 绑定成功，需要额外处理一下，得到绑定的是否真实
                    if (response.optJSONObject("result") != null && response.optJSONObject("result").optJSONObject("id_info") != null) {
                        boolean idCheckedReal = response.optJSONObject("result").optJSONObject("id_info").optBoolean("id_checked_real");
                        boolean idcardEditable = response.optJSONObject("result").optJSONObject("id_info").optBoolean("idcard_editable");
                        int idcardState = response.optJSONObject("result").optJSONObject("id_info").optInt("idcard_state");
                        SdkContext.getInstance().getUserInfo().setIdCheckedReal(idCheckedReal);
                        SdkContext.getInstance().getUserInfo().setIdcardState(idcardState);
                        SdkContext.getInstance().getUserInfo().setIdcardEditable(idcardEditable);
                        // Called after all three setters, so the manager is notified only once the
                        // cached values hold the new reply.
                        SdkContext.getInstance().getAntiFraudManager().onIdInfoUpdated();
                    }
                    callback.onResult(true, "");
                } else if (resultCode == 607 || resultCode == 608) {
                    // On this path the callback is never invoked; the dialog is closed and a toast
                    // shown instead.
                    OperateCenter.getInstance().logout();
                    SdkContext.getInstance().getAntiFraudManager().onLogout();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(SdkContext.getInstance().getContext(), ResourceUtils.getString("m4399_ope_error_unlogin"));
                } else {
                    String resultMsg = response.optString("message");
                    callback.onResult(false, resultMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                // Both transport-failure overloads report the same generic message.
                callback.onResult(false, ResourceUtils.getString("m4399_ope_id_bind_failure"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onResult(false, ResourceUtils.getString("m4399_ope_id_bind_failure"));
            }
        });
    }

    public interface IdBindCallback {
        void onResult(boolean success, String message);
    }
}
