/*
 * Shows a small screenshot banner in the top-right corner that offers to share, with a close label
 * that counts down and closes the banner on its own. showWarn builds the dialog from the current
 * activity and starts the countdown unless one is already running; the static flag tracks this
 * until dismiss clears it. Closing by the label or by a right swipe raises a per-user close
 * counter in SDK preferences. From the third recorded close on, a further option appears that
 * stores a value the counter then never changes.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.screenshot.ShareDialog;

public class DialogShareWarn extends Dialog {

    /**
     * Shared by every instance: set when a countdown starts and cleared in dismiss, so only one
     * banner counts down at a time.
     */
    private static boolean sWarnShowing = false;
    private int remainingSeconds = 9;

    private TextView titleTv, shareTv, closeTv, noWarnTv;
    private String userId;
    private Activity ownerActivity;
    /**
     * Message 999 comes from the countdown thread once per second. The label is redrawn with the
     * current seconds, and at zero the banner closes and all pending tasks and messages are
     * dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 999) {
                closeTv.setText(String.format(ResourceUtils.getString("m4399_ope_close_count"), remainingSeconds));
                if (remainingSeconds < 1) {
                    dismiss();
                    handler.removeCallbacks(countdownTask);
                    handler.removeMessages(999);
                    handler.removeCallbacksAndMessages(null);
                    countdownTask = null;
                }
            }
            super.handleMessage(msg);
        }
    };
    private Runnable countdownTask;

    @SuppressLint("ClickableViewAccessibility")
    public DialogShareWarn(Context context) {
        super(context, ResourceUtils.getStyleId("m4399GreetingDialogStyle"));

        // The context must be an Activity; it is kept for opening the share dialog.
        this.ownerActivity = (Activity) context;

        LayoutInflater inflater = LayoutInflater.from(context);
        int viewId = ResourceUtils.getLayoutId("m4399_ope_dialog_share_banner");
        LinearLayout layout = (LinearLayout) inflater.inflate(viewId, null, false);

        titleTv = (TextView) layout.findViewById(ResourceUtils.getViewId("common_tv"));
        shareTv = (TextView) layout.findViewById(ResourceUtils.getViewId("get_tv"));
        closeTv = (TextView) layout.findViewById(ResourceUtils.getViewId("close_tv"));
        noWarnTv = (TextView) layout.findViewById(ResourceUtils.getViewId("no_warn"));

        closeTv.setText(String.format(ResourceUtils.getString("m4399_ope_close_count"), remainingSeconds - 1));

        setContentView(layout);

        titleTv.setText(ResourceUtils.getString("m4399_ope_has_already_screenshot"));
        shareTv.setText(ResourceUtils.getString("m4399_ope_screenshot_click_share"));
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ShareDialog.show2(ownerActivity, false);
            }
        });

        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndCount();
            }
        });

        userId = SdkContext.getInstance().getUserInfo().getUid();

        updateNoWarnVisibility();

        // Swiping right by more than 120px closes the banner
        layout.setOnTouchListener(new View.OnTouchListener() {
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        // Only a rightward drag wider than 120 px closes the banner. Returning
                        // true for every event keeps ACTION_DOWN consumed, which is what lets
                        // ACTION_UP reach this listener.
                        if (upX - downX > 120) {
                            closeAndCount();
                        }
                }

                return true;
            }
        });
    }

    private void closeAndCount() {
        dismiss();

        int clicks = getClosedCount(userId);
        // Integer.MAX_VALUE is the value stored by the no-warn option; the counter stays there
        // instead of overflowing.
        if (clicks < Integer.MAX_VALUE) {
            clicks++;
            Logger.debug("share warn dialog closed count：" + clicks);
            // Stored as a string under a key that includes the user id, so each account keeps its
            // own count.
            SdkContext.getInstance().putPref("USER_SCREEN_WARN" + userId, clicks + "");
        }
    }

    public static void showWarn() {
        if (ShareDialog.showing) {
            return;
        }

        DialogShareWarn dialogShareWarn;
        Activity activity = SdkContext.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            // A new dialog is inflated on every call, even when the flag below keeps it from
            // starting.
            dialogShareWarn = new DialogShareWarn((Context) activity);
        } else {
            dialogShareWarn = new DialogShareWarn(SdkContext.getInstance().getContext());
        }

        if (!sWarnShowing) {
            dialogShareWarn.startCountdown();
            sWarnShowing = true;
        }
    }

    public static int getClosedCount(String userId) {
        // A missing preference reads as 0; the stored value must be a decimal integer for
        // parseInt.
        return Integer.parseInt(SdkContext.getInstance().getPref("USER_SCREEN_WARN" + userId, "0"));
    }

    private void updateNoWarnVisibility() {
        // Checked once at construction: from the third recorded close on, the no-warn option and
        // its divider are shown.
        if (!TextUtils.isEmpty(userId) && getClosedCount(userId) > 2) {
            noWarnTv.setVisibility(View.VISIBLE);
            findViewById(ResourceUtils.getViewId("center_line")).setVisibility(View.VISIBLE);
            noWarnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    SdkContext.getInstance().putPref("USER_SCREEN_WARN" + userId, Integer.MAX_VALUE + "");
                }
            });
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setWindowAnimations(ResourceUtils.getStyleId("m4399DialogAnimation"));

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 10;
        lp.y = 10;
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        lp.format = PixelFormat.TRANSLUCENT;
        window.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            sWarnShowing = false;
        }
        super.dismiss();
    }

    public void startCountdown() {
        setupWindow();

        // The banner appears 600 ms after the call; countdownTask is assigned just after this
        // post, so it is set before the delayed runnable reads it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
                new Thread(countdownTask).start();
            }
        }, 600L);

        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread: each pass lowers the count, sleeps a second, then posts
                // 999. The count starts at 9, so it reaches 0 about nine seconds after the banner
                // shows, and the final message closes it. An interrupt only cuts that sleep short.
                while (remainingSeconds > 0) {
                    try {
                        remainingSeconds--;
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(999);
                }
            }
        };
    }
}
