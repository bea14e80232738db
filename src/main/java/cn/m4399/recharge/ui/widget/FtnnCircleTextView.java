/*
 * Marquee text view that keeps scrolling by always reporting itself as focused and by ignoring
 * focus-loss events. Every constructor calls initMarquee, so the ellipsize mode, the unlimited
 * repeat and the focusability are set however the view is created.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终视为获得焦点的跑马灯 TextView，使文字可以持续滚动。
 */
public class FtnnCircleTextView extends TextView {
    public FtnnCircleTextView(Context context) {
        super(context);
        initMarquee();
    }


    public FtnnCircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMarquee();
    }


    public FtnnCircleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMarquee();
    }


    /**
     * 初始化控制 TextView 的滚动样式
     */
    private void initMarquee() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE); // 设置跑马灯风格
        setMarqueeRepeatLimit(-1); // 设置无限滚动
        setFocusableInTouchMode(true); // 设置能够获取焦点
    }


    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) // 只处理获得焦点，防止本控件因为失去焦点不能滚动
        {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) { // 只在窗口获得焦点时交给父类处理，失去焦点时忽略
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }


    /**
     * Always true, so TextView treats this view as focused and keeps the marquee running even
     * while another view holds the real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
