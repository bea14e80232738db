package cn.m4399.operate;

import android.os.Handler;

import cn.m4399.operate.ui.widget.ball.BallTouchDetector;
import cn.m4399.operate.ui.widget.ball.StateAttachable;

/**
 * The ball half behind its edge after it was left alone; a touch shows it again, and after a
 * further while it fades (hidden).
 */
public class DockedBallState extends BallState implements StateAttachable {
    private static final Display STYLE = new Display(1f, true);

    @Override
    public BallState nextState(BallTouchDetector.TouchAction action) {
        switch (action) {
            case Touch:
            case LongPress:
                return new ShownBallState();
            case Drag:
                return new ActiveBallState();
            case Timeout:
                return new HiddenBallState();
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
