/*
 * An image view that shows a captcha background and draws the puzzle block on top at a horizontal
 * offset. EasyBlockCaptchaLayout feeds seek bar progress into setOffset, which clamps it and
 * subtracts the base offset, and reads the result back with getOffset. animateReset slides the
 * block back to 0 over 300 ms. Width and height come from the layout attributes rather than from
 * measurement.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EasySeekCaptchaView extends ImageView {
    private BlockCaptchaImage blocks;
    private int baseOffset;
    private int offset;
    private int height;
    private int width;

    /**
     * One animator serves every reset. Its update listener copies the animated value into offset
     * and redraws.
     */
    private ValueAnimator animator = ValueAnimator.ofInt();

    public EasySeekCaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasySeekCaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.layout_width, android.R.attr.layout_height});
        // Read in the constructor, so EasyBlockCaptchaLayout can size its seek bar from getW
        // before this view is measured.
        width = a.getDimensionPixelSize(0, ViewGroup.LayoutParams.MATCH_PARENT);
        height = a.getDimensionPixelSize(1, ViewGroup.LayoutParams.MATCH_PARENT);
        a.recycle();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(300);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The block is drawn at x = offset, y = 0, over the background that was set as the image.
        canvas.drawBitmap(blocks.block, offset, 0, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * @return the view's height(include padding)
     */
    public int getH() {
        return height;
    }

    /**
     * @return the view's width(include padding)
     */
    public int getW() {
        return width;
    }

    public void setBlocks(BlockCaptchaImage blocks) {
        // The previous bitmaps are recycled, so once passed in they belong to this view and must
        // not be drawn elsewhere.
        if (this.blocks != null) {
            this.blocks.block.recycle();
            this.blocks.background.recycle();
        }
        this.setImageBitmap(blocks.background);
        this.blocks = blocks;
        // Each new image starts with the block at the left edge.
        offset = 0;
        invalidate();
    }

    public void setOffset(int offset) {
        // Input is kept within baseOffset .. width - width/12. With width 600 and baseOffset 50,
        // an input of 20 becomes 50 and 580 becomes 550, giving stored offsets of 0 and 500.
        if (offset < baseOffset) {
            offset = baseOffset;
        } else if (offset > width - width / 12) {
            offset = width - width / 12;
        }
        this.offset = offset - baseOffset;
        invalidate();
    }

    public void setBaseOffset(int offset) {
        this.baseOffset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void animateReset(final SlideResetListener listener) {
        // Listeners are removed before cancel, so the cancelled run's end callback cannot reach an
        // earlier listener; only the newest listener is notified.
        animator.removeAllListeners();
        animator.cancel();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onResetEnd();
                }
            }
        });
        // Animates from the current offset back to 0.
        animator.setIntValues(offset, 0);
        animator.start();
    }

    public interface SlideResetListener {
        void onResetEnd();
    }
}
