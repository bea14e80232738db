/*
 * Drives a screenshot from the UI side: startCapture shows a progress toast, runs
 * ScreenCapture.capture and forwards the save result to a main-looper Handler. That handler opens
 * ShareDialog on success (message 2002) or shows a failure toast (2003).
 */
package cn.m4399.operate.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;

public class ScreenshotHelper {
  private ScreenCapture capturer;
  private Activity activity;

  /**
   * Bound to the main looper because the capture callback arrives on the capture worker thread,
   * and dialogs and toasts must be shown on the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 2002:
          ShareDialog.show2(activity, false);
          break;
        case 2003:
          ToastUtils.show(activity, ResourceUtils.getString("m4399_ope_screenshot_failure"));
          break;
      }
      super.handleMessage(msg);
    }
  };

  public ScreenshotHelper(Activity activity) {
    this.activity = activity;
    capturer = new ScreenCapture(activity);
  }

  /**
   * Callers reach requestPermission through this before passing its result to startCapture.
   */
  public ScreenCapture getCapturer() {
    return capturer;
  }

  public void startCapture(int resultCode, Intent data) {
    ToastUtils.show(activity, ResourceUtils.getString("m4399_ope_screenshot_ing"));

    capturer.capture(resultCode, data, new Callback() {
      @Override
      public void onSuccess() {
        handler.sendEmptyMessage(2002);
      }

      @Override
      public void onFailure() {
        handler.sendEmptyMessage(2003);
      }
    });
  }

  /**
   * ScreenshotSaver.save calls exactly one of these per save attempt.
   */
  public interface Callback {

    void onSuccess();

    void onFailure();
  }
}
