/*
 * A two-state slide switch drawn as a background bitmap with a ball ImageView child. Touch events
 * decide whether to toggle, and a translate animation moves the ball. When the animation ends, the
 * background is swapped and the listener receives the new state. init() reads both bitmaps to size
 * the view and places the ball at the right end, which is the on position. The on/off flag is
 * held per instance, and it flips when the animation is created
 * rather than when it ends.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.m4399.operate.ResourceUtils;

public class SlideSwitchsButton extends ViewGroup implements View.OnTouchListener {
    /**
     * The ball child, created and laid out once in init() and the target of every slide animation.
     */
    ImageView ballView = null;
    private SlideSwitchsButton.OnChangedListener changeListener = null;
    /**
     * Set once a drag has triggered a toggle, so later MOVE events in the same gesture do not
     * toggle again and the UP event is not also taken as a tap; cleared on every UP.
     */
    private boolean isSliding = false;
    // X position of the last ACTION_DOWN
    private float downX = 0;
    /**
     * Pixel size of the on background bitmap, which onMeasure reports as the view's size.
     */
    private float bgWidth = 0;
    private float bgHeight = 0;
    /**
     * Width of the ball bitmap, also used as the ball's height when it is laid out.
     */
    private float ballWidth = 0;
    // Distance the ball travels between the two states
    private float slideDistance;

    /**
     * State of this instance; init() resets it to true.
     */
    private boolean isOn = true;

    /**
     * Does not call init(), so a switch built this way has no ball, a zero measured size and no
     * touch listener.
     */
    public SlideSwitchsButton(Context context) {
        super(context);
    }

    /**
     * Builds the ball and reads the bitmap sizes right after the base setup.
     */
    public SlideSwitchsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Whether the finger moved toward the opposite state: left while on, right while off.
     *
     * @param oldX x position where the touch started
     * @param newX current x position
     * @return true if the switch should toggle
     */
    private boolean isSwipeDirection(float oldX, float newX) {
        // Positive when the finger moved left. Example: down at 80 and now at 60 gives 20, which
        // toggles only while on; a distance of zero never toggles.
        float distance = oldX - newX;
        if (distance > 0) {
            if (isOn) {
                return true;
            }
        } else if (distance < 0) {
            if (!isOn) {
                return true;
            }
        }
        return false;
    }

    /**
     * While on, the ball rests at its laid-out spot and slides from offset 0 to -slideDistance,
     * the left end. While off, the layout has not changed and fill-after holds the ball left, so
     * it slides from -slideDistance back to 0.
     */
    private void startSlideAnimation() {
        TranslateAnimation ballAnimation;
        if (isOn) {
            ballAnimation = new TranslateAnimation(0, -slideDistance, 0, 0);
        } else {
            ballAnimation = new TranslateAnimation(-slideDistance, 0, 0, 0);
        }
        ballAnimation.setDuration(220);
        ballAnimation.setInterpolator(AnimationUtils.loadInterpolator(
                getContext(), 17432582));
        // The ball's layout position never changes, so fill-after is what keeps it at the end
        // offset after the 220 ms slide.
        ballAnimation.setFillAfter(true);
        // The state flips before the animation runs, so swipe checks and taps during the slide
        // already see the new state.
        isOn = !isOn;
        ballAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The background and the listener change only when the ball arrives;
                // changeListener must have been set by then, since it is called without a check.
                updateBackground();
                changeListener.onChanged(isOn);
            }
        });
        // The attached animation runs on the next draw, which the invalidate() at the end of
        // onTouch requests.
        ballView.setAnimation(ballAnimation);
    }

    private void updateBackground() {
        if (isOn)
            setBackgroundResource(ResourceUtils
                    .getDrawableId("m4399_ope_usercenter_popwindow_open"));
        else
            setBackgroundResource(ResourceUtils
                    .getDrawableId("m4399_ope_usercenter_popwindow_close"));
    }

    /**
     * Sizes come from the decoded bitmaps. Example: a 100 px background and a 40 px ball give
     * slideDistance 60, so the ball spans x 60 to 100, starting one pixel below the top.
     */
    public void init() {
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
                ResourceUtils.getDrawableId("m4399_ope_usercenter_popwindow_open"));
        bgWidth = bgBitmap.getWidth();
        bgHeight = bgBitmap.getHeight();
        Bitmap ballBitmap = BitmapFactory
                .decodeResource(
                        getResources(),
                        ResourceUtils.getDrawableId("m4399_ope_usercenter_popwindow_slide_boll"));
        ballWidth = ballBitmap.getWidth();
        slideDistance = bgWidth - ballWidth;
        ballView = new ImageView(getContext());
        ballView.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_usercenter_popwindow_slide_boll"));
        // Laid out by hand here because onLayout does nothing; the ball is square, ballWidth on
        // each side.
        ballView.layout((int) slideDistance, 1, (int) (slideDistance + ballWidth),
                (int) ballWidth+1);
        // Always starts on, matching the ball at the right end and the on background set next.
        isOn = true;
        this.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_usercenter_popwindow_open"));

        this.addView(ballView);
        ballView.setVisibility(View.VISIBLE);
        // The view handles its own touches through onTouch.
        this.setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and always reports the background bitmap's size.
        setMeasuredDimension((int) bgWidth, (int) bgHeight);
    }

    // The ball is positioned once in init()
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reference point for both the swipe direction and the tap distance.
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Toggles at most once per gesture, on the first move that heads toward the other
                // state.
                if (isSwipeDirection(downX, event.getX()) && !isSliding) {
                    startSlideAnimation();
                    isSliding = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release under 5.5 px from the down point, with no toggle during the drag,
                // counts as a tap.
                if (!isSliding && Math.abs(event.getX() - downX) < 5.5) {
                    // Treated as a tap
                    startSlideAnimation();
                }
                isSliding = false;
                break;
        }
        // Requests a redraw so a newly attached animation starts.
        this.invalidate();
        // Consumes every event so the MOVE and UP events of the gesture keep arriving.
        return true;
    }

    public void setOnChangedListener(SlideSwitchsButton.OnChangedListener listener) {
        changeListener = listener;
    }

    /**
     * Receives the new state after the slide animation has finished.
     */
    public interface OnChangedListener {
        void onChanged(boolean checkState);
    }
}
