/*
 * Base for web-page payments. startPay creates an order through OrderUrlRequest, takes the order
 * id from the returned URL and passes the URL to the subclass's loadPage. The page dialog reports
 * back through callback. A captured result URL is fetched as JSON by captureAcDisplayUrl and
 * handed to the subclass's handleResponse. Errors become PayResults with the given code, and a
 * cancel becomes 9002. orderId is set when the order is created and copied into each result built
 * here.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.BasePayImpl;
import cn.m4399.recharge.model.Order;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.InquiryTask;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OrderUrlRequest;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.PayState;
import cn.m4399.operate.ResultCallback;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页支付实现基类.
 */
public abstract class WebPayImpl extends BasePayImpl {

    /**
     * Shown while a result URL is fetched; it is replaced on each fetch and dismissed in onFinish.
     */
    protected FtnnProgressDialog progressDialog;
    /**
     * 通知结果回调.
     */
    protected ResultCallback callback = new ResultCallback() {

        @Override
        public void onResult(String result) {
            // The dialog passes the URL of the result page, and the outcome is decided only after
            // that URL is fetched.
            captureAcDisplayUrl(result);
        }

        @Override
        public void onError(int resultCode, String desc) {
            PayResult result = new PayResult(payId, resultCode, desc, orderId, "");
            onPayResult(result);
        }

        @Override
        public void onCancel() {
            // A user leaving the page is reported as 9002 with the leave-page message and an empty
            // extra info.
            PayResult result = new PayResult(payId, 9002,
                    ResourceUtils.getString("m4399_rec_result_leave_wap"), orderId, "");

            onPayResult(result);
        }
    };


    public WebPayImpl(FragmentActivity context, int payType) {
        super(context, payType);
        // The default strategy. Subclass constructors may replace it after super returns, as
        // CardPayImpl does.
        payStrategy = new PayState();
    }

    @Override
    public boolean startPay() {
        // An order is created only when super.startPay returns false; this method returns true
        // either way.
        if (!super.startPay()) {
            // 创建订单，成功后加载支付页
            final RequestParams reqParams = buildOrderParams(String.valueOf(payId), orderInfo);

            new InquiryTask<String>(activity,
                    new OrderUrlRequest(reqParams),
                    new InquiryTask.Callback<String>() {
                        @Override
                        public void onResult(boolean success, int code, String desc, String response) {
                            if (success) {
                                // The order id is the text between "order=" and "&" in the page
                                // URL returned for the order.
                                orderId = ParseUtils.substringBetween(response, "order=", "&");
                                // orderId is set before the page is shown, so any result the page
                                // reports carries it.
                                onOrderCreated();
                                loadPage(payId, response);
                            } else {
                                JSONObject json;
                                try {
                                    json = new JSONObject();
                                    // The pay.order event bundles the request params with the
                                    // status code, message and response URL. It is sent before the
                                    // error is shown.
                                    json.put("params", reqParams.toString());
                                    RequestParams param = new RequestParams();
                                    param.put("statusCode", code);
                                    param.put("errorResponse", desc);
                                    param.put("url", response);
                                    json.put("response", param.toString());

                                    EventReporter.reportEvent("pay.order", json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // 4002 reports PayResult.REPEAT_MARK, and any other failure shows
                                // desc to the user.
                                if (code == 4002) {
                                    onPayResult(PayResult.REPEAT_MARK);
                                } else {
                                    showError(desc);
                                }
                            }
                        }
                    }).start(ResourceUtils.getString("m4399_rec_on_processing"));

        }

        return true;
    }

    /**
     * 加载支付页.
     *
     * @param payType 支付方式 id
     * @param url     支付url
     */
    public abstract void loadPage(int payType, String url);

    /**
     * 请求支付结果展示页对应的 URL，并按返回的 JSON 处理支付结果.
     *
     * @param url 支付结果展示页的 URL
     */
    protected void captureAcDisplayUrl(String url) {
        Logger.debug("WebPayImpl, onCaptureAcDisplayUrl: " + url);

        AsyncHttpClient workingPoster = new AsyncHttpClient();
        workingPoster.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = FtnnProgressDialog.showProgress(activity,
                        BasePayImpl.getResString("m4399_rec_on_parsing_result"));
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // onFinish follows both success and failure, so the progress dialog from onStart
                // is closed either way.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Logger.debug("onCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");

                // Only a JSON-object body arrives here, and the subclass's handleResponse decides
                // the result. CardPayImpl, NormalPayImpl and PhonePayImpl map a null response to
                // 7001.
                handleResponse(url, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Logger.debug("onCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");

                // Both failure overloads, one with a JSON error body and one with a string body,
                // end in the same 3003 result.
                postLoadError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Logger.debug("onCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");

                postLoadError();
            }

            // Builds a 3003 result with its standard message, the current orderId and no extra
            // info.
            private void postLoadError() {
                PayResult result = new PayResult(payId, 3003,
                        PayResult.getMessage(3003), orderId, null);

                onPayResult(result);
            }
        });
    }

    /**
     * 默认验证支付结果.
     *
     * @param url      服务端返回的支付验证 URL
     * @param response 服务端返回的 Response
     */
    protected abstract void handleResponse(String url, JSONObject response);
}
