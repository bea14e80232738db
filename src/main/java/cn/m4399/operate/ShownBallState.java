package cn.m4399.operate;

import android.os.Handler;

import cn.m4399.operate.ui.widget.ball.BallTouchDetector;
import cn.m4399.operate.ui.widget.ball.StateAttachable;

/**
 * The ball brought out again by a touch on it while docked or hidden. The touch that brought it
 * out is taken, so it opens nothing; a moment later the ball is unlocked and a tap opens the
 * user center.
 */
public class ShownBallState extends BallState implements StateAttachable {
    private static final int SHOW_TIME = 300;
    private static final Display STYLE = new Display(1f, false);

    @Override
    public BallState nextState(BallTouchDetector.TouchAction action) {
        switch (action) {
            case Drag:
                return new ActiveBallState();
            case Timeout:
                return new UnlockedState();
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
        postTimeout(listener, mainHandler, SHOW_TIME);
    }
}
