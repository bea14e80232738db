/*
 * Builds a dialog that cannot be cancelled, whose text, button labels and click handlers all come
 * from a PreventAddictionDialogBuilder filled in beforehand. onCreate picks one of two layouts
 * depending on whether sub content was given. bindViews then fills in and shows only the parts
 * that have text. The window width is reapplied on each focus change, chosen by the same
 * sub-content test and by the configured screen orientation. Touches that reach the dialog itself
 * are first passed to an optional TouchMonitor.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.control.anti.TouchMonitor;

public class PreventAddictionDialog extends Dialog {
    /**
     * Held by reference and read in onCreate, on focus changes and on touches. Setter calls made
     * on the builder before the dialog is created therefore still take effect.
     */
    private PreventAddictionDialogBuilder builder;

    public PreventAddictionDialog(@NonNull Context context, PreventAddictionDialogBuilder builder) {
        // Looks up the SDK's dialog theme by name; the second constructor lets the caller pass a
        // theme instead.
        super(context, ResourceUtils.getStyleId("m4399PreventAddictionDialogTheme"));
        this.builder = builder;
    }

    public PreventAddictionDialog(@NonNull Context context, int themeResId, PreventAddictionDialogBuilder builder) {
        super(context, themeResId);
        this.builder = builder;
    }

    private void bindViews() {
        // Each text part is set and made visible only when the builder has non-empty text for it.
        // A null or empty string leaves the view as the layout defines it.
        AlignTextView tv_title_content = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_title_content"));
        styleTextView(tv_title_content, ResourceUtils.getColorId("m4399_ope_bind_label_gray"), 4, 14);
        if (!TextUtils.isEmpty(builder.title)) {
            tv_title_content.setText(builder.title);
            tv_title_content.setVisibility(View.VISIBLE);
        }

        AlignTextView tv_sub_content = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_sub_content"));
        tv_sub_content.setPaddingVertical(8);
        tv_sub_content.setPaddingHorizontal(8);
        styleTextView(tv_sub_content, ResourceUtils.getColorId("m4399_ope_bind_label_gray_888888"), 3, 12);
        if (!TextUtils.isEmpty(builder.subContent)) {
            tv_sub_content.setText(builder.subContent);
            tv_sub_content.setVisibility(View.VISIBLE);
        }

        TextView tv_detail = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_detail"));
        if (!TextUtils.isEmpty(builder.detail)) {
            tv_detail.setText(builder.detail);
            // The detail text sits inside a container. That container is what is made visible and
            // what later gets the detail listener, so the whole row responds to taps.
            findViewById(ResourceUtils.getViewId("m4399_ope_id_ll_detail")).setVisibility(View.VISIBLE);
        }

        TextView tv_negative = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_negative"));
        setHtmlText(tv_negative, builder.negativeText);
        TextView tv_positive = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_positive"));
        setHtmlText(tv_positive, builder.positiveText);
        // When both labels are non-empty, the divider shows and the buttons get left and right
        // backgrounds. Otherwise the divider is hidden and each button gets the bottom-rounded
        // background. For example, a null negative label with positive label "OK" gives no divider
        // and one rounded positive button.
        findViewById(ResourceUtils.getViewId("m4399_ope_id_view_line")).setVisibility((!TextUtils.isEmpty(builder.negativeText) && !TextUtils.isEmpty(builder.positiveText)) ? View.VISIBLE : View.GONE);
        tv_negative.setBackgroundResource((!TextUtils.isEmpty(builder.negativeText) && !TextUtils.isEmpty(builder.positiveText)) ? ResourceUtils.getDrawableId("m4399_ope_dialog_btn_bg_left") : ResourceUtils.getDrawableId("m4399_ope_dialog_btn_bg_bottom_radius"));
        tv_positive.setBackgroundResource((!TextUtils.isEmpty(builder.negativeText) && !TextUtils.isEmpty(builder.positiveText)) ? ResourceUtils.getDrawableId("m4399_ope_dialog_btn_bg_right") : ResourceUtils.getDrawableId("m4399_ope_dialog_btn_bg_bottom_radius"));

        // Listeners are bound last. A null listener adds no handler, so a button with text but no
        // listener reacts to nothing when tapped.
        setNegativeListener(builder.negativeListener);
        setPositiveListener(builder.positiveListener);
        setDetailListener(builder.detailListener);
    }

    /**
     * The colour is resolved through the SDK context's resources rather than the dialog's context.
     * The line spacing is cast to float for AlignTextView.
     */
    private void styleTextView(AlignTextView textView, int color, int lineSpace, int textSize) {
        textView.setTextColor(SdkContext.getInstance().getContext().getResources().getColor(color));
        textView.setLineSpacing((float) lineSpace);
        textView.setTextSize(textSize);
    }

    /**
     * Labels are parsed as HTML, so they may carry markup. An empty label leaves the view
     * untouched.
     */
    private void setHtmlText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(Html.fromHtml(text));
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each listener setter looks its view up again and returns at once when the listener is null.
     */
    private void setDetailListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        findViewById(ResourceUtils.getViewId("m4399_ope_id_ll_detail")).setOnClickListener(listener);
    }

    private void setNegativeListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_negative")).setOnClickListener(listener);
    }

    private void setPositiveListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_positive")).setOnClickListener(listener);
    }

    /**
     * Without sub content, the width is the verify-dialog dimen. With sub content, it is the _304
     * dimen for portrait or sensor-portrait orientation and the _403 dimen for any other
     * orientation. Height always wraps content, and nothing changes when the dialog has no window.
     */
    private void updateWindowSize() {
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (TextUtils.isEmpty(builder.subContent)) {
                params.width = SdkContext.getInstance().getContext().getResources().getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_verify_dialog_width_dimen", "dimen"));
            } else {
                if(OperateCenter.getInstance().getConfig().getOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT&&
                        OperateCenter.getInstance().getConfig().getOrientation() !=ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
                    params.width = SdkContext.getInstance().getContext().getResources().
                            getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_dialog_width_403", "dimen"));
                }else {
                    params.width = SdkContext.getInstance().getContext().getResources().
                            getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_dialog_width_304", "dimen"));
                }
            }
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Neither the back key nor an outside tap closes the dialog, so closing is left to the
        // listeners or to the caller.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // This must use the same subContent test as updateWindowSize, so that each layout gets the
        // width chosen for it.
        if(!TextUtils.isEmpty(builder.subContent)){
            setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_prevent_addiction"));
        }else {
            setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_prevent_addiction_rec"));
        }
        // Must come after setContentView, because every lookup in bindViews searches the chosen
        // layout.
        bindViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss, rewriting the window attributes each time.
        updateWindowSize();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Dialog.onTouchEvent receives only touches that no view inside the dialog consumed. The
        // monitor sees those first and has no effect on the returned value.
        if (builder.touchHandler != null) {
            builder.touchHandler.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Plain holder of optional values. Every setter returns the builder for chaining, and any
     * field left unset stays null, which the dialog treats as absent.
     */
    public final static class PreventAddictionDialogBuilder {
        private String title;
        private String subContent;
        private String negativeText;
        private String positiveText;
        private String detail;
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;
        private View.OnClickListener detailListener;
        private TouchMonitor touchHandler;

        public PreventAddictionDialogBuilder() {
        }

        public PreventAddictionDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PreventAddictionDialogBuilder setSubContent(String subContent) {
            this.subContent = subContent;
            return this;
        }

        public PreventAddictionDialogBuilder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public PreventAddictionDialogBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public PreventAddictionDialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public PreventAddictionDialogBuilder setPositiveListener(View.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public PreventAddictionDialogBuilder setNegativeListener(View.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public PreventAddictionDialogBuilder setDetailListener(View.OnClickListener detailListener) {
            this.detailListener = detailListener;
            return this;
        }

        public PreventAddictionDialogBuilder setTouchHandler(TouchMonitor touchHandler) {
            this.touchHandler = touchHandler;
            return this;
        }
    }
}
