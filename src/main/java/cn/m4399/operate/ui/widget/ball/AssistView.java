package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.m4399.operate.BallState;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.OperateCenterConfig.PopWinPosition;
import cn.m4399.operate.PingUtil;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;

/**
 * The floating ball: a small window over the game's activity, inflated from
 * m4399_ope_ball_assist_view. It feeds its touches to the BallTouchDetector, sits at the edge kept
 * by AssistPosition, and pings the game's ping address for the user center's head while a
 * receiver is set.
 */
public class AssistView extends FrameLayout {
    private static final int PING_INTERVAL = 5000;

    /**
     * Hears the ball's ping to the game server, in milliseconds (0 or less: no answer).
     */
    public interface PingReceiver {
        void onPing(int delay);
    }

    public interface PingListener extends PingReceiver {
    }

    public interface OnAttachListener {
        void onAttached();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private BallTouchDetector detector;
    private AssistPosition position;
    private BallState.Display style = new BallState.Display(1f, false);
    private View badgeView;
    private ImageView iconView;
    private boolean dragging;
    private PingReceiver pingReceiver;
    private Thread pingThread;

    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            if (!dragging && detector != null) {
                detector.onLongPress();
            }
        }
    };

    public AssistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        badgeView = findViewById(ResourceUtils.getViewId("m4399_ope_id_ball_badge"));
        iconView = (ImageView) findViewById(ResourceUtils.getViewId("m4399_ope_id_ball_icon"));
    }

    /**
     * Adds the ball to the activity's window at the kept position.
     */
    public void attach(Activity activity, BallTouchDetector detector, AssistPosition position,
                       OnAttachListener listener) {
        this.detector = detector;
        this.position = position;
        windowManager = activity.getWindowManager();
        params = position.createLayoutParams(activity.getWindow().getDecorView().getWindowToken());
        params.width = getSize();
        params.height = getSize();
        place();
        windowManager.addView(this, params);
        listener.onAttached();
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public AssistPosition getPosition() {
        return position;
    }

    public int getSize() {
        return ResourceUtils.dpToPx(48f);
    }

    /**
     * Shows the ball whole and opaque at its edge, whatever state it was in.
     */
    public void reset() {
        applyStyle(new BallState.Display(1f, false));
    }

    public void applyStyle(BallState.Display style) {
        this.style = style;
        setAlpha(style.getAlpha());
        place();
    }

    public void updateDisplay(BallState.Display display) {
        applyStyle(display);
    }

    /**
     * Holds the ball whole and opaque at its edge, as a locked ball shows; the locked state itself
     * turns drags away.
     */
    public void lock() {
        reset();
    }

    public void setIcon(int drawableId) {
        if (iconView != null && drawableId != 0) {
            iconView.setImageResource(drawableId);
        }
    }

    public void playAnimation(Animation animation) {
        startAnimation(animation);
    }

    public void showBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(VISIBLE);
        }
    }

    public void hideBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(GONE);
        }
    }

    /**
     * Follows the finger: the ball's centre goes under the raw screen point.
     */
    public void moveTo(int x, int y) {
        if (params == null) {
            return;
        }
        params.x = x - (getSize() >> 1);
        params.y = y - (getSize() >> 1);
        updateLayout();
    }

    /**
     * Lets the ball go at a raw screen point: it docks to the nearest edge there, and the
     * position is kept for the next start.
     */
    public void dropAt(int x, int y) {
        position.setBallX(x);
        position.setBallY(y);
        position.resolveDockPosition(x, y);
        position.savePosition();
        place();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Puts the ball at its edge: the edge's axis is fixed, the other follows the kept point, and
     * half the ball goes behind the edge when the style says so.
     */
    private void place() {
        if (params == null || position == null) {
            return;
        }
        int size = getSize();
        int shift = style.isHalfHidden() ? size >> 1 : 0;
        int maxX = Math.max(position.getScreenWidth() - size, 0);
        int maxY = Math.max(position.getScreenHeight() - size, 0);
        int x = Math.min(Math.max(position.getBallX() - (size >> 1), 0), maxX);
        int y = Math.min(Math.max(position.getBallY() - (size >> 1), 0), maxY);
        PopWinPosition edge = position.getPopPosition();
        if (edge == PopWinPosition.POS_LEFT) {
            x = -shift;
        } else if (edge == PopWinPosition.POS_RIGHT) {
            x = maxX + shift;
        } else if (edge == PopWinPosition.POS_TOP) {
            y = -shift;
        } else {
            y = maxY + shift;
        }
        params.x = x;
        params.y = y;
        updateLayout();
    }

    private void updateLayout() {
        if (windowManager != null && getParent() != null) {
            windowManager.updateViewLayout(this, params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                detector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (detector.onTouchEvent(event)) {
                    dragging = true;
                    handler.removeCallbacks(longPressTask);
                    detector.onDragEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressTask);
                if (dragging) {
                    // The drop carries the finger's raw point; the plain up would drop it without.
                    MotionEvent up = MotionEvent.obtain(event);
                    up.setAction(MotionEvent.ACTION_UP);
                    detector.onDragEvent(up);
                    up.recycle();
                    dragging = false;
                } else {
                    detector.onTouchEvent(event);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Starts pinging the game's ping address every few seconds for the receiver; nothing is
     * pinged when the game has no ping address.
     */
    public void setPingReceiver(PingReceiver receiver) {
        pingReceiver = receiver;
        final GameInfo gameInfo = SdkContext.getInstance().getGameInfo();
        if (receiver == null || pingThread != null || !gameInfo.hasPingAddress()) {
            return;
        }
        final Context context = getContext().getApplicationContext();
        pingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (pingThread == Thread.currentThread()) {
                    final int delay = PingUtil.ping(context, gameInfo.getPingAddress());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pingReceiver != null) {
                                pingReceiver.onPing(delay);
                            }
                        }
                    });
                    try {
                        Thread.sleep(PING_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "m4399-ball-ping");
        pingThread.setDaemon(true);
        pingThread.start();
    }

    /**
     * Stops what the ball runs on its own before it is removed.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        pingReceiver = null;
        Thread thread = pingThread;
        pingThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
