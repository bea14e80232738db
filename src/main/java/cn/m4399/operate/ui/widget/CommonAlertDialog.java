/*
 * Builds and shows an Activity-bound alert with a title, up to two buttons, an optional extra
 * clickable view and a loading spinner. The Builder setters fill one AlertParams object. create()
 * fills in the default theme and layout, and the dialog keeps a reference to that same object.
 * Nothing is applied to views until onCreate, which inflates params.layout, looks up the named
 * child views and then runs applyParams, so builder changes made before the dialog is first shown
 * still take effect. showLoading and hideLoading use views found in onCreate, so they work only
 * after the dialog has been created.
 */
package cn.m4399.operate.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

/**
 * 通用的对话框界面
 */
public class CommonAlertDialog extends AlertDialog {

    private TextView titleView;
    private TextView sureView;
    private TextView cancelView;
    private LinearLayout sureLayout;
    private ProgressBar loadingBar;

    /**
     * Shared with the Builder that created this dialog and read only when applyParams runs, so it
     * reflects every setter call made before onCreate.
     */
    protected AlertParams params;
    private View centerLine;

    public CommonAlertDialog(Context context, AlertParams params) {
        // The theme is fixed at construction, so Builder.create must have filled params.theme
        // before this point.
        super(context, params.theme);
        this.params = params;
    }

    /**
     * Copies params onto the views found in onCreate. An empty button text hides that button
     * together with the divider and gives the other button the single-button background. If both
     * texts are empty, both buttons are hidden.
     */
    private void applyParams() {
        // Both an id and a listener are needed to wire the extra view; an id of 0 means no extra
        // view was set.
        if (params.extraViewId != 0 && params.extraListener != null) {
            findViewById(params.extraViewId).setOnClickListener(params.extraListener);
        }

        if (!TextUtils.isEmpty(params.title)) {
            titleView.setText(params.title);
        }

        if (!TextUtils.isEmpty(params.negativeText)) {
            cancelView.setText(params.negativeText);
            if (params.negativeListener != null) {
                // The negative button passes which = 0 to the caller's DialogInterface listener.
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelView.setClickable(false);
                        if (!params.keepOpen) {
                            params.negativeListener.onClick(CommonAlertDialog.this, 0);
                        }
                        cancelView.setClickable(true);
                    }
                });
            }
        } else {
            centerLine.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            sureLayout.setBackgroundResource(ResourceUtils
                    .getDrawableId("m4399_ope_dialog_button_bg_single"));
        }

        if (!TextUtils.isEmpty(params.positiveText)) {
            sureView.setText(params.positiveText);
            if (params.positiveListener != null) {
                // The click target is the whole sure layout, not the text view inside it, and the
                // positive listener receives which = 1.
                sureLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sureLayout.setClickable(false);
                        if (!params.keepOpen) {
                            params.positiveListener.onClick(CommonAlertDialog.this, 1);
                        }
                        sureLayout.setClickable(true);
                    }
                });
            }
        } else {
            centerLine.setVisibility(View.GONE);
            sureLayout.setVisibility(View.GONE);
            cancelView.setBackgroundResource(ResourceUtils
                    .getDrawableId("m4399_ope_dialog_button_bg_single"));
        }
        // One flag controls both Back-key cancel and touching outside. It defaults to false, so
        // neither dismisses the dialog unless setCancelable(true) was called.
        setCanceledOnTouchOutside(params.cancelable);
        setCancelable(params.cancelable);
        // lineSpacing is extra spacing added to each line with a multiplier of 1.0, so its default
        // of 0 leaves the title spacing unchanged.
        titleView.setLineSpacing(params.lineSpacing, 1.0f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups below require params.layout to contain children with these ids, and the
        // custom layout must provide them too.
        setContentView(params.layout);

        titleView = (TextView) findViewById(ResourceUtils.getViewId("alert_title"));
        sureView = (TextView) findViewById(ResourceUtils.getViewId("alert_sure_tv"));
        cancelView = (TextView) findViewById(ResourceUtils.getViewId("alert_cancel"));
        sureLayout = (LinearLayout) findViewById(ResourceUtils.getViewId("alert_sure"));
        loadingBar = (ProgressBar) findViewById(ResourceUtils.getViewId("alert_loading"));

        centerLine = findViewById(ResourceUtils.getViewId("center_line"));
        centerLine = findViewById(ResourceUtils.getViewId("center_line"));

        applyParams();
    }

    /**
     * Disables only the cancel text while the spinner shows; hideLoading restores both.
     */
    public void showLoading() {
        cancelView.setEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        cancelView.setEnabled(true);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Holder for everything the Builder collects. Fields left at their defaults (null text, 0 ids,
     * null listeners) mean the matching part is hidden or not wired.
     */
    protected static class AlertParams {
        public Context context;
        public CharSequence title;
        public CharSequence positiveText;
        public OnClickListener positiveListener;
        public CharSequence negativeText;
        public OnClickListener negativeListener;

        public int layout;
        public int theme;
        public boolean cancelable = false;
        public boolean keepOpen = false;
        public View.OnClickListener extraListener;
        public int extraViewId;
        public float lineSpacing;

        public AlertParams(Context context) {
            this.context = context;
        }

        @Override
        public String toString() {
            return "BuildParams ]";
        }
    }

    public static class Builder {

        private CommonAlertDialog dialog;
        AlertParams params;

        /**
         * Only an Activity context is accepted. Any other context throws IllegalArgumentException
         * before any setter can run.
         */
        public Builder(Context context) {
            if (context instanceof Activity) {
                params = new AlertParams(context);
            } else {
                throw new IllegalArgumentException(
                        "Only Activit context can be used to create CommonAlertDialog");
            }
        }

        public Builder setPositiveButton(CharSequence positiveText, OnClickListener listener) {
            params.positiveText = positiveText;
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeText, OnClickListener listener) {
            params.negativeText = negativeText;
            params.negativeListener = listener;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setLineSpacing(float lineSpacing) {
            params.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setTheme(int theme) {
            params.theme = theme;
            return this;
        }

        public Builder setLayout(int layout) {
            params.layout = layout;
            return this;
        }

        /**
         * extraViewId must name a view inside the chosen layout, because it is looked up with
         * findViewById when the dialog is created.
         */
        public Builder setExtraButton(int extraViewId, View.OnClickListener extraListener) {
            params.extraViewId = extraViewId;
            params.extraListener = extraListener;
            return this;
        }

        /**
         * A theme or layout of 0 or below is replaced with the bundled defaults before the dialog
         * is built.
         */
        public CommonAlertDialog create() {
            if (params.theme <= 0) {
                params.theme = ResourceUtils.getStyleId("m4399FullscreenTheme");
            }
            if (params.layout <= 0) {
                params.layout = ResourceUtils.getLayoutId("m4399_ope_common_alert_dialog");
            }
            return buildDialog();
        }

        /**
         * Returns the same dialog on every call after the first, so one Builder yields one dialog,
         * which holds the very params object this Builder keeps editing.
         */
        protected CommonAlertDialog buildDialog() {
            if (dialog == null) {
                dialog = new CommonAlertDialog(params.context, params);
            }

            return dialog;
        }
    }
}
