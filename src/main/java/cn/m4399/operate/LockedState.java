/*
 * The floating-ball state used while the ball is locked. It shows a lock icon and locks the view
 * when applied. A long press moves to an UnlockedState after a prompt. A touch keeps the lock but
 * hides a visible toolbar with a hint. transit handles only the move to UnlockedState.
 */
package cn.m4399.operate;

import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.BallTouchDetector;

public class LockedState extends BallState {

    public LockedState() {
        setIconName("m4399_ope_pop_logo_lock");
    }

    @Override
    public void transit(final AssistView assistView, BallState next, TransitionCallback callback) {
        // For any other target state nothing happens and callback is never called.
        if (next instanceof UnlockedState) {
            // Load state's icon first
            assistView.setIcon(next.getIcon());
            // The next state's icon and settings are applied before the animation starts. The
            // final icon is swapped in when the animation ends.
            next.applyTo(assistView);
            assistView.playAnimation(createAnimation(assistView.getPosition().getEdge(), assistView.getSize(), new Callback() {
                @Override
                public void onEnd() {
                    assistView.setIcon(next.getFinalIcon());
                }
            }));
            // Completion is reported right after the animation starts, not when it finishes.
            callback.onComplete();
        }
    }

    @Override
    public BallState onGesture(BallTouchDetector.TouchAction event) {
        switch (event) {
            case LongPress:
                ToastUtils.show(SdkContext.getInstance().getFloatBall().getContext(), ResourceUtils.getString("m4399_ope_pop_unlock_prompt"));
                // Each long press returns a new UnlockedState instance.
                return new UnlockedState();
            case Touch:
                // If the toolbar is shown when locking state, hide it and tip to
                // unlock the ball.
                if (SdkContext.getInstance().getFloatBall().getToolbar() != null
                        && SdkContext.getInstance().getFloatBall().getToolbar().isShowing()) {
                    ToastUtils.show(SdkContext.getInstance().getFloatBall().getContext(), ResourceUtils.getString("m4399_ope_pop_lock_touch_prompt"));
                    SdkContext.getInstance().getFloatBall().getToolbar().hide();
                }
                // A touch always keeps the ball locked, whether or not a toolbar was shown.
                return this;
            default:
                return this;
        }
    }

    @Override
    public void applyTo(final AssistView assistView) {
        assistView.lock();
    }

}
