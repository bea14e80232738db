/*
 * Lets page JavaScript report a successful complaint submission. onCommitSuccess forwards it to
 * the SimpleCallback given to setListener, which must be set first.
 */
package cn.m4399.operate.control.accountcenter;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

/**
 * JavaScript 交互：投诉
 */
public class ComplaintsJSHandler {

    private SimpleCallback listener;

    public void setListener(SimpleCallback listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    @SuppressLint("DefaultLocale")
    public void onCommitSuccess() {
        listener.onDone();
    }

}
