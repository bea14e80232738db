/*
 * An image view that spins its drawable around its center while loading. A very long linear
 * animator supplies a growing value, which onAnimationUpdate turns into an angle. stopLoading lets
 * the spin continue until the angle is near 0, then snaps it upright and cancels.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoadingView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    /**
     * The animation runs linearly for Integer.MAX_VALUE ms toward Integer.MAX_VALUE / 10, so the
     * value grows about 1 every 10 ms. At speed 5 that is about 0.5 degrees per ms, giving an
     * angle near 100 after 200 ms.
     */
    private ValueAnimator animator = ValueAnimator.ofInt(Integer.MAX_VALUE / 10);
    private float speed = 5;
    private int rotation = 0;
    private boolean stopping = false;

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.setDuration(Integer.MAX_VALUE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        rotation = (int) (((int) animation.getAnimatedValue()) * speed % 360);
        // While stopping, the spin ends only within 10 degrees of 0, so the icon comes to rest
        // upright.
        if (stopping && (rotation < 10 || rotation > 350)) {
            rotation = 0;
            animation.cancel();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public void startLoading() {
        // The view is disabled while spinning, so it ignores clicks until stopLoading re-enables
        // it.
        setEnabled(false);
        stopping = false;
        // A spin still winding down after stopLoading keeps running instead of restarting.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void stopLoading() {
        setEnabled(true);
        stopping = true;
    }
}
