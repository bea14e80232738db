/*
 * Hosts a card payment page in a WebView dialog and turns the page's navigation into a
 * ResultCallback outcome. newInstance stores the URL in the arguments, and onCreateView inflates
 * the layout and calls loadWebView to start loading. CardlPayWebViewClient inspects each page
 * start: one URL pattern reports an error, another reports the URL as the result, and anything
 * else shows a progress dialog. stopAndDismiss ends every outcome and sets pageFinished. After
 * that, later page starts only close the dialog and onCancel reports nothing.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

public class CardlPayWebDialog extends DialogFragment {
    private View contentView;
    private ResultCallback payCallback;
    /**
     * Starts as an unshown instance so the null check in onPageStarted passes; it is then replaced
     * by the shown dialog, and set to null once the payment closes.
     */
    private FtnnProgressDialog loadingDialog;

    private boolean pageFinished = false;

    public static CardlPayWebDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);

        CardlPayWebDialog fragment = new CardlPayWebDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 16973841);
        // With setCancelable(false), back presses and outside taps do not close the dialog, so
        // closing goes through stopAndDismiss.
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
        // A cancel after an outcome was delivered does not report a second outcome.
        if (!pageFinished) {
            if (payCallback != null)
                payCallback.onCancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a progress dialog that is still showing so it does not outlive this view.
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
        webSettings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new CardlPayWebViewClient());

        // Nothing in this class makes the page visible again; the user sees the progress dialog
        // while the page navigates.
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(getArguments().getString("url"));
    }

    private class CardlPayWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.log("onPageStarted: " + url);
            if (pageFinished) {
                stopAndDismiss(view);
                return;
            }
            // This is checked before the result pattern, so a URL containing both patterns reports
            // error 4000.
            if (urlContains(url, "pay_info_display.php")) {
                if (payCallback != null)
                    payCallback.onError(4000, PayResult.getMessage(4000));
                stopAndDismiss(view);
                return;
            }
            if (urlContains(url, "ac=display")) {
                if (payCallback != null)
                    payCallback.onResult(url);
                stopAndDismiss(view);
                return;
            }

            String loadingTip = ResourceUtils.getString("m4399_rec_on_recharging");
            // Only one progress dialog shows at a time: one already showing is skipped, and after
            // stopAndDismiss the field is null, so no new one appears.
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error ends the payment with error 7001 and closes the dialog.
            if (payCallback != null)
                payCallback.onError(7001, ResourceUtils
                        .getString("m4399_rec_result_failed_pay_online"));
            stopAndDismiss(view);
        }

        private void stopAndDismiss(WebView view) {
            view.stopLoading();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            dismiss();
            // Marks the payment as settled: later onPageStarted calls only close again, and
            // onCancel stays silent.
            pageFinished = true;
        }
    }

    private boolean urlContains(String url, String subString) {
        return ParseUtils.contains(url, subString);
    }
}
