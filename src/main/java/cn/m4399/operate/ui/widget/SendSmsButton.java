/*
 * sendCode disables the button and asks the PhoneBinder for an SMS code, passing an
 * SmsSendCallback that starts a one-second Timer on success. Each tick posts message 1 to the
 * main-thread handler, which shows the remaining seconds and decrements the counter. When the
 * counter reaches zero, the handler cancels the countdown, notifies the listener and enables the
 * button again. The timer fields, the counter and the listener are package-visible state shared
 * with SmsSendCallback.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.accountcenter.PhoneBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送短信按钮，包含上次发送短信的间隔计时实现
 */
public class SendSmsButton extends Button {
  Context context;
  int secondsLeft = 60;
  Timer timer;
  TimerTask timerTask;
  CountdownListener listener;
  /**
   * Bound to the main looper, so the label changes run on the UI thread even though the Timer
   * fires on its own thread.
   */
  final Handler handler = new Handler(Looper.getMainLooper()) {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          // For example, after a reset to 60, the tick at 0 seconds shows 60 and leaves 59. The
          // tick at 59 seconds shows 1 and leaves 0, so the tick at 60 seconds restores the
          // button.
          if (secondsLeft > 0) {
            setEnabled(false);
            setText(String.format("重新获取(%s)", secondsLeft));
            setTextColor(context.getResources().getColor(ResourceUtils.getColorId("m4399_ope_bind_hint")));
            secondsLeft--;
          } else {
            cancelCountdown();
            // The listener is set by sendCode and must not be null by the time the countdown ends.
            listener.onCountdownFinished();
            setEnabled(true);
            setText("发送短信");
            setTextColor(context.getResources().getColor(ResourceUtils.getColorId("m4399_ope_bind_label_gray")));
          }
          break;
      }
    }
  };

  public SendSmsButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public void sendCode(PhoneBinder binder, String phone, String pic,
      CountdownListener listener) {
    setEnabled(false);
    this.listener = listener;
    binder.getSmsCode(phone, pic, new SmsSendCallback(this));
  }

  public void cancelCountdown() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
  }

  public interface CountdownListener {
    void onCountdownFinished();
  }
}
