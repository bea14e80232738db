/*
 * Shows one privacy page in a WebView, with a progress bar and a return button that acts like
 * Back. The URL is found by resolving the string resource whose id arrives in the intent. The page
 * is hidden while it loads and shown once loading finishes. On destroy, the WebView's history,
 * form data and cache are cleared and all cookies are removed.
 */
package cn.m4399.operate.control.onekey.wo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;

public class WoPrivacyContentActivity extends FragmentActivity {

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // The return button goes through onBackPressed, so it closes the activity just as the
        // system back key does.
        bindClick(ResourceUtils.getViewId("ct_account_webview_return"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final WebView mPrivacyWebView = findViewById(ResourceUtils.getViewId("ct_account_webview"));
        mPrivacyWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // The bar is hidden only after progress reaches 100, with a 400 ms delay so the
                // full bar shows briefly; any lower value makes it visible again.
                final ProgressBar bar = findViewById(ResourceUtils.getViewId("ct_account_progressbar_gradient"));
                if (progress == 100) {
                    bar.setProgress(progress);
                    bar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bar.setVisibility(View.GONE);
                        }
                    }, 400);
                } else {
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(progress);
                }
            }
        });

        mPrivacyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // INVISIBLE rather than GONE, so the WebView keeps its layout space while the page
                // renders.
                mPrivacyWebView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPrivacyWebView.setVisibility(View.VISIBLE);
            }
        });
        WebSettings mWebSettings = mPrivacyWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        // The int extra is a string resource id whose text is the URL; when the extra is absent,
        // the default privacy resource id is used.
        mPrivacyWebView.loadUrl(getString(getIntent().getIntExtra("WoPrivacyContentActivity.KEY_PRIVACY_URL",
                ResourceUtils.getStringId("m4399_login_privacy_protocol_unicom"))));
    }

    private void bindClick(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getLoginOrientation());
        setContentView(ResourceUtils.getLayoutId("ct_account_privacy_webview_activity"));
        setupWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The view is found again here because no field keeps a reference to it.
        WebView mPrivacyWebView = findViewById(ResourceUtils.getViewId("ct_account_webview"));
        mPrivacyWebView.clearHistory();
        mPrivacyWebView.clearFormData();
        mPrivacyWebView.clearCache(true);
        mPrivacyWebView.destroy();
        // removeAllCookie acts on the app-wide CookieManager, so it clears cookies set by any
        // WebView in the app, not only by this page.
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.removeSessionCookie();
        manager.removeAllCookie();
    }
}
