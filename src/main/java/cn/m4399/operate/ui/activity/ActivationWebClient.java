/*
 * Web callbacks for GetActivationCodeActivity that write its mTimer and mTask fields. Each page
 * start checks the network and schedules a 15-second ActivationTimeoutTask. A proxy connection
 * failure shows error type 3, and closing the web view finishes the activity.
 */
package cn.m4399.operate.ui.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;

import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebViewListener;

import java.util.Timer;

class ActivationWebClient extends WebViewListener {
    final GetActivationCodeActivity activity;

    ActivationWebClient(GetActivationCodeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageStarted(CustomWebFragment habWebView, WebView webview, String url, Bitmap favicon) {
        super.onPageStarted(habWebView, webview, url, favicon);

        // Without a network, the error fragment is shown and no timeout is scheduled.
        if (!ClipboardUtils.isNetworkAvailable(activity.getBaseContext())) {
            activity.goNetWorkErrorFragment(1);// 网络错误
            return;
        }
        if (activity.mTimer != null) {
            activity.mTimer.cancel();
        }
        activity.mTimer = new Timer();
        activity.mTask = new ActivationTimeoutTask(this, webview);
        activity.mTimer.schedule(activity.mTask, 15000);// 15秒
    }

    @Override
    public void onPageFinished(CustomWebFragment habWebView, WebView webview, String url) {
        super.onPageFinished(habWebView, webview, url);
    }

    @Override
    public void onReceivedError(CustomWebFragment habWebView, WebView webview, int errorCode, String description,
                                final String failingUrl) {
        super.onReceivedError(habWebView, webview, errorCode, description, failingUrl);
        // Only this one description switches to the error fragment; other load errors leave the
        // page in place.
        if (description.equals("net::ERR_PROXY_CONNECTION_FAILED")) {
            activity.goNetWorkErrorFragment(3);// 代理错误
        }
    }

    @Override
    public void onCloseWebView(CustomWebFragment habWebView) {
        activity.finish();
    }
}
