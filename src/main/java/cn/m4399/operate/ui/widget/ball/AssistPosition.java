/*
 * Tracks the floating ball's pixel position and the screen edge its pop window opens from, derives
 * the pop window's coordinates and background drawable from them, and persists the ball state in
 * the private "setting" SharedPreferences. The constructor reads the configured pop edge, then
 * either places the ball at the middle of that edge or restores the saved state when the stored
 * orientation matches the current one. resolvePopBackground must run before updatePopPosition,
 * because it records the ball size that the offsets in updatePopPosition use. resolveDockPosition
 * reassigns the edge from a ball position, and savePosition writes x, y, edge and orientation back
 * for the next construction. The class also builds the window layout params and the bottom drop
 * region rectangle.
 */
package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import cn.m4399.operate.ActiveBallState;
import cn.m4399.operate.BallState;
import cn.m4399.operate.DockedBallState;
import cn.m4399.operate.HiddenBallState;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.OperateCenterConfig.PopWinPosition;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ShownBallState;

/**
 * Computes and persists the position of the floating ball and of its pop window.
 */
public class AssistPosition {
    private Activity activity;
    private int popWidth;
    private int popHeight;
    private int ballPadding;
    private int regionWidth;
    private int regionMargin;
    private int edgeMargin;
    private int ballSize;
    private int ballX, ballY;
    private int popX, popY;
    /**
     * Edge shared by every position method; the constructor, loadState and resolveDockPosition
     * assign it, and the pop formulas branch on it.
     */
    private PopWinPosition popPosition;

    private SharedPreferences prefs;

    /**
     * popPosition must be read before applyDefaultPosition runs, because the default placement
     * switches on it; all dp sizes are converted to pixels once here.
     */
    public AssistPosition(Activity activity) {
        this.activity = activity;
        prefs = activity.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // 若用户设置了期望的弹窗方向，则应尽量满足
        popPosition = OperateCenter.getInstance().getConfig().getPopWinPosition();
        regionWidth = ResourceUtils.dpToPx(300f);
        regionMargin = ResourceUtils.dpToPx(50f);
        edgeMargin = ResourceUtils.dpToPx(8f);

        // Default: setting normal size of pop window
        popWidth = ResourceUtils.dpToPx(200f);
        popHeight = ResourceUtils.dpToPx(50f);

        ballPadding = ResourceUtils.dpToPx(5f);

        // Hasn't saved position or orientation change, so init it.
        if (!prefs.contains("x_position")
                || !prefs.contains("y_position")
                || !prefs.contains("direction")
                || !prefs.contains("screen_orentation")
                || prefs.getInt("screen_orentation", -1) != OperateCenter.getInstance().getConfig().getOrientation()) {
            applyDefaultPosition();
        } else {
            // 加载持久化的悬浮球位置（可能没有动过，则得到的仍然是默认位置）
            loadState();
        }
    }

    /**
     * Coordinates are stored as floats and truncated back to int, and the edge is stored as the
     * enum constant's name so valueOf can restore it; the constructor only calls this after
     * confirming every key exists.
     */
    private void loadState() {
        //Set x-coor and y-coor here
        ballX = (int) prefs.getFloat("x_position", -1f);
        ballY = (int) prefs.getFloat("y_position", -1f);
        popPosition = PopWinPosition.valueOf(prefs.getString("direction", ""));
    }

    /**
     * Puts the ball at the midpoint of the chosen edge, halving with a right shift; on a 1080x1920
     * screen POS_RIGHT gives ballX 1080, ballY 960.
     */
    private void applyDefaultPosition() {
        switch (popPosition) {
            case POS_LEFT:
                ballX = 0;
                ballY = getScreenHeight() >> 1;
                break;
            case POS_RIGHT:
                ballX = getScreenWidth();
                ballY = getScreenHeight() >> 1;
                break;
            case POS_TOP:
                ballX = getScreenWidth() >> 1;
                ballY = 0;
                break;
            case POS_BOTTOM:
                ballX = getScreenWidth() >> 1;
                ballY = getScreenHeight();
                break;
        }
    }

