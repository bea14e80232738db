/*
 * A TextView that draws its content rotated about its centre by a stored angle. Measurement and
 * layout ignore the angle.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateTextView extends TextView {

    /**
     * The angle in degrees, 0 unless set. setDegrees does not invalidate the view, so a change
     * appears only on the next draw.
     */
    private  int degrees ;
    public RotateTextView(Context context) {
        super(context, null);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the rotation from affecting anything the canvas draws after this
        // view.
        canvas.save();
        canvas.rotate(degrees, getWidth()/2f, getHeight()/2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }
}
