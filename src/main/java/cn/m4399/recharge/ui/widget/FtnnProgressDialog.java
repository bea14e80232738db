/*
 * Progress dialog whose layout is inflated only in onCreate, on first show, so the message is kept
 * in a field and reapplied once the text view exists. setMessage works before or after showing:
 * before, it only stores the text; after, it also updates the view. showProgress creates one,
 * makes it non-cancelable and shows it in one call.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

/**
 * Custom progress dialog.
 */
public class FtnnProgressDialog extends Dialog {
    private TextView messageView;
    private CharSequence message;
    private LinearLayout cancelView;


    public FtnnProgressDialog(Context context) {
        super(context, ResourceUtils.getStyleId("m4399RecProgressDialogStyle"));
    }


    public FtnnProgressDialog(Context context, CharSequence message) {
        super(context, ResourceUtils.getStyleId("m4399RecProgressDialogStyle"));
        this.message = message;
        // messageView is still null at construction, so this only stores the text for onCreate to
        // apply.
        setMessage(message);
    }


    public static FtnnProgressDialog showProgress(Context context, CharSequence message) {
        FtnnProgressDialog dialog = new FtnnProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("m4399_progress_dialog"));

        ProgressBar pb = (ProgressBar) findViewById(ResourceUtils.getViewId("pgd_progress"));
        messageView = (TextView) findViewById(ResourceUtils.getViewId("pgd_message"));
        cancelView = (LinearLayout) findViewById(ResourceUtils.getViewId("pgd_cancel"));
        if (message != null)
            setMessage(message);
    }


    /**
     * messageView stays null until onCreate runs, so the stored field is what carries the text
     * across to it.
     */
    public void setMessage(CharSequence message) {
        if (messageView != null)
            messageView.setText(message);
        this.message = message;
    }


    /**
     * Updates the message and shows the dialog.
     */
    public void updateAndShow(CharSequence message) {
        setMessage(message);
        this.show();
    }


    /**
     * cancelView is assigned in onCreate, so this must be called after the dialog has been shown.
     * The cancel area becomes visible only through this call.
     */
    public void setCancelListener(View.OnClickListener cancel) {
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(cancel);
    }

}
