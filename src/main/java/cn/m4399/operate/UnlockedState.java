package cn.m4399.operate;

import android.os.Handler;

import cn.m4399.operate.ui.widget.ball.BallTouchDetector;
import cn.m4399.operate.ui.widget.ball.StateAttachable;

/**
 * The ball fully shown at its edge. It rejects a touch, so lifting the finger counts as a click,
 * which opens the user center; a drag takes it away, and it docks when left alone.
 */
public class UnlockedState extends BallState implements StateAttachable {
    private static final Display STYLE = new Display(1f, false);

    @Override
    public BallState nextState(BallTouchDetector.TouchAction action) {
        switch (action) {
            case Drag:
                return new ActiveBallState();
            case Timeout:
                return new DockedBallState();
            default:
                return this;
        }
    }

    @Override
    public Display getStyle() {
        return STYLE;
    }

    @Override
    public void attach(BallTouchDetector.TouchListener listener, Handler mainHandler) {
        postTimeout(listener, mainHandler, IDLE_TIMEOUT);
    }
}
