/*
 * Draws one horizontal dashed stroke across the vertical middle of the view. The paint is set up
 * once in the constructor, with a color resource, a one-dp stroke and a dash effect, and the path
 * is rebuilt on every draw.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import cn.m4399.operate.ResourceUtils;

/**
 * Dash line for divide.
 */
public class DashLineView extends View {
    private Paint paint;
    private Path path;

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor( ResourceUtils.getColorId("m4399_rec_color_dash_line")));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ResourceUtils.dpToPx(1.0F));
        // 6px dash, 4px gap
        PathEffect effects = new DashPathEffect(new float[] { 6, 4 }, 0);
        paint.setPathEffect(effects);

        path = new Path();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int middle = getHeight() / 2;
        // Resetting first keeps lines from earlier frames or an earlier size from piling up. For a
        // height of 10, middle is 5 and the line runs from (0,5) to (width,5).
        path.reset();
        path.moveTo(0, middle);
        path.lineTo(getWidth(), middle);
        canvas.drawPath(path, paint);
    }

}
