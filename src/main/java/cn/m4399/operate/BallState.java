package cn.m4399.operate;

import android.os.Handler;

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
    }

    public abstract BallState nextState(BallTouchDetector.TouchAction action);

    public abstract Display getStyle();

    public Display getExtraStyle() {
        return getStyle();
    }

    /**
     * Shows the next state on the ball, then lets the pops follow it.
     */
    public void transitionTo(AssistView view, BallState next, TransitionCallback callback) {
        view.applyStyle(next.getStyle());
        callback.onTransitionEnd();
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
