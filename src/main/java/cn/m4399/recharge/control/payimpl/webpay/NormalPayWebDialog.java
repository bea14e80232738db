/*
 * Full-screen dialog fragment that loads a payment URL in a WebView and judges each page start. A
 * URL containing pay_info_display.php reports onError(4000), and one containing ac=display is
 * handed to callback.onResult. A load error reports 7001. Each of these closes the page. The
 * shared closed flag, also set by CancelConfirmListener, stops later page events and onCancel from
 * reporting again. The callback must be set before show, since every report checks it for null and
 * drops the outcome otherwise.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的在线页面加载.
 */
public class NormalPayWebDialog extends DialogFragment {
    private View rootView;
    private FtnnProgressDialog progressDialog;
    /**
     * Set through setCallback and read by the WebView client, onCancel and CancelConfirmListener.
     */
    ResultCallback callback;

    // 页面关闭后置为 true，确保只返回一次结果
    boolean closed = false;

    /**
     * 创建支付页面对话框.
     *
     * @param useBigWindow 存入参数 card_type 的值
     * @param url          要加载的 url
     * @param payType      支付方式 id
     * @return NormalPayWebDialog 对象
     */
    public static NormalPayWebDialog newInstance(boolean useBigWindow, String url, int payType) {
        NormalPayWebDialog dialogFragment = new NormalPayWebDialog();

        final Bundle args = new Bundle();
        // url is read by setupWebView, and id builds the pay.third.<id>.load_url event name for
        // load failures.
        args.putBoolean("card_type", useBigWindow);
        args.putString("url", url);
        args.putInt("id", payType);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏、无标题
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Activity 不可用时交给父类处理
        if (ActivityGuard.isInvalid(getActivity())) {
            // Returning the parent's view leaves rootView null, so neither the WebView nor the
            // back-key listener is set up.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(
                ResourceUtils.getLayoutId("m4399_rec_page_pay_web"), container, false);

        if (getActivity() != null) {
            progressDialog = new FtnnProgressDialog(getActivity(),
                    ResourceUtils.getString("m4399_rec_on_opening_web"));
        }

        setupWebView();

        // The back key goes to BackKeyListener, which asks for confirmation instead of letting the
        // dialog cancel at once.
        getDialog().setOnKeyListener(new BackKeyListener(this));

        return rootView;
    }

    /**
     * Runs when the dialog is canceled. It is skipped once closed is set, so a page that already
     * reported an outcome does not also report a cancel.
     */
    public void onCancel(DialogInterface dialog) {
        if (!closed && callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The progress dialog is a separate window from this fragment's dialog, so it is dismissed
        // here to keep it from outliving the view.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 初始化 WebView 并加载支付页面.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        final WebView payWebView = (WebView) rootView.findViewById(ResourceUtils.getId("pay_webview"));

        final WebSettings webSettings = payWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // setMixedContentMode exists from API 21, hence the > 20 check. Compatibility mode lets a
        // secure page load some insecure content.
        if (Build.VERSION.SDK_INT > 20)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        payWebView.setWebViewClient(new PayWebViewClient());

        // Stays hidden until onPageFinished makes it visible, so the progress dialog covers the
        // first load.
        payWebView.setVisibility(View.INVISIBLE);
        payWebView.loadUrl(getArguments().getString("url"));
    }


    private class PayWebViewClient extends WebViewClient {

        /**
         * 页面开始加载.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("onPageStarted: " + url);

            // 页面已关闭时直接停止加载
            if (closed) {
                closePage(view);
                return;
            }

            // The first matching rule wins: pay_info_display.php is checked before ac=display, so
            // a URL containing both reports the 4000 error. A URL matching neither just shows
            // progress.
            if (containsText(url, "pay_info_display.php")) {
                if (callback != null)
                    callback.onError(4000, PayResult.getMessage(4000));
                closePage(view);
            } else if (containsText(url, "ac=display")) {
                if (callback != null)
                    callback.onResult(url);
                closePage(view);
            } else {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }

        /**
         * 页面加载完成.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            view.setVisibility(View.VISIBLE);

            if (progressDialog != null) {
                // hide rather than dismiss keeps the same progress dialog for the next
                // onPageStarted.
                progressDialog.hide();
            }

            view.requestFocus();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Reports a pay.third.<id>.load_url event with the page URL and the error text,
            // cancels the load and shows an alert. Unlike onReceivedError, it neither calls the
            // callback nor closes the page.
            JSONObject json;
            try {
                json = new JSONObject();
                json.put("url", view.getUrl());
                RequestParams param = new RequestParams();
                if (error != null) {
                    param.put("errorResponse", error.toString());
                }
                json.put("response", param.toString());

                EventReporter.reportEvent(
                        String.format("pay.third.%s.load_url", getArguments().getInt("id") + ""), json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            handler.cancel();

            new AlertDialog.Builder(view.getContext())
                    .setTitle(ResourceUtils.getString("m4399_ope_ssl_error"))
                    .setMessage(ResourceUtils.getString("m4399_ope_ssl_error_code"))
                    .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Reports the failing URL, description and error code as a pay.third.<id>.load_url
            // event. It then sends 7001 with the load-error message and closes the page.
            super.onReceivedError(view, errorCode, description, failingUrl);

            JSONObject json;
            try {
                json = new JSONObject();
                json.put("url", failingUrl);
                RequestParams param = new RequestParams();
                if (description != null) {
                    param.put("errorResponse", description);
                }
                param.put("statusCode", errorCode);
                json.put("response", param.toString());

                EventReporter.reportEvent(
                        String.format("pay.third.%s.load_url", getArguments().getInt("id") + ""), json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (callback != null)
                callback.onError(7001,
                        ResourceUtils.getString("m4399_rec_result_error_load_wap"));
            closePage(view);
        }

        /**
         * The progress dialog is nulled after dismissal so onPageStarted, onPageFinished and
         * onDestroyView skip it later. closed is set after dismiss.
         */
        private void closePage(WebView view) {
            view.stopLoading();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            dismiss();

            closed = true;
        }
    }

    private boolean containsText(String url, String text) {
        return ParseUtils.contains(url, text);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

}
