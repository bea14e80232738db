/*
 * Shows a short greeting banner near the top of the screen that appears after a delay and removes
 * itself a few seconds later. The constructor inflates the layout and keeps its text view.
 * showMessage then sets the text, configures the window and schedules both the show and the
 * dismiss on a handler bound to the constructing thread's looper. Any touch on the dialog closes
 * it early.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;

public class DialogGreeting extends Dialog {
    private TextView messageView;
    private Handler handler = new Handler(Looper.myLooper());

    public DialogGreeting(Context context) {
        super(context, ResourceUtils.getStyleId("m4399GreetingDialogStyle"));

        LayoutInflater inflater = LayoutInflater.from(context);
        int viewId = ResourceUtils.getLayoutId("m4399_ope_dialog_greeting");
        LinearLayout layout = (LinearLayout) inflater.inflate(viewId, null, false);

        messageView = (TextView) layout.findViewById(ResourceUtils.getViewId("tv_greeting"));

        setContentView(layout);

    }

    private void setupWindow() {
        Window window = getWindow();
        window.setWindowAnimations(android.R.style.Animation_Toast);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getDialogWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = 40;
        lp.gravity = Gravity.TOP | Gravity.CENTER;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        lp.format = PixelFormat.TRANSLUCENT;
        window.setAttributes(lp);
    }

    private int getDialogWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // Landscape screens use two thirds of the width and portrait screens 90 percent: a
        // 1920x1080 display gives 1280 px, a 1080x1920 display gives 972 px.
        float proportion = dm.widthPixels > dm.heightPixels ? 0.667f : 0.9f;
        return (int) (dm.widthPixels * proportion);
    }

    public void showMessage(String text) {
        // Null or empty text leaves the dialog unchanged and schedules nothing.
        if (messageView == null || TextUtils.isEmpty(text)) {
            return;
        }

        messageView.setText(text);

        setupWindow();

        // The show runs 1.5 s after the call and the dismiss 6 s after it, so the banner stays up
        // about 4.5 s; every call schedules its own pair of tasks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Showing can throw when the context's window is no longer valid; the
                    // exception is only logged.
                    show();
                } catch (Exception e) {
                    Logger.error("DialogGreeting cannot show for invalid window");
                }
            }
        }, 1500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when a touch has already closed the banner.
                if (isShowing()) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Logger.error("DialogGreeting cannot show for invalid window");
                    }
                }
            }
        }, 6000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }
}
