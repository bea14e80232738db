/*
 * An image view that records up to four taps and draws a numbered marker at each. On the fourth
 * tap it reports all positions, scaled to a 544x306 reference size, through ClickResultListener.
 * Marker sizes use density for dp and scaledDensity for text in sp, both computed once in the
 * constructor. clear() empties the markers and restarts numbering so that a new image can be
 * answered.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class EasyClickCaptchaView extends ImageView {
    private List<ClickPoint> points = new ArrayList<>();
    private Paint paint = new Paint();
    private ClickResultListener listener;

    final float density;
    final float scaledDensity;

    /**
     * The number given to the next tap's marker. It starts at 1 and clear() resets it.
     */
    int nextIndex = 1;

    static class ClickPoint {
        int x;
        int y;
        int index;

        ClickPoint(int x, int y, int index) {
            this.x = x;
            this.y = y;
            this.index = index;
        }
    }

    public interface ClickResultListener {
        void onPointsSelected(List<Pair<Integer, Integer>> pos);
    }

    public EasyClickCaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyClickCaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                getResources().getDisplayMetrics());
        paint.setTextSize(14 * scaledDensity);
        // Text is centered on x, so each number sits over its marker's center.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawMarker(Canvas canvas, int x, int y, int index) {
        paint.setColor(Color.WHITE);
        // A white 10 dp circle under a green 8.5 dp one leaves a 1.5 dp white ring.
        canvas.drawCircle(x, y, 10 * density, paint);
        paint.setColor(Color.parseColor("#54ba3d"));
        canvas.drawCircle(x, y, 8.5f * density, paint);
        paint.setColor(Color.WHITE);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // This baseline centers the glyphs vertically on y. Ascent is negative, so with ascent -14
        // and descent 4 the baseline is y + 5.
        float baseLineY = y - (fm.ascent + fm.descent) / 2;
        canvas.drawText(String.valueOf(index), x, baseLineY, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (ClickPoint point : points) {
            drawMarker(canvas, point.x, point.y, point.index);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture adds a marker. Returning true for every event keeps
        // the rest of the gesture coming to this view.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Once four markers exist, further taps are ignored until clear().
        if (points.size() >= 4) {
            return true;
        }

        System.out.println(event.getX() + "," + (int) event.getY());
        addPoint((int) event.getX(), (int) event.getY(), nextIndex++);

        // The listener fires only when the count reaches exactly four, which happens once per set.
        if (points.size() == 4 && listener != null) {
            List<Pair<Integer, Integer>> res = new ArrayList<>();
            for (ClickPoint point : points) {
                // Scale the point to a 544x306 reference size.
                int x = 544 * point.x / getWidth();
                // For example, a tap at (100, 50) in a 272x153 view becomes (200, 100).
                // Multiplying first keeps integer precision.
                int y = 306 * point.y / getHeight();
                res.add(new Pair<>(x, y));
            }
            listener.onPointsSelected(res);
        }

        return true;
    }

    /**
     * Adds a marker with the given number. It neither checks the four-marker limit nor advances
     * nextIndex.
     */
    public void addPoint(int x, int y, int index) {
        points.add(new ClickPoint(x, y, index));
        invalidate();
    }

    public void clear() {
        points.clear();
        nextIndex = 1;
        invalidate();
    }

    public void setListener(ClickResultListener listener) {
        this.listener = listener;
    }
}
