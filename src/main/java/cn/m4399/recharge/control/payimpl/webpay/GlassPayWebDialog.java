/*
 * Hosts a payment page in a WebView dialog whose flow hands off to an external app through a
 * custom URL scheme. The page loads with an extra Referer header. When the WebView fails on a URL
 * of that scheme, the client starts an activity for it and records pendingUrl and pendingResult;
 * when this fragment resumes, onResume closes the dialog and delivers that URL as the result. A
 * pay_info_display.php page or any other load error ends with onError and stopAndDismiss, which
 * sets pageFinished so that onCancel stays silent afterwards. Failed launches and failed loads are
 * also sent to EventReporter.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.EventReporter;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlassPayWebDialog extends DialogFragment {
    private View contentView;
    private ResultCallback payCallback;
    private FtnnProgressDialog loadingDialog;

    private boolean pageFinished = false;
    /**
     * Set together with pendingUrl when the app scheme is handed to the system, whether or not the
     * launch succeeded; onResume reads both to finish the payment.
     */
    private boolean pendingResult;
    private String pendingUrl;

    public static GlassPayWebDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        GlassPayWebDialog fragment = new GlassPayWebDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 16973841);
        // With setCancelable(false), back presses and outside taps do not close the dialog; it
        // closes through stopAndDismiss or onResume.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the guard returns true, the base Fragment onCreateView returns null and no page is
        // loaded.
        if (ActivityGuard.finishIfExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        contentView = inflater.inflate(ResourceUtils.getLayoutId("m4399_rec_page_pay_web"),
                container, false);

        loadingDialog = new FtnnProgressDialog(getActivity());
        loadWebView();

        return contentView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The app hand-off path does not set pageFinished, so a cancel while waiting for the
        // return still reports onCancel.
        if (!pageFinished) {
            if (payCallback != null)
                payCallback.onCancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setPayCallback(ResultCallback payCallback) {
        this.payCallback = payCallback;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void loadWebView() {
        WebView webView = (WebView) contentView
                .findViewById(ResourceUtils.getViewId("pay_webview"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);   // 显示放大按钮

        webView.setWebViewClient(new GlassPayWebViewClient());
        // The page stays hidden; the user sees the progress dialog while the page navigates.
        webView.setVisibility(View.INVISIBLE);

        Map<String, String> extraHeaders = new HashMap<>();
        // The header goes with the initial load made here.
        extraHeaders.put("Referer", "http://pay.example");
        webView.loadUrl(getArguments().getString("url"), extraHeaders);
    }

    private class GlassPayWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (pageFinished) {
                stopAndDismiss(view);
                return;
            }
            // Reaching this page ends the payment with error 4000.
            if (urlContains(url, "pay_info_display.php")) {
                if (payCallback != null)
                    payCallback.onError(4000, PayResult.getMessage(4000));
                stopAndDismiss(view);
                return;
            }

            String loadingTip = ResourceUtils.getString("m4399_rec_launching_wxapp");
            // Only one progress dialog shows at a time; after stopAndDismiss the field is null, so
            // no new one appears.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog = FtnnProgressDialog.showProgress(getActivity(), loadingTip);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The only button cancels the request, so a page with a certificate error is never
            // loaded.
            new AlertDialog.Builder(view.getContext())
                    .setTitle(ResourceUtils.getString("m4399_ope_ssl_error"))
                    .setMessage(ResourceUtils.getString("m4399_ope_ssl_error_code"))
                    .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                    dialog.dismiss();
                                }
                            }).create().show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.logFormat("%s, %s", description, failingUrl);
            // The WebView cannot load this scheme itself and reports it as a load error. The URL
            // is passed to the system as Intent data instead of failing the payment.
            if (failingUrl.startsWith("weixin://")) {
                Intent intent = new Intent();
                try {
                    intent.setData(Uri.parse(failingUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            jsonObject.put("params", bundle.toString());
                        }
                        jsonObject.put("reason", e.toString());
                        EventReporter.reportEvent("pay.third.wechat.launch_app", jsonObject);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                // Set even after a failed launch, so onResume reports the URL as a result rather
                // than an error. The dialog and its progress dialog stay open meanwhile.
                pendingUrl = failingUrl;
                pendingResult = true;
            } else {
                // Any other failing URL is reported with its status code, its description when not
                // null and the URL, serialized by RequestParams.toString() into the response
                // field. The payment then ends with error 7001.
                JSONObject jsonObject = new JSONObject();
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("statusCode", errorCode);
                    if (description != null) {
                        requestParams.put("errorResponse", description);
                    }
                    requestParams.put("url", failingUrl);
                    jsonObject.put("response", requestParams.toString());
                    EventReporter.reportEvent("pay.third.wechat.request_scheme", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (payCallback != null)
                    payCallback.onError(7001, ResourceUtils
                            .getString("m4399_rec_wx_pay_failed_miss_protocol"));
                stopAndDismiss(view);
            }
        }

        private void stopAndDismiss(WebView view) {
            view.stopLoading();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // dismissAllowingStateLoss closes even when the activity state was already saved,
            // which can happen while another app is in front.
            dismissAllowingStateLoss();
            pageFinished = true;
        }
    }

    private boolean urlContains(String url, String subString) {
        return ParseUtils.contains(url, subString);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. On the first resume pendingResult is still false, so only a return
        // after the app hand-off closes the dialog and reports pendingUrl through onResult.
        if (pendingResult) {
            dismissAllowingStateLoss();
            if (payCallback != null)
                payCallback.onResult(pendingUrl);
        }
    }
}
