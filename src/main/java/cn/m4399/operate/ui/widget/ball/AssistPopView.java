package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.BallState;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ServerTimeInfo;

/**
 * The speech bubble beside the ball (m4399_ope_ball_pop_view): a title, a text, a "next" arrow
 * and a close button, placed by the ball's AssistPosition.
 */
public class AssistPopView extends RelativeLayout implements View.OnClickListener {

    public interface ViewClickListener {
        void onClick();

        void onNext();

        void onDismissed();

        void onClose();
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private AssistView ball;
    private TextView titleView;
    private TextView contentView;
    private View nextView;
    private ViewClickListener listener;
    private boolean dismissed = true;

    public AssistPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(ResourceUtils.getViewId("m4399_ope_id_pop_title"));
        contentView = findViewById(ResourceUtils.getViewId("m4399_ope_id_pop_content"));
        nextView = findViewById(ResourceUtils.getViewId("m4399_ope_id_pop_next"));
        setOnClickListener(this);
        nextView.setOnClickListener(this);
        findViewById(ResourceUtils.getViewId("m4399_ope_id_pop_close")).setOnClickListener(this);
    }

    /**
     * Shows the bubble beside the ball, with the background whose arrow points at it.
     */
    public void show(Activity activity, AssistView ball) {
        this.ball = ball;
        AssistPosition position = ball.getPosition();
        setBackgroundResource(position.resolvePopBackground(ball));
        if (windowManager == null) {
            windowManager = activity.getWindowManager();
            params = position.createLayoutParams(activity.getWindow().getDecorView().getWindowToken());
            params.width = position.getPopWidth();
            params.height = position.getPopHeight();
            params.x = position.getPopX();
            params.y = position.getPopY();
            windowManager.addView(this, params);
        } else {
            updatePosition();
        }
        setVisibility(VISIBLE);
        dismissed = false;
    }

    public void showWithState(Activity activity, AssistView ball, BallState state) {
        show(activity, ball);
        followState(state);
    }

    /**
     * Moves the bubble after the ball has changed state (docked and hidden balls sit half out).
     */
    public void followState(BallState state) {
        if (ball == null) {
            return;
        }
        ball.getPosition().updatePopPosition(state);
        updatePosition();
    }

    private void updatePosition() {
        if (windowManager == null || getParent() == null) {
            return;
        }
        params.x = ball.getPosition().getPopX();
        params.y = ball.getPosition().getPopY();
        windowManager.updateViewLayout(this, params);
    }

    /**
     * Takes the bubble away; the listener hears of it only when it was up.
     */
    public void dismiss() {
        if (windowManager != null) {
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            windowManager = null;
        }
        if (!dismissed) {
            dismissed = true;
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public boolean isShowing() {
        return !isDismissed();
    }

    public void hide() {
        dismiss();
    }

    public void setViewClickListener(ViewClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    /**
     * 1 shows the arrow to the next pop, 0 hides it.
     */
    public void setNext(int next) {
        nextView.setVisibility(next == 1 ? VISIBLE : GONE);
    }

    /**
     * Shows the content the server sent with its time; a tap opens its link.
     */
    public void setCustomContent(ServerTimeInfo info) {
        setTitle(info.getTitle());
        setContent(info.getContent());
        setNext(0);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == nextView) {
            listener.onNext();
        } else if (v.getId() == ResourceUtils.getViewId("m4399_ope_id_pop_close")) {
            listener.onClose();
        } else {
            listener.onClick();
        }
    }
}
