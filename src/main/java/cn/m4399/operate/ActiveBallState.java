package cn.m4399.operate;

import cn.m4399.operate.ui.widget.ball.BallTouchDetector;

/**
 * The ball while it is dragged: every move is a new state, so the manager moves the ball, and
 * the drop brings it back to the unlocked state at its new edge.
 */
public class ActiveBallState extends BallState {
    private static final Display STYLE = new Display(1f, false);

    @Override
    public BallState nextState(BallTouchDetector.TouchAction action) {
        switch (action) {
            case Drag:
                return new ActiveBallState();
            case Drop:
                return new UnlockedState();
            default:
                return this;
        }
    }

    @Override
    public Display getStyle() {
        return STYLE;
    }
}
