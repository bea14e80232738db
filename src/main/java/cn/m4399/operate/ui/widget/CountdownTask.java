/*
 * A Timer task that only posts message 1 to the button's handler, leaving all UI work to the main
 * thread.
 */
package cn.m4399.operate.ui.widget;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final SmsSendCallback callback;

    CountdownTask(SmsSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = 1;
        callback.button.handler.sendMessage(msg);
    }
}
