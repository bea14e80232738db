/*
 * A top navigation bar inflated into this RelativeLayout, with a left area (back arrow or logo
 * plus text) and a right area that is either a text/image layout or a standalone button. Click
 * handlers on the left layout and on both right targets forward to one NavListener, set with
 * setINavListener, and clicks are ignored while no listener is set. The configuration methods only
 * change the visibility and content of the inflated children.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class CommonNavView extends RelativeLayout {
    private TextView leftText;
    private TextView rightText;
    private Button rightButton;
    private ImageView logoImg;
    private LinearLayout rightLayout;
    private ImageView backImg;
    private NavListener navListener;
    /**
     * Set by showLogo. Once true, left taps no longer reach the listener, and nothing in this
     * class resets it.
     */
    private boolean leftDisabled = false;
    private LinearLayout leftLayout;
    private ImageView rightImg;

    public CommonNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId("m4399_ope_common_nav_bar"), this);

        leftLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId("nav_left"));
        rightLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId("nav_right"));
        leftText = (TextView) view.findViewById(ResourceUtils.getViewId("nav_left_tv"));
        rightText = (TextView) view.findViewById(ResourceUtils.getViewId("nav_right_tv"));
        rightButton = (Button) view.findViewById(ResourceUtils.getViewId("nav_right_btn"));
        logoImg = (ImageView) view.findViewById(ResourceUtils.getViewId("nav_logo_img"));
        backImg = (ImageView) view.findViewById(ResourceUtils.getViewId("nav_back_img"));
        rightImg = (ImageView) view.findViewById(ResourceUtils.getViewId("m4399_ope_id_img_right"));

        bindListeners();
    }

    private void bindListeners() {
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navListener != null && !leftDisabled)
                    navListener.onClickLeft();
            }
        });

        // Both right-side targets call the same onClickRight, so the listener cannot tell which
        // one was tapped.
        rightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navListener != null)
                    navListener.onClickRight();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navListener != null)
                    navListener.onClickRight();
            }
        });
    }

    public void setINavListener(NavListener listener) {
        this.navListener = listener;
    }

    public void showLogo() {
        logoImg.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.GONE);
        leftDisabled = true;
    }

    public void setLeftText(String strId) {
        leftText.setText(strId);
    }

    /**
     * Shows the button and hides the right layout, so only one right-side target is visible at a
     * time.
     */
    public void setRightButton(String strId) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(strId);
        rightLayout.setVisibility(View.GONE);
    }

    public void hideRightLayout() {
        rightLayout.setVisibility(View.GONE);
    }

    public interface NavListener {
        void onClickLeft();

        void onClickRight();
    }

    /**
     * Forces the right image to 22dp by 22dp using LinearLayout params and hides the right text,
     * leaving the image as the only right-side content.
     */
    public void setRightImg(int resId) {
        rightImg.setImageResource(resId);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ResourceUtils.dpToPx(22.0F), ResourceUtils.dpToPx(22.0F));
        rightImg.setLayoutParams(lp);
        rightText.setVisibility(View.GONE);
    }

    /**
     * Exposed so callers can change the image or its listeners after setRightImg.
     */
    public ImageView getRightImg() {
        return rightImg;
    }

    public void hideBackImg() {
        backImg.setVisibility(View.GONE);
    }
}
