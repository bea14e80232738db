/*
 * Shows a coupon reminder banner as a panel window over the current activity. show() inflates the
 * banner and wires it to that activity. If no banner is already up, it posts the window after 1.5
 * seconds and starts a background countdown. The countdown thread updates the close label once a
 * second through a main-looper handler, and the banner removes itself at zero. Tapping get,
 * tapping close or swiping right also removes it. The static shown flag allows one banner at a
 * time and is reset on dismissal.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;

/**
 * 领取优惠券的提示横幅
 */
public class HintBannerView extends LinearLayout {
    /**
     * Runs on the main looper so the countdown thread's messages update the label on the UI
     * thread; message 999 shows the current remaining value and dismisses once it drops below 1.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {// 初始化Handler
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    closeButton.setText(String
                            .format(ResourceUtils.getString("m4399_ope_close_count"), remaining));
                    if (remaining < 1) {
                        HintBannerView.this.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private TextView getButton;
    private TextView titleView;
    private TextView closeButton;
    private Runnable disMissRunnable;
    private Activity activity;
    private WindowManager windowManager;
    /**
     * Process-wide guard shared by all instances: set in show() and cleared in dismiss(). A second
     * show() while a banner is up inflates a view but never adds it.
     */
    private static boolean shown = false;
    /**
     * Seconds left; decremented by the countdown thread and read by the handler.
     */
    private int remaining = 6;
    /**
     * Volatile so the countdown thread sees a dismissal made on the UI thread and stops looping.
     */
    private volatile boolean dismissed = false;

    @TargetApi(11)
    public HintBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Logger.debug("GetWarnView constructor");
    }

    public static void show() {
        // Falls back to the SDK context when there is no live current activity; that context is
        // cast to Activity, so it must be one.
        Activity activity = SdkContext.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            activity = (Activity) SdkContext.getInstance().getContext();
        }
        HintBannerView view =
                (HintBannerView) LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("m4399_ope_dialog_get_coupon"), null);
        view.setupViews(activity, view);
        if (!shown) {
            shown = true;
            view.scheduleShow();
        }
    }

    /**
     * disMissRunnable is assigned after postDelayed but is only read when the posted task runs 1.5
     * s later. Countdown trace: remaining starts at 6 and the label shows 5. Each loop decrements,
     * sleeps 1 s and signals, so the label reads 5, 4, 3, 2, 1, 0, and the banner is removed about
     * 6 s after it appears.
     */
    private void scheduleShow() {
        final WindowManager.LayoutParams params =
                buildLayoutParams(activity.getWindow().getDecorView().getWindowToken());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                windowManager.addView(HintBannerView.this, params);
                new Thread(disMissRunnable).start();
            }
        }, 1500);
        disMissRunnable = new Runnable() {
            @Override
            public void run() {
                while (remaining > 0 && !dismissed) {
                    try {
                        remaining--;
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HintBannerView.this.handler.sendEmptyMessage(999);
                }
            }
        };
    }

    /**
     * 按屏幕方向计算横幅宽度
     */
    private int getWindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(dm);
        // Banner width is two thirds of the screen in landscape and 90% in portrait: 1920x1080
        // gives 1280 px, and 1080x1920 gives 972 px.
        float w = dm.widthPixels > dm.heightPixels
                ? 0.667f : 0.9f;

        return (int) (dm.widthPixels * w);
    }

    /**
     * 窗口消失
     */
    private void dismiss() {
        // Only the first call acts; later calls return at once. Any exception from removing the
        // window is logged rather than thrown.
        if (dismissed) {
            return;
        }
        dismissed = true;
        shown = false;
        try {
            windowManager.removeViewImmediate(this);
            // 删除想要进行的操作
            handler.removeCallbacks(disMissRunnable);
            // 删除所有的消息
            handler.removeMessages(999);
            handler.removeCallbacksAndMessages(null);
            disMissRunnable = null;
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupViews(Context context, final HintBannerView view) {
        Logger.debug("GetWarnView create");
        activity = (Activity) context;
        windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);

        getButton = this.findViewById(ResourceUtils.getViewId("get_tv"));
        titleView = this.findViewById(ResourceUtils.getViewId("common_tv"));
        closeButton = this.findViewById(ResourceUtils.getViewId("close_tv"));
        // Shows remaining - 1 so the first label matches what the first countdown tick will
        // display.
        closeButton
                .setText(String.format(ResourceUtils.getString("m4399_ope_close_count"), remaining - 1));
        titleView.setText(ResourceUtils.getString("m4399_ope_coupon_to_get"));
        getButton.setText(ResourceUtils.getString("m4399_ope_coupon_go_get"));

        getButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountCenterLauncher.startForeignPage(activity, SdkContext.getInstance().getGameInfo().getCouponUrl());
                dismiss();
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A rightward swipe of more than 120 px between down and up dismisses: down at x=50 and up
        // at x=200 gives 150, which dismisses. Leftward swipes give a negative delta and never
        // dismiss. Returning true consumes every touch that reaches the banner itself.
        view.setOnTouchListener(new OnTouchListener() {
            private float mTouchStartX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float x = event.getX();
                        float delataX = x - mTouchStartX;
                        if (delataX > 120) {
                            dismiss();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 构建横幅窗口参数
     */
    protected WindowManager.LayoutParams buildLayoutParams(IBinder windowToken) {
        // Width, height and gravity are set twice and windowAnimations is overwritten; only the
        // later values take effect.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = adjustFlags(params.flags);
        params.token = windowToken;
        params.windowAnimations = -1;
        params.width = getWindowWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 初始位置,顶部
        params.x = 0;
        // Placed 40 px below the top edge, centred horizontally.
        params.y = 40;

        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.TRANSLUCENT;
        params.setTitle("GameAssistantWindow:" + Integer.toHexString(hashCode()));
        params.windowAnimations = 16973828;

        return params;
    }

    /**
     * 调整窗口标志，使横幅不获取焦点
     */
    protected int adjustFlags(int flags) {
        // Clears the bits in the fixed mask from the incoming flags, then adds FLAG_NOT_FOCUSABLE
        // so the banner never takes key input focus from the activity.
        int newFlags = flags & ~0x68418;
        return newFlags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }
}
