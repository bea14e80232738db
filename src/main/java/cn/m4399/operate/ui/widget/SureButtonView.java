/*
 * A confirm button built from an inflated layout with a text label and a progress bar, showing one
 * of the two at a time. The enabled state also sets the look: setEnabled swaps the text color and
 * the background. The constructor calls it with true, so a new button starts in the enabled style.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

/**
 * Description: Confirm button that can show a loading indicator in place of its text
 */
public class SureButtonView extends RelativeLayout {
    private View rootView;
    private TextView buttonText;

    private ProgressBar loadingBar;

    public SureButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        setEnabled(true);
    }

    private void initView(final Context context, final AttributeSet attrs) {
        rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_common_sure_button"), this);
        loadingBar = (ProgressBar) rootView.findViewById(ResourceUtils.getViewId("button_loading"));
        buttonText = (TextView) rootView.findViewById(ResourceUtils.getViewId("button_tv"));
    }

    /**
     * Swaps the label for the spinner; showText or showButton brings the label back.
     */
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        buttonText.setVisibility(GONE);
    }

    /**
     * Same as showButton, but also replaces the label text.
     */
    public void showText(String tex) {
        loadingBar.setVisibility(GONE);
        buttonText.setVisibility(View.VISIBLE);
        buttonText.setText(tex);
    }

    public void showButton() {
        loadingBar.setVisibility(GONE);
        buttonText.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a color resource id and resolves it to a color value before applying it.
     */
    public void setTextColor(int colorResId) {
        buttonText.setTextColor(getContext().getResources().getColor(colorResId));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The colors are applied after the base call, so every setEnabled call keeps the look in
        // step with the state.
        super.setEnabled(enabled);
        if (enabled) {
            setTextColor(ResourceUtils.getColorId("m4399_ope_bind_white"));
            setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_bind_button_now_bg"));
        } else {
            setTextColor(ResourceUtils.getColorId("m4399_ope_sure_ban_txt"));
            setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_sure_ban_bg"));
        }

    }
}
