/*
 * Default handlers for a CustomWebFragment's WebView events, meant to be subclassed with only the
 * needed methods overridden, as ActionLauncher does for closing. Most methods just log.
 * shouldOverrideUrl answers false, an SSL error cancels the request and shows an informational
 * dialog, and close hides the fragment's back button.
 */
package cn.m4399.operate.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;

/**
 * <h1>WebView协议事件监听器</h1>
 * <hr>
 */

public class WebViewListener {

    /**
     * Default answer of false means this listener does not take the navigation; subclasses return
     * true to handle the url themselves.
     */
    public boolean shouldOverrideUrl(CustomWebFragment fragment, WebView view,
                                     String url) {
        return false;
    }

    public void onPageStarted(CustomWebFragment fragment, WebView view,
                              String url, Bitmap favicon) {
        Logger.verbose("onPageStarted:URL=" + url);
    }

    public void onPageFinished(CustomWebFragment fragment, WebView view,
                               final String url) {
        Logger.verbose("onPageFinished:URL=" + url);
    }

    public void onLoadResource(CustomWebFragment fragment, WebView webView, String url) {
        Logger.verbose("onLoadResource:URL=" + url);
    }

    public void onReceivedError(CustomWebFragment fragment, WebView view, int errorCode,
                                String description, String failingUrl) {
        Logger.verbose("onReceivedError:errorCode=" + errorCode + ";description=" + description
                + ";failingUrl=" + failingUrl);
    }

    public void onReceivedSslError(CustomWebFragment fragment, final WebView view,
                                   final SslErrorHandler handler, SslError error) {
        // The request is cancelled before the dialog is built, so the page never continues past
        // the certificate error. The dialog only informs, and its single button just dismisses it.
        handler.cancel();
        // Uses the WebView's own context so the dialog attaches to the window that hosts the page.
        AlertDialog.Builder sslErrDialog = new AlertDialog.Builder(view.getContext());
        sslErrDialog.setTitle(ResourceUtils.getString("m4399_ope_ssl_error"))
                .setMessage(ResourceUtils.getString("m4399_ope_ssl_error_code"))
                .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
        Logger.verbose("onReceivedSslError:error=" + error.toString());
    }

    public void onCloseWebView(CustomWebFragment fragment) {
        // Accepts null, in which case only the log line runs.
        if (fragment != null) {
            fragment.hideBackButton();
        }
        Logger.info("onCloseWebView");
    }

}
