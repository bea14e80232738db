/*
 * Base for the SDK's fullscreen, non-cancelable dialogs, each with a title, an HTML message and a
 * close button. Callers set the text and listeners before show(). onCreate then finds the views,
 * binds the stored text and hooks the close button in that order, and subclasses extend each step.
 * The close button does nothing by itself: the CloseClickListener decides what happens, including
 * whether to dismiss.
 */
package cn.m4399.operate.control.initilize;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public abstract class AbsBaseDialog extends Dialog implements ValueHolder<Dialog> {

    private String titleText;
    private String messageText;
    private TextView titleView;
    private TextView messageView;
    private ImageView closeButton;

    private CloseClickListener closeListener;

    /**
     * Protected so subclasses can fire it; this class stores it but never calls it.
     */
    protected SuccessListener successListener;

    public AbsBaseDialog(@NonNull Context context) {
        super(context, ResourceUtils.getStyleId("m4399FullscreenTheme"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor an outside touch closes the dialog, so only code, such as a
        // close listener, can dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // bindData and bindListeners use the views that initViews finds, so the order matters. A
        // subclass that sets a layout must do so before calling super.onCreate.
        initViews();
        bindData();
        bindListeners();
    }

    /**
     * Takes effect only if set before the dialog is first created, because bindData reads it once,
     * in onCreate.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setCloseListener(CloseClickListener listener) {
        this.closeListener = listener;
    }

    public void setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    protected void initViews() {
        closeButton = (ImageView) this.findViewById(ResourceUtils.getViewId(
                "m4399_ope_id_base_dialog_iv_close"));
        titleView = (TextView) this.findViewById(ResourceUtils.getViewId(
                "m4399_ope_id_base_dialog_tv_title"));
        messageView = (TextView) this.findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_message"));
    }

    protected void bindData() {
        if (titleText != null) {
            titleView.setText(titleText);
        }

        if (messageText != null && messageText.length() > 0) {
            // Html.fromHtml collapses plain line breaks, so each \r\n becomes <br/>; for example
            // "a\r\nb" shows on two lines. A lone \n is left as it is.
            messageText = messageText.replace("\r\n", "<br/>");
            messageView.setText(Html.fromHtml(messageText));
            // UrlLinkMovementMethod makes the links in the HTML message respond to clicks.
            messageView.setMovementMethod(new UrlLinkMovementMethod());
        }
    }

    protected void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public interface SuccessListener {
        void onSuccess();
    }

    public interface CloseClickListener {
        void onClose();
    }
}
