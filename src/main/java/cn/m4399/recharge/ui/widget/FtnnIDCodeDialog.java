/*
 * Dialog that shows an image verification code, an input field and cancel and confirm buttons from
 * an inflated layout. Callers attach the confirm and image-click listeners, push a new bitmap
 * through setCodeImage when the code changes, and read or clear the typed text. Cancel only
 * dismisses. All views are looked up by resource name through ResourceUtils, and most setters skip
 * silently when a view is not found.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

/**
 * 图片验证码弹框。
 */
public class FtnnIDCodeDialog extends Dialog {
    private EditText editText;

    public FtnnIDCodeDialog(Context context) {
        super(context, ResourceUtils.getStyleId("m4399ConfirmTheme"));
        setContentView(ResourceUtils.getLayoutId("m4399_rec_dialog_request_verify"));
        setCanceledOnTouchOutside(false);
        initCancelButton();
        // Cached once here; getInputCode and clearInput both rely on this lookup succeeding.
        editText = (EditText) findViewById(ResourceUtils.getViewId("id_edittext"));
        // The later setCanceledOnTouchOutside(true) replaces the earlier false, so a touch outside
        // the dialog or the back key dismisses it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    private void initCancelButton() {
        TextView cancelBtn = (TextView) findViewById(ResourceUtils.getViewId("alert_cancel"));
        cancelBtn.setText(ResourceUtils.getString("m4399_rec_cancel"));
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
        }
    }


    /**
     * Sets the confirm label and hands the click to the caller's listener. The dialog is not
     * dismissed for it, so the listener decides whether to close it.
     */
    public void setSureListener(View.OnClickListener listener) {
        LinearLayout surebtn = (LinearLayout) findViewById(ResourceUtils.getViewId("alert_sure"));
        TextView textView = (TextView) findViewById(ResourceUtils.getViewId("alert_sure_tv"));
        textView.setText(ResourceUtils.getString("m4399_rec_ok"));
        if (surebtn != null) {
            surebtn.setOnClickListener(listener);
        }
    }


    public void setCodeClickListener(View.OnClickListener listener) {
        ImageView codeImage = (ImageView) findViewById(ResourceUtils.getViewId("id_code"));
        if (codeImage != null) {
            codeImage.setOnClickListener(listener);
        }
    }


    /**
     * A null bitmap leaves the current image in place rather than clearing it.
     */
    public void setCodeImage(Bitmap bitmap) {
        ImageView id_code = (ImageView) findViewById(ResourceUtils.getViewId("id_code"));
        if (bitmap != null && id_code != null) {
            id_code.setImageBitmap(bitmap);
        }
    }


    public String getInputCode() {
        return editText.getText().toString();
    }


    public void clearInput() {
        editText.setText("");
    }


    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setMessageVisibility(int visibility) {
        TextView textView = (TextView) findViewById(ResourceUtils.getViewId("id_message"));
        if (textView != null) {
            textView.setVisibility(visibility);
        }
    }
}
