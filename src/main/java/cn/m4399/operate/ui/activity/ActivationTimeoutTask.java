package cn.m4399.operate.ui.activity;

import android.os.Message;
import android.webkit.WebView;

import java.util.TimerTask;

/**
 * Fires once on the Timer thread and hops to the WebView's UI thread. There it either signals a
 * load timeout (progress under 100) or cancels the timer because the page finished.
 */
class ActivationTimeoutTask extends TimerTask {
    final ActivationWebClient client;
    final WebView view;

    ActivationTimeoutTask(ActivationWebClient client, WebView webView) {
        super();
        this.client = client;
        view = webView;
    }

    @Override
    public void run() {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view.getProgress() < 100) {
                    Message message = new Message();
                    message.what = 1000;
                    client.activity.mHandler.sendMessage(message);
                } else {
                    client.activity.removeTast();
                }
            }
        });
    }
}
