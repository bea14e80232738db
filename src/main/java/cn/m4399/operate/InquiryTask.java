package cn.m4399.operate;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 向支付服务端提交一个 ApiRequest：POST 其参数到其 URL，期间显示进度框（SILENT_ERROR 时不显示），
 * 应答 code 为 200 时交 parseResponse 解析，结果交给回调。
 *
 * @param <T> 解析后的结果类型
 */
public class InquiryTask<T> {
    public static final int CANCELABLE = 1;
    public static final int SILENT_ERROR = 2;
    public static final int TYPE_DIALOG = 4;
    public static final int MODE_PROGRESS = 8;

    public interface Callback<T> {
        void onResult(boolean success, int code, String msg, T data);
    }

    private final Context context;
    private final ApiRequest<T> request;
    private final Callback<T> callback;
    /** Shown while the request runs; closed with its result, which the library hands on after onFinish. */
    private FtnnProgressDialog dialog;

    public InquiryTask(Context context, ApiRequest<T> request, Callback<T> callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    public void start(String message) {
        start(TYPE_DIALOG, message);
    }

    public void start(int flags, String message) {
        dialog = (flags & SILENT_ERROR) != 0 ? null
                : new FtnnProgressDialog(context, message);
        if (dialog != null) {
            dialog.setCancelable((flags & CANCELABLE) != 0);
        }
        Logger.debug("InquiryTask: %s, %s", request.getUrl(), request.getParams());
        new OperateHttpClient().post(request.getUrl(), request.getParams(), new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (dialog != null) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int code = response.optInt("code", 4001);
                if (code == 200) {
                    finish(true, code, response.optString("message"), request.parseResponse(response));
                } else {
                    String msg = response.optString("message", PayResult.getMessage(code));
                    finish(false, code, msg, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                finish(false, 3002, PayResult.getMessage(3002), null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                finish(false, 3002, PayResult.getMessage(3002), null);
            }
        });
    }

    private void finish(boolean success, int code, String msg, T data) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        request.onComplete(success, code);
        callback.onResult(success, code, msg, data);
    }
}
