package cn.m4399.operate;

import cn.m4399.operate.ui.widget.ball.BallTouchDetector;

/**
 * The ball half behind its edge and faded; it stays so until it is touched or dragged.
 */
public class HiddenBallState extends BallState {
    private static final Display STYLE = new Display(0.5f, true);

    @Override
    public BallState nextState(BallTouchDetector.TouchAction action) {
        switch (action) {
            case Touch:
            case LongPress:
                return new ShownBallState();
            case Drag:
                return new ActiveBallState();
            default:
                return this;
        }
    }

    @Override
    public Display getStyle() {
        return STYLE;
    }
}
