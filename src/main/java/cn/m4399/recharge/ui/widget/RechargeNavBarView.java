/*
 * Title bar with left and right tap areas, optional texts and a help icon, inflated from a layout.
 * The constructor wires both areas once to forward clicks to a single NavBarListener. The listener
 * is read only at click time, so it can be set or replaced at any point after construction. Only
 * an AttributeSet constructor exists, so the bar is created through layout inflation or with
 * explicit attributes.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

/**
 * 自定义的标题栏
 */
public class RechargeNavBarView extends RelativeLayout {
    private LinearLayout leftView;
    private LinearLayout rightView;
    private TextView leftText;
    private TextView rightText;
    private ImageView helpIcon;

    /**
     * Null until setOnClickListener is called; taps before then are ignored.
     */
    private NavBarListener listener;

    public RechargeNavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // initView must run first because these handlers attach to views it finds.
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onLeftClick();
                }
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onRightClick();
                }
            }
        });
    }


    /**
     * 载入布局
     * 
     * @param context 父 view 的 context
     */
    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId("m4399_rec_sec_main_page_title"), this);
        leftView = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("left_view"));
        rightView = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("sdk_title_right"));
        leftText = (TextView) contentView.findViewById(ResourceUtils.getViewId("left_tv"));
        rightText = (TextView) contentView.findViewById(ResourceUtils.getViewId("sdk_title_right_tv"));
        helpIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId("sdk_help_img"));
    }


    /**
     * This overloads View.setOnClickListener with a NavBarListener parameter. The inherited
     * version taking a View.OnClickListener still sets a handler for the whole bar.
     */
    public void setOnClickListener(NavBarListener l) {
        listener = l;
    }


    /**
     * Forces the text visible on every call, whatever its state in the layout.
     */
    public void setLeftText(String text) {
        if (null != leftText) {
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(text);
        }
    }


    public void setRightText(String text) {
        if (null != rightText) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
        }
    }


    /**
     * Uses GONE rather than INVISIBLE, so a hidden icon takes up no space.
     */
    public void setHelpVisible(boolean isShow) {
        if (null != helpIcon) {
            helpIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightVisible(boolean isShow) {
        rightView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public static interface NavBarListener {
        void onLeftClick();

        void onRightClick();
    }

}
