/*
 * ScrollView whose height is capped by a dimension resource; content taller than the cap scrolls.
 */
package cn.m4399.operate.control.initilize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.m4399.operate.ResourceUtils;

/**
 * ScrollView has a max height
 */

public class MaxHeightScrollView extends ScrollView {

    /**
     * Read from resources during construction; a value of 0 or less turns the cap off.
     */
    private int maxHeight = getResources().getDimensionPixelOffset(
            ResourceUtils.getDimenId("m4399_ope_announcement_dialog_scroll_height_big"));

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (maxHeight > 0) {
            // Replacing the parent's spec with AT_MOST maxHeight lets short content shrink to fit
            // but never grow past the cap. With a 300 px cap, 120 px of content measures 120, and
            // 800 px measures 300 and scrolls.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
