/*
 * Ball state for the idle look. It takes its display from the inherited displays table at
 * construction, moves to an unlocked state on a drop, and on refresh shows either its main or its
 * alternate display depending on the state that came before it.
 */
package cn.m4399.operate;

import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.BallTouchDetector;

public class BallIdleState extends BallState {

    public BallIdleState() {
        setDisplay(displays[IDLE_INDEX]);
    }

    @Override
    public BallState nextState(BallTouchDetector.TouchAction action) {
        switch (action) {
        case Drop:
            return new UnlockedState();
        // A drag gives a fresh idle state, while any other action keeps this instance.
        case Drag:
            return new BallIdleState();
        default:
            break;
        }

        return this;
    }

    @Override
    public void attachView(AssistView view) {
        // IDLE BallState not work for view, noop.
    }

    @Override
    public void refreshView(AssistView view, BallState oldState, Display newState) {
        if (oldState instanceof UnlockedState) {
            view.updateDisplay(getDisplay());
        } else if (oldState instanceof BallIdleState) {
            view.updateDisplay(getAltDisplay());
        }
    }
}
