/*
 * A slider view that draws a rounded track with a tip text and a draggable thumb bitmap, and
 * reports drag progress to a SeekBarListener. Its sizes come from the layout_width and
 * layout_height attributes read once at construction. onDraw, onTouchEvent and the animator share
 * thumbOffset (the thumb's x in pixels) and state (0 idle, 1 dragging, 2 animating). Touch moves
 * set thumbOffset and report it multiplied by scale, which setMax derives, and setProgress divides
 * by scale to get back to pixels. animateTo instead takes a pixel offset directly.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.ResourceUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TextSeekBar extends View {

    private int thumbOffset = 0;
    private Bitmap defaultThumb;
    private Bitmap activeThumb;
    private Bitmap failThumb;
    private Bitmap thumbShadow;
    /**
     * Horizontal inset of 3 dp in pixels, used by the canvas translate and the touch hit test; it
     * is also the blur radius of the thumb shadow.
     */
    private final int radius;
    private int thumbRadius;
    private int startX;
    private Paint paint;
    private Paint shadowPaint;
    private String tipText;
    private boolean touchable = true;
    private int passColor;
    private int failColor;
    private int trackColor;
    private int textColor;

    /**
     * State 0 draws the default thumb and the pass color. State 1 is set by a touch-down on the
     * thumb and selects the active thumb. State 2 is set by the animator and selects the fail
     * thumb and the fail color for the filled part.
     */
    private int state = 0;
    /**
     * Track length in pixels: layout_width minus two insets, e.g. 600 px at density 2 becomes 588.
     */
    private int trackEnd;
    /**
     * Holds the pixel value of layout_height, from which the thumb's square edge is derived.
     */
    private int sliderWidth;
    private SeekBarListener listener;
    private ValueAnimator animator = ValueAnimator.ofInt();
    /**
     * Progress units per pixel of thumbOffset; stays 1 until setMax is called.
     */
    private float scale = 1;

    private boolean dragging = false;

    public TextSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        radius = (int) (3 * density);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_width, android.R.attr.layout_height});
        trackEnd = typedArray.getDimensionPixelSize(0, -1);
        sliderWidth = typedArray.getDimensionPixelSize(1, -1);
        typedArray.recycle();

        passColor = Color.parseColor("#54ba3d");
        failColor = Color.parseColor("#ff6868");
        trackColor = Color.parseColor("#dddddd");
        textColor = Color.parseColor("#999999");
        thumbRadius = (int) (9 * density);
        tipText = context.getString(ResourceUtils.getStringId("m4399_ope_validate_tip"));

        Drawable thumbDrawable = ContextCompat.getDrawable(context, ResourceUtils.getDrawableId("m4399_ope_block_captcha_bar_stop"));
        Drawable activeDrawable = ContextCompat.getDrawable(context, ResourceUtils.getDrawableId("m4399_ope_block_captcha_bar_start"));
        Drawable failDrawable = ContextCompat.getDrawable(context, ResourceUtils.getDrawableId("m4399_ope_block_captcha_bar_fail"));
        // Half the height minus the inset is both the thumb's half-size and the x of the left
        // track end; e.g. an 80 px tall view at density 2 (radius 6) gives startX 34 and a 68x68
        // thumb.
        startX = sliderWidth / 2 - radius;

        defaultThumb = drawableToBitmap(thumbDrawable, startX * 2, startX * 2);
        // If the active or fail drawable is missing, the default thumb bitmap is reused for that
        // state.
        activeThumb = activeDrawable == null ? defaultThumb : drawableToBitmap(activeDrawable, startX * 2, startX * 2);
        failThumb = failDrawable == null ? defaultThumb : drawableToBitmap(failDrawable, startX * 2, startX * 2);
        // Alpha-only copy of the thumb. Drawn with the black SOLID-blur paint, it gives a dark
        // halo of radius pixels around the thumb.
        thumbShadow = defaultThumb.extractAlpha();
        trackEnd -= radius * 2;

        // The stroke is as thick as a circle's diameter, so the lines drawn in onDraw look like
        // one bar, with the end circles serving as round caps.
        paint.setStrokeWidth(thumbRadius * 2);
        paint.setTextSize((float) (thumbRadius * 1.5));
        paint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.SOLID));
        shadowPaint.setColor(Color.BLACK);

        // BlurMaskFilter is not applied on hardware-accelerated canvases, so this view renders in
        // software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Each frame moves the thumb to the animated pixel offset and holds state at 2, so the
        // fail look lasts for the whole animation.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TextSeekBar.this.state = 2;
                TextSeekBar.this.thumbOffset = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after cancel, so cancelling in
                // animateTo, jumpTo or on detach likewise returns state to 0.
                TextSeekBar.this.state = 0;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                TextSeekBar.this.state = 2;
            }
        });
        animator.setDuration(300);
    }

    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int centerY = height / 2;

        canvas.save();
        // Every x drawn below is shifted right by radius, which is why the touch hit test also
        // adds radius.
        canvas.translate(radius, 0);
        if (state == 2) {
            paint.setColor(failColor);
        } else {
            paint.setColor(passColor);
        }
        canvas.drawCircle(startX, centerY, thumbRadius, paint);
        // The filled part runs from the left track end to the thumb position.
        canvas.drawLine(startX, centerY, startX + thumbOffset, centerY, paint);

        paint.setColor(trackColor);
        canvas.drawLine(startX + thumbOffset, centerY, trackEnd - startX, centerY, paint);
        canvas.drawCircle(trackEnd - startX, centerY, thumbRadius, paint);

        paint.setColor(textColor);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Subtracting the average of top and bottom centres the glyph box on the view's middle;
        // e.g. top -30 and bottom 8 at height 80 give 40 + 15 - 4 = 51.
        int baseLineY = (int) (getHeight() / 2 - top / 2 - bottom / 2);
        canvas.drawText(tipText, trackEnd / 2, baseLineY, paint);

        Bitmap thumb = defaultThumb;
        if (state == 1) {
            thumb = activeThumb;
        } else if (state == 2) {
            thumb = failThumb;
        }
        // The thumb's top-left corner is at thumbOffset, and its square of side 2 * startX is
        // centred vertically. The shadow is drawn first so the thumb covers it.
        canvas.drawBitmap(thumbShadow, thumbOffset, centerY - startX, shadowPaint);
        canvas.drawBitmap(thumb, thumbOffset, centerY - startX, null);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while untouchable means the view receives no further events of that
        // gesture.
        if (!touchable) return false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int width = getWidth();
        int height = getHeight();
        int centerY = height / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // start dragging only when the touch lands on the thumb
                if (x > thumbOffset + radius && x < thumbOffset + startX * 2 + radius && y > centerY - startX && y < centerY + startX) {
                    dragging = true;
                    state = 1;
                    if (listener != null) listener.onSeekStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // x is bounded so the thumb stays inside the view, and the offset keeps the finger
                // at the thumb centre; e.g. startX 34, radius 6 and x 140 give offset 100, and
                // with width 600 the offset ranges from 0 to 520.
                if (dragging && x >= startX + radius && x <= width - startX - radius) {
                    thumbOffset = x - startX - radius;
                    // Progress is reported in setMax units, e.g. offset 100 with scale 0.5 reports
                    // 50.
                    if (listener != null) listener.onSeek((int) (thumbOffset * scale));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // onSeekStop fires only for a drag that started on the thumb, but state
                    // returns to idle in either case.
                    if (listener != null) listener.onSeekStop();
                }
                dragging = false;
                state = 0;
                break;
        }
        // Consuming every event keeps MOVE and UP events arriving after a DOWN, even when the
        // touch missed the thumb.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so its update listener no longer invalidates a detached view.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public void setListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * targetX is a thumbOffset in pixels, not in progress units; the thumb animates from its
     * current offset over 300 ms.
     */
    public void animateTo(int targetX) {
        animator.cancel();
        animator.setIntValues(thumbOffset, targetX);
        animator.start();
    }

    /**
     * Unlike animateTo, x here is in progress units and is converted to pixels by setProgress.
     */
    public void jumpTo(int x) {
        animator.cancel();
        setProgress(x);
    }

    public void setProgress(int progress) {
        // Inverse of the onSeek conversion, e.g. progress 50 with scale 0.5 puts the thumb at 100
        // px; the cast truncates toward zero.
        thumbOffset = (int) (progress / scale);
        invalidate();
    }

    public void setMax(int max) {
        // Maps max onto trackEnd minus sliderWidth pixels; e.g. 588 - 80 = 508, so max 254 gives
        // scale 0.5. Relies on trackEnd having been set in the constructor.
        scale = max / (float) (trackEnd - sliderWidth);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Called from onTouchEvent: onSeekStart on a touch-down that hits the thumb, onSeek on each
     * in-bounds move of that drag, and onSeekStop when that drag ends.
     */
    public interface SeekBarListener {
        void onSeek(int progress);

        void onSeekStart();

        void onSeekStop();
    }
}
