/*
 * A user-center list row inflated into this LinearLayout, holding a title, a right-hand text and
 * an arrow. Both constructors inflate the layout, so the setters work right after construction.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

/**
 * Description: 用户中心item样式
 */
public class UserCenterItemView extends LinearLayout {
    private TextView titleView, rightContentView;
    private ImageView arrowView;

    public UserCenterItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserCenterItemView(final Context context) {
        super(context);
        initView(context);
    }

    private void initView(final Context context) {
        final View resView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_view_usercenter_custom_item"), this);
        titleView = (TextView) resView.findViewById(ResourceUtils.getViewId("usercenter_action_item_title"));
        rightContentView = (TextView) resView.findViewById(ResourceUtils.getViewId("usercenter_action_item_right_content"));
        arrowView = (ImageView) resView.findViewById(ResourceUtils.getViewId("usercenter_action_item_arrow"));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightContent(String content) {
        rightContentView.setText(content);
    }

    /**
     * Unlike the one-argument form, this also sets the color and forces the text visible. The
     * color is a color value, not a resource id.
     */
    public void setRightContent(String content, int color){
        rightContentView.setTextColor(color);
        rightContentView.setText(content);
        rightContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setArrowVisible(final int visible) {
        arrowView.setVisibility(visible);
    }
}
