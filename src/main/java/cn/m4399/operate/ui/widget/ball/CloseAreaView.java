package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * The drop-to-close target at the bottom of the screen, shown while the ball is dragged and
 * highlighted while the ball is over it. It also owns the ball's AssistPosition.
 */
public class CloseAreaView extends RelativeLayout {
    private WindowManager windowManager;
    private AssistPosition position;

    public CloseAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(Activity activity) {
        position = new AssistPosition(activity);
        WindowManager.LayoutParams params =
                position.createLayoutParams(activity.getWindow().getDecorView().getWindowToken());
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = position.getRegionWidth();
        params.height = position.getRegionMargin();
        params.y = position.getEdgeMargin();
        windowManager = activity.getWindowManager();
        windowManager.addView(this, params);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public AssistPosition getPosition() {
        return position;
    }

    public void highlight() {
        setSelected(true);
    }

    public void clearHighlight() {
        setSelected(false);
    }
}
