/*
 * Watches the login WebView for LoginActivity. It hands URLs with the intercept prefix to the
 * activity's LoginUrlHandler instead of loading them, restarts a 60-second InterceptTimer on every
 * page start and shows a network-error fragment on a proxy failure. It also retries the backup URL
 * on load errors and reports code 18 when the web view is closed. Its only state is the activity's
 * fields.
 */
package cn.m4399.operate.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;

import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.NetworkFragment;
import cn.m4399.operate.ui.fragment.WebViewListener;

class LoginWebHandler extends WebViewListener {
    final LoginActivity activity;

    LoginWebHandler(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the web fragment with a NetworkFragment in the same container, giving it the
     * current web fragment as its next fragment.
     */
    private void showNetworkError() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        NetworkFragment fragment = new NetworkFragment();
        fragment.setNextFragment(activity.webFragment);
        Bundle params = new Bundle();
        params.putInt("error_type", 3);
        params.putString("nav_title", ResourceUtils.getString("m4399_ope_activation_get"));
        params.putInt("container_id", ResourceUtils.getId("framelayout"));
        fragment.setArguments(params);
        transaction.replace(ResourceUtils.getId("framelayout"), fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean shouldOverrideUrl(CustomWebFragment fragment, WebView webView, String url) {
        // Returning true keeps the WebView from loading the prefixed URL itself.
        if (url.startsWith(ApiUrls.interceptUrlPrefix)) {
            activity.urlHandler.interceptUrl(url);
            return true;
        }
        return super.shouldOverrideUrl(fragment, webView, url);
    }

    @Override
    public void onPageStarted(CustomWebFragment fragment, WebView webView, String url, Bitmap favicon) {
        if (activity.interceptTimer != null) {
            activity.interceptTimer.cancel();
        }
        // Page finish never cancels the timer, so the event fires 60 s after the last page start
        // unless another page start, the activity finishing or onDestroy intervenes.
        activity.interceptTimer = new InterceptTimer(this, 60000, 1000, url);
        activity.interceptTimer.start();
        if (url.startsWith(ApiUrls.interceptUrlPrefix)) {
            activity.urlHandler.interceptUrl(url);
            return;
        }
        super.onPageStarted(fragment, webView, url, favicon);
    }

    @Override
    public void onPageFinished(CustomWebFragment fragment, WebView webView, String url) {
        super.onPageFinished(fragment, webView, url);
    }

    @Override
    public void onReceivedError(CustomWebFragment fragment, WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(fragment, webView, errorCode, description, failingUrl);
        if (description.equals("net::ERR_PROXY_CONNECTION_FAILED")) {
            showNetworkError();
        }
        // Retries the backup only while the two URLs differ; after a failed HEAD probe they are
        // equal, so there is no retry.
        if (!activity.loginUrl.equals(activity.backupUrl)) {
            webView.loadUrl(activity.backupUrl);
            return;
        }

    }

    @Override
    public void onCloseWebView(CustomWebFragment fragment) {
        activity.reportResult(18);
    }
}
