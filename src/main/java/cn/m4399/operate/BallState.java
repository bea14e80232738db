package cn.m4399.operate;

import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.m4399.operate.OperateCenterConfig.PopWinPosition;
import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.BallTouchDetector;

/**
 * A state of the floating ball. AssistManager asks the current state for the next one on each
 * touch action; a state that hands back itself rejects the action. Unlocked (normal) goes to
 * Docked after a while untouched, then to Hidden; a touch on a docked or hidden ball shows it
 * again (Shown, then Unlocked), and a drag goes through Active back to Unlocked where it drops.
 */
public abstract class BallState {
    /**
     * Idle time before a state that attaches itself moves on.
     */
    protected static final int IDLE_TIMEOUT = 3000;

    /**
     * The looks a state takes from at construction; the idle look is the ball whole and opaque.
     */
    protected static final int IDLE_INDEX = 0;
    protected static final Display[] displays = {new Display(1f, false)};

    /**
     * How the ball looks in a state: its opacity and whether half of it hides behind its edge.
     */
    public static class Display {
        private final float alpha;
        private final boolean halfHidden;

        public Display(float alpha, boolean halfHidden) {
            this.alpha = alpha;
            this.halfHidden = halfHidden;
        }

        public float getAlpha() {
            return alpha;
        }

        public boolean isHalfHidden() {
            return halfHidden;
        }
    }

    public interface TransitionCallback {
        void onTransitionEnd();

        default void onComplete() {
            onTransitionEnd();
        }
    }

    /**
     * Hears the end of an animation made by createAnimation.
     */
    public interface Callback {
        void onEnd();
    }

    private Display display = displays[IDLE_INDEX];
    private String iconName = "m4399_ope_usercenter_popwindow_slide_boll";

    public BallState nextState(BallTouchDetector.TouchAction action) {
        return onGesture(action);
    }

    /**
     * The next state for a gesture, for states that name it so; by default the gesture is rejected.
     */
    public BallState onGesture(BallTouchDetector.TouchAction event) {
        return this;
    }

    /**
     * The look set by setDisplay, the idle look unless a state sets or overrides another.
     */
    public Display getStyle() {
        return display;
    }

    public Display getExtraStyle() {
        return getStyle();
    }

    protected void setDisplay(Display display) {
        this.display = display;
    }

    public Display getDisplay() {
        return getStyle();
    }

    public Display getAltDisplay() {
        return getExtraStyle();
    }

    protected void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * The drawable the ball shows in this state: the ball's own image unless a state names another.
     */
    public int getIcon() {
        return ResourceUtils.getDrawableId(iconName);
    }

    /**
     * The drawable the ball keeps once the animation into this state has ended.
     */
    public int getFinalIcon() {
        return getIcon();
    }

    /**
     * Shows the next state on the ball, then lets the pops follow it.
     */
    public void transitionTo(AssistView view, BallState next, TransitionCallback callback) {
        transit(view, next, callback);
    }

    public void transit(AssistView view, BallState next, TransitionCallback callback) {
        view.setIcon(next.getIcon());
        next.applyTo(view);
        callback.onComplete();
    }

    /**
     * Puts this state's look on the ball.
     */
    public void applyTo(AssistView view) {
        view.applyStyle(getStyle());
    }

    public void attachView(AssistView view) {
        applyTo(view);
    }

    public void refreshView(AssistView view, BallState oldState, Display newState) {
        view.updateDisplay(newState);
    }

    /**
     * The ball slides out from half behind its edge to its place, then the callback hears the end.
     */
    protected Animation createAnimation(PopWinPosition edge, int size, final Callback callback) {
        int half = size >> 1;
        int dx = edge == PopWinPosition.POS_LEFT ? -half : edge == PopWinPosition.POS_RIGHT ? half : 0;
        int dy = edge == PopWinPosition.POS_TOP ? -half : edge == PopWinPosition.POS_BOTTOM ? half : 0;
        Animation animation = new TranslateAnimation(dx, 0, dy, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.onEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * Sends a Timeout to the listener once the ball stays untouched for the given time; the
     * manager clears the handler on every touch action.
     */
    protected static void postTimeout(final BallTouchDetector.TouchListener listener, Handler handler, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(BallTouchDetector.TouchAction.Timeout);
            }
        }, delay);
    }
}
