/*
 * Shows a URL in a WebView inside a full-screen dialog, with a nav bar whose left button acts as
 * back. onCreate enables JavaScript and adds a bridge named operateSDK that returns the user's
 * uid, access token and client id as JSON. It also hands downloads to DownloadHelper, drives a
 * progress bar, and backs up or closes when the page title matches the error title. onPageStarted
 * records each page's URL, so the bridge answers only pages whose scheme, host and port match the
 * URL the dialog opened with. Setting a dismiss listener wipes history, form data, cache and
 * cookies, and detaching destroys the WebView.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.DownloadHelper;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Full-screen dialog that shows a web page.
 */
public class WapDialog extends Dialog {
    private WebView webView;
    private SmoothProgressBar progressBar;

    private String url;
    private String title;
    /**
     * Written by onPageStarted on the UI thread and read by the bridge, whose JavascriptInterface
     * calls run on a WebView background thread, hence volatile.
     */
    private volatile String currentPageUrl;

    public WapDialog(@NonNull Context context, String url_) {
        super(context, 16973841);
        url = url_;
    }

    public WapDialog(@NonNull Context context, String url_, String title_) {
        super(context, 16973841);
        url = url_;
        // With a title, the nav shows it and the user agent is left unchanged.
        title = title_;
    }

    /**
     * Clears the WebView's state if it exists, then removes every cookie from the process-wide
     * CookieManager, not just this page's.
     */
    private void clearWebData() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();// 移除
        cookieManager.removeAllCookie();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_fragment_webview"));

        progressBar = (SmoothProgressBar) findViewById(ResourceUtils.getViewId("smooth_progressbar"));
        webView = (WebView) findViewById(ResourceUtils.getViewId("webview_browser"));
        final CommonNavView navView = (CommonNavView) findViewById(ResourceUtils.getViewId("webview_nav"));
        navView.hideRightLayout();
        navView.setLeftText(TextUtils.isEmpty(title) ? ResourceUtils.getString("m4399_ope_back") : title);
        navView.setINavListener(new CommonNavView.NavListener() {
            @Override
            public void onClickLeft() {
                onBackPressed();
            }

            @Override
            public void onClickRight() {

            }
        });

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // Page scripts reach UserJsBridge under the name operateSDK.
        webView.addJavascriptInterface(new UserJsBridge(), "operateSDK");

        // SDK markers are appended to the user agent only when no title was given.
        if (TextUtils.isEmpty(title)) {
            final String ua = setting.getUserAgentString();
            setting.setUserAgentString(ua + " 4399android 4399OperateSDK");
        }
        setting.setSupportZoom(true);
        setting.setDomStorageEnabled(true);
        // Pages are always fetched from the network, never from the cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // On API 21 and up, an HTTPS page may load some HTTP content in compatibility mode.
        if (Build.VERSION.SDK_INT > 20) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Every download the page starts goes to DownloadHelper by URL only; the type,
                // size and headers are ignored.
                DownloadHelper.download(SdkContext.getInstance().getContext(), url);

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                String errTitle = SdkContext.getInstance().getContext().getResources()
                        .getString(ResourceUtils.getStringId("m4399_ope_web_error_title"));
                // A page whose title equals the error title counts as failed. A toast shows, then
                // the WebView goes back one page or, with no history, the dialog closes.
                if (errTitle.equals(title)) {
                    ToastUtils.show(SdkContext.getInstance().getContext(), ResourceUtils.getString("m4399_ope_error_known"));
                    if (webView.canGoBack()) {
                        webView.stopLoading();
                        webView.goBack();
                    } else {
                        dismiss();
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden at 100 and nothing here makes it visible again for later
                // pages.
                if (newProgress > 99) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                // Recorded at each page start, so the bridge checks the origin of the page now
                // loading.
                currentPageUrl = pageUrl;
                super.onPageStarted(view, pageUrl, favicon);
            }
        });
        // A null URL leaves the WebView blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and closes the dialog only when none is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The WebView is destroyed once the window is detached, so it must not be used after that.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Web data is cleared when a listener is set, not when the dialog is later dismissed.
        clearWebData();
    }

    /**
     * True only when both URLs are non-null, their schemes and hosts match ignoring case, and
     * their ports are equal. Example: the same host over http and https does not match. An
     * explicit port 443 does not match an omitted one either, since an omitted port parses as -1.
     */
    private static boolean isSameOrigin(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        return a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getPort() == b.getPort();
    }

    public class UserJsBridge {
        @JavascriptInterface
        public String getUser() {
            // Returns an empty string, not JSON, when the page origin differs from the dialog URL
            // or when building the JSON fails.
            String uInfo = "";
            if (!isSameOrigin(currentPageUrl, url)) {
                return uInfo;
            }
            UserInfo user = SdkContext.getInstance().getUserInfo();
            try {
                // Builds an object with uid, accessToken and clientId for the signed-in user and
                // the game.
                uInfo = new JSONStringer().object()
                        .key("uid").value(user.getUid())
                        .key("accessToken").value(user.getAccessToken())
                        .key("clientId").value(SdkContext.getInstance().getGameInfo().getClientId())
                        .endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return uInfo;
        }
    }

}
