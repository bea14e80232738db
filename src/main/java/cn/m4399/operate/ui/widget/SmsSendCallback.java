/*
 * Receives the SMS request result for one SendSmsButton. On success it starts a fresh countdown by
 * writing the button's timer fields. On failure it stops any countdown, re-enables the button,
 * shows the message and notifies the listener.
 */
package cn.m4399.operate.ui.widget;

import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.PhoneBinder;

import java.util.Timer;

class SmsSendCallback implements PhoneBinder.SmsCodeCallback {
    final SendSmsButton button;

    SmsSendCallback(SendSmsButton button) {
        this.button = button;
    }

    @Override
    public void onResult(boolean status, String msg) {
        if (button.context == null) return;
        if (status) {
            // A new Timer and task are made for each success, because a cancelled Timer cannot be
            // scheduled again. A delay of 0 makes the first tick immediate.
            button.timer = new Timer();
            button.timerTask = new CountdownTask(this);
            button.secondsLeft = 60;
            button.timer.schedule(button.timerTask, 0L, 1000L);
        } else {
            button.cancelCountdown();
            button.setEnabled(true);
            ToastUtils.show(button.context, msg);
            // The listener is notified on failure too, so the caller gets the same finished signal
            // whether the countdown ends or never starts.
            button.listener.onCountdownFinished();
        }
    }
}