    /**
     * From API 17 this reads the full physical display height, which can include system bars that
     * the display metrics height leaves out; only toString uses it.
     */
    private int getRealHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
            return realSize.y;
        } else {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            return dm.heightPixels;
        }
    }

    public int getPopWidth() {
        return popWidth;
    }

    public int getPopHeight() {
        return popHeight;
    }

    /**
     * Calculate and get pop window background.
     *
     * @param ball
     *         the float ball view.
     *
     * @return The background resource matching the {@link PopWinPosition}.
     */
    public int resolvePopBackground(AssistView ball) {
        // The ball size saved here is reused later by updatePopPosition.
        ballSize = ball.getSize();
        int horizontalCenter = getScreenWidth() >> 1;
        // Show on left or right side adapting to the ball.
        if (popPosition == PopWinPosition.POS_LEFT) {
            // Background image of the pop window for left pos
            int bg;
            // Calculate the location of pop window at side left
            popX = 0 + ballSize;
            // When the ball is within one pop height of the top, the pop aligns with the ball's
            // top instead of being raised; with popHeight 150 px, ballY 100 gives popY 100, while
            // ballY 600 gives 600 - 150 + 30 = 480.
            if (ballY < popHeight) {
                // horizontal popY and background:  the pop arrow is top.
                popY = ballY;
                bg = ResourceUtils.drawableId("m4399_ope_ball_pop_lt_bg");
            } else {
                // vertical popY and background: the pop arrow is center.
                popY = ballY - popHeight + 30;
                bg = ResourceUtils.drawableId("m4399_ope_ball_pop_lc_bg");
            }
            return bg;
        } else if (popPosition == PopWinPosition.POS_RIGHT) {
            int bg;
            // Calculate the location of the pop window on right
            popX = getScreenWidth() - 0 - ballSize - popWidth - 20;
            if (ballY < popHeight) {
                // horizontal popY and background: the pop arrow at top.
                popY = ballY;
                bg = ResourceUtils.drawableId("m4399_ope_ball_pop_rt_bg");
            } else {
                // vertical popY and background: the pop arrow at center.
                popY = ballY - popHeight + 30;
                bg = ResourceUtils.drawableId("m4399_ope_ball_pop_rc_bg");
            }
            return bg;
        } else if (popPosition == PopWinPosition.POS_TOP) {
            int bg;
            // Fix pop location on top
            popY = ballSize + 0;
            // The arrow side follows which half of the screen the ball is in: in the left half the
            // pop's left edge follows the ball plus padding, and in the right half its right edge
            // lines up with the ball's right edge minus padding.
            if (ballX <= horizontalCenter) {
                // horizontal popX and background: the pop arrow is at left.
                popX = ballX + ballPadding;
                bg = ResourceUtils.drawableId("m4399_ope_ball_pop_top_lt_bg");
            } else {
                // horizontal popX and background: the pop arrow is at right.
                popX = ballX + ballSize - popWidth - ballPadding;
                bg = ResourceUtils.drawableId("m4399_ope_ball_pop_top_rt_bg");
            }
            return bg;
        } else {
            int bg;
            // Fix pop window location on bottom
            popY = ballY - 0 - popHeight - (ballSize >> 1) - 20;
            if (ballX <= horizontalCenter) {
                // horizontal popX and background: the pop arrow is at left.
                popX = ballX + ballPadding;
                bg = ResourceUtils.drawableId("m4399_ope_ball_pop_bottom_lb_bg");
            } else {
                // horizontal popX and background: the pop arrow is at right.
                popX = ballX + ballSize - popWidth - ballPadding;
                bg = ResourceUtils.drawableId("m4399_ope_ball_pop_bottom_rb_bg");
            }
            return bg;
        }
    }

    /**
     * Recomputes only the coordinate across the docking axis and keeps the other one from
     * resolvePopBackground. Shown and active states use the same formulas as resolvePopBackground,
     * hidden and docked states shift by half a ball toward the edge, and any other state leaves
     * the pop position unchanged.
     */
    public void updatePopPosition(BallState action) {
        int halfBall = ballSize >> 1;
        if (action instanceof ShownBallState || action instanceof ActiveBallState) {
            if (popPosition == PopWinPosition.POS_LEFT) {
                // Calculate the location of pop window at left
                popX = 0 + ballSize;
            } else if (popPosition == PopWinPosition.POS_RIGHT) {
                popX = getScreenWidth() - 0 - ballSize - popWidth - 20;
            } else if (popPosition == PopWinPosition.POS_TOP) {
                popY = ballSize + 0;
            } else if (popPosition == PopWinPosition.POS_BOTTOM) {
                popY = ballY - 0 - popHeight - (ballSize >> 1) - 20;
            }
        } else if (action instanceof HiddenBallState
                || action instanceof DockedBallState) {
            // The ball is shifted by half its size, so the pop window follows it.
            if (popPosition == PopWinPosition.POS_LEFT) {
                // With ballSize 150 the pop moves from x 150 to x 75.
                popX = 0 + ballSize - halfBall;
            } else if (popPosition == PopWinPosition.POS_RIGHT) {
                popX = getScreenWidth() - 0 - ballSize - popWidth - 20 + halfBall;
            } else if (popPosition == PopWinPosition.POS_TOP) {
                popY = ballSize + 0 - halfBall;
            } else if (popPosition == PopWinPosition.POS_BOTTOM) {
                popY = ballY - 0 - popHeight - (ballSize >> 1) - 20 + halfBall;
            }
        }
    }

    /**
     * The parameters shadow the ball fields, which stay unchanged; only popPosition is reassigned.
     * The screen height is split into sixths: the top sixth gives POS_TOP, from five sixths down
     * gives POS_BOTTOM, and otherwise the half of the width decides left or right. With height
     * 1920 the fragment is 320, so ballY 300 gives top, 1700 gives bottom, and (200, 900) gives
     * left.
     */
    public OperateCenterConfig.PopWinPosition resolveDockPosition(int ballX, int ballY) {
        int center = getScreenWidth() >> 1;
        // Get location of the pop window on edge of the screen:
        //          top
        //        -------
        // left | screen |    right
        //         ------
        //         bottom
        int fragment = getScreenHeight() / 6;
        if (ballY <= fragment) {
            // Shown on top
            popPosition = PopWinPosition.POS_TOP;
        } else if (ballY >= fragment * 5) {
            // Shown on bottom
            popPosition = PopWinPosition.POS_BOTTOM;
        } else if (new Rect(0, fragment, center, getScreenHeight() - fragment).contains(ballX, ballY)) {
            // Shown on left
            popPosition = PopWinPosition.POS_LEFT;
        } else if (new Rect(center, fragment, getScreenWidth() << 1, getScreenHeight() - fragment).contains(ballX, ballY)) {
            // Shown on right
            popPosition = PopWinPosition.POS_RIGHT;
        }

        // A point inside neither rectangle, such as a negative x, keeps the previous edge.
        return popPosition;
    }

    /**
     * Writes the keys that the constructor checks and loadState reads; storing the orientation
     * lets a later construction detect a rotation. apply() commits asynchronously.
     */
    public void savePosition() {
        // The floating ball's position accuracy is enough using float type.
        prefs.edit()
                .putFloat("x_position", ballX)
                .putFloat("y_position", ballY)
                .putString("direction", popPosition.name())
                // Orientation in persistence
                .putInt("screen_orentation", OperateCenter.getInstance().getConfig().getOrientation())
                .apply();
    }

    public PopWinPosition getPopPosition() {
        return popPosition;
    }

    /**
     * Same value as getPopPosition.
     */
    public PopWinPosition getEdge() {
        return getPopPosition();
    }

    public int getBallX() {
        return ballX;
    }

    public void setBallX(int ballX) {
        this.ballX = ballX;
    }

    public int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getRealWidth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
            return realSize.x;
        } else {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            return dm.widthPixels;
        }
    }

    public int getBallY() {
        return ballY;
    }

    public void setBallY(int ballY) {
        this.ballY = ballY;
    }

    public int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public int getRegionWidth() {
        return regionWidth;
    }

    public int getRegionMargin() {
        return regionMargin;
    }

    public int getEdgeMargin() {
        return edgeMargin;
    }

    /**
     * Returns the bottom drop region computed by getBottomBounds.
     */
    public Rect getBounds() {
        return getBottomBounds();
    }

    public int getPopX() {
        return popX;
    }

    public int getPopY() {
        return popY;
    }

    /**
     * Looks up a framework string resource by name, where id 0 means it was not found; a cutout is
     * reported only when the resource exists and its value is not blank.
     */
    public boolean hasDisplayCutout() {
        Resources res = activity.getApplicationContext().getResources();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id > 0 && !res.getString(id).trim().isEmpty();
    }

    /**
     * Top-left gravity makes x and y absolute offsets from the screen's top-left corner. The
     * sub-panel type attaches the window to the parent window identified by the token, and the
     * hash code in the title tells separate instances apart.
     */
    protected WindowManager.LayoutParams createLayoutParams(IBinder token) {
        // Compositive WindowManager.LayoutParams
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = adjustFlags(params.flags);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        // must have token
        params.token = token;
        params.windowAnimations = -1;

        params.setTitle("GameAssistantWindow:" + Integer.toHexString(this.hashCode()));
        return params;
    }

    /**
     * Clears six flags and then sets FLAG_NOT_FOCUSABLE again, so whatever the input, the result
     * has FLAG_NOT_FOCUSABLE set and the other five cleared, leaving the window touchable but
     * without key focus.
     */
    protected int adjustFlags(int oldFlags) {
        return (oldFlags & ~(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE))
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /*
                          ---------------
                         |               |
                         |    screen     |
                         |    -----      |
                         |  clip | margin|
               ----------------------------------
               |               bounds             |
               |             ---------            |
               |            |region   |           |
                ----------------------------------
    */
    protected Rect getBottomBounds() {
        // When a cutout is present the center uses the physical width. With density 3 (regionWidth
        // 900, margins 150 and 24) on 1080x1920, the rect is (90, 1746, 990, 3840).
        int center = (hasDisplayCutout() ? getRealWidth() : getScreenWidth()) >> 1;
        return new Rect(center - (regionWidth >> 1),
                getScreenHeight() - regionMargin - edgeMargin,
                center + (regionWidth >> 1),
                getScreenHeight() << 1); // Extend the available region 1 screen height.
    }

    @Override
    public String toString() {
        // Used for diagnostics; it reads live display sizes on each call.
        return "AssistPosition{" +
                "realW=" + getRealWidth() +
                ", realH=" + getRealHeight() +
                ", mX=" + ballX +
                ", mY=" + ballY +
                ", mPopWidth=" + popWidth +
                ", mPopHeigh=" + popHeight +
                ", mPopX=" + popX +
                ", mPopY=" + popY +
                ", mBallSize=" + ballSize +
                ", mBallPadding=" + ballPadding +
                '}';
    }
}
