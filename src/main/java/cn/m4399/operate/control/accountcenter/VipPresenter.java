/*
 * Opens a customer-service QQ chat and reports that the user dismissed an alert. openQq takes the
 * QQ number from the user info, falling back to the game info, shows a cancellable dialog and
 * posts openQqTask to run 2000 ms later; cancelling the dialog removes the pending task. context,
 * qqNumber and progressDialog are instance state shared by openQq and the delayed task; a second
 * openQq call dismisses the earlier dialog, drops its pending task and overwrites them. submitCloseAlert posts device and state to CLOSE_ALERT and,
 * on code 200, sets closeAlert to 1 in the user info before reporting success.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class VipPresenter {

    private String qqNumber;
    private Context context;
    /**
     * An empty user QQ falls back to the game QQ; when both are empty the user gets a toast and no
     * dialog is shown.
     */
    public void openQq(Context context) {
        this.context = context;
        if (TextUtils.isEmpty(SdkContext.getInstance().getUserInfo().getVipQq())) {
            qqNumber = SdkContext.getInstance().getGameInfo().getServiceQq();
        } else {
            qqNumber = SdkContext.getInstance().getUserInfo().getVipQq();
        }
        if (TextUtils.isEmpty(qqNumber)) {
            ToastUtils.show(context, ResourceUtils.getString("m4399_ope_no_client_qq"));
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            handler.removeCallbacks(openQqTask);
        }
        progressDialog = FtnnProgressDialog.showProgress(context,
                ResourceUtils.getString("m4399_ope_opening_qq"));
        // Cancelling removes every pending callback on the handler, so openQqTask never runs for
        // this request.
        progressDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
                handler.removeCallbacks(openQqTask);
                handler.removeCallbacksAndMessages(null);
            }
        });
        handler.postDelayed(openQqTask, 2000);
    }

    /**
     * Set by openQq and cleared by openQqTask; the task treats a non-null, still-showing dialog as
     * the sign that the user did not cancel.
     */
    private FtnnProgressDialog progressDialog;
    Runnable openQqTask = new Runnable() {
        @Override
        public void run() {
            // A dismissed or null dialog means the request was cancelled or already handled, so
            // nothing happens.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;

                // With QQ missing, the install-QQ warning is shown and no intent is sent.
                if (ClipboardUtils.isQqInstalled(context)) {
                    try {
                        // 用户配置了客服QQ时直接打开会话，否则使用游戏配置的链接
                        String url = !TextUtils.isEmpty(SdkContext.getInstance().getUserInfo()
                                .getVipQq()) ? "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber
                                : SdkContext.getInstance().getGameInfo().getServiceQqUrl();
                        // Uses the mqqwpa chat URL with qqNumber when the user info has a QQ,
                        // otherwise the game's service QQ URL; any exception here, such as no
                        // activity for the URL, shows the same install-QQ warning.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url)));
                    } catch (Exception e) {
                        ToastUtils.show(context,
                                ResourceUtils.getString("m4399_ope_warn_install_qq"));
                    }
                } else {
                    ToastUtils.show(context,
                            ResourceUtils.getString("m4399_ope_warn_install_qq"));
                }
            }
        }
    };

    public interface VipCallback {
        void onResult(boolean isSuccess, String msg);
    }
    /**
     * The callback must be non-null and is called once per outcome: (true, "") on code 200, the
     * server message on other codes, and the submit-fail string on either failure overload.
     */
    public void submitCloseAlert(final VipCallback callback) {
        AsyncHttpClient httpClient = new OperateHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        rp.put("state", SdkContext.getInstance().getUserInfo().getState());
        Logger.log("closeAlert params: " + rp);
        httpClient.post(ApiUrls.CLOSE_ALERT, rp, new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response == null || response.optInt("code") != 200) {
                    String msg = response.optString("message");
                    callback.onResult(false, msg);
                } else {
                    // Updates the cached user info so the closed state is visible at once.
                    SdkContext.getInstance().getUserInfo().setCloseAlert(1);
                    callback.onResult(true, "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both failure overloads, JSON body or plain-text body, report the same string
                // resource.
                callback.onResult(false, ResourceUtils.getString("m4399_ope_perfect_info_submit_fail"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onResult(false, ResourceUtils.getString("m4399_ope_perfect_info_submit_fail"));
            }
        });
    }

    /**
     * new Handler() binds to the Looper of the thread that creates the presenter, so it must be
     * built on a thread with a Looper.
     */
    private Handler handler = new Handler();
}
