/*
 * A modal dialog for entering a picture verification code, driven by SmsCaptchaDialogPresenter.
 * The dialog asks the presenter for pictures and for verification, and the presenter answers
 * through the PresenterCallback methods. Each show() clears the input and the error and loads a
 * picture; tapping the picture or the failure text loads another. Confirm sends the typed code
 * with the phone from setPhone. Success, cancel and errors each dismiss the dialog; only success
 * and cancel notify SMSDialogListener. release() ends the presenter.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.SmsCaptchaDialogPresenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;

public class SMSCaptchaDialog extends Dialog implements View.OnClickListener, SmsCaptchaDialogPresenter.PresenterCallback {
    private SmsCaptchaDialogPresenter presenter;

    private EditText codeInput;
    private ImageView picView;
    private TextView loadingText;
    private Button confirmButton;
    private View confirmLoading;
    private View errorText;

    private SMSDialogListener listener;
    private String phone;

    public SMSCaptchaDialog(Context context) {
        this(context, ResourceUtils.getStyle("m4399_verify_dialog_style"));
    }

    /**
     * The layout is inflated without a parent and set as the content, and taps outside cannot
     * cancel the dialog.
     */
    private SMSCaptchaDialog(Context context, int themeResId) {
        super(context, themeResId);
        View view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayout("m4399_ope_verify_sms_dialog"), null);
        bindViews(view);
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

    private void bindViews(View root) {
        codeInput = root.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_dialog_editor"));
        picView = root.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_pic_view"));
        loadingText = root.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_loading_view"));
        errorText = root.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_err_text"));
        confirmButton = root.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_dialog_confirm_btn"));
        confirmLoading = root.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_dialog_confirm_loading"));

        // The presenter is built once the views are bound, since its callbacks update those views.
        presenter = new SmsCaptchaDialogPresenter(this);

        root.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_dialog_cancel_btn"))
                .setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        picView.setOnClickListener(this);
        loadingText.setOnClickListener(this);
    }

    private void loadCaptcha() {
        presenter.requestCaptcha();
        // The loading state stays until onPictureLoaded or onPictureFailed replaces it.
        showPictureLoading();
    }

    private void showConfirmLoading() {
        confirmLoading.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
    }

    private void showConfirmButton() {
        confirmLoading.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void showPicture() {
        picView.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
    }

    private void showPictureLoading() {
        picView.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        // The loading text is disabled so that tapping it does not request again while a picture
        // is pending. showPictureFailed re-enables it for a retry.
        loadingText.setEnabled(false);
        loadingText.setText(ResourceUtils.getString("m4399_ope_verify_loading_text"));
    }

    private void showPictureFailed() {
        picView.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setEnabled(true);
        loadingText.setText(ResourceUtils.getString("m4399_ope_verify_loading_fail_text"));
    }

    @Override
    public void show() {
        super.show();
        // These resets run on every show, so a reused dialog starts empty.
        codeInput.setText("");
        errorText.setVisibility(View.INVISIBLE);
        loadCaptcha();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId("m4399_ope_sms_verify_dialog_confirm_btn")) {
            // The spinner replaces the hidden button until a callback calls showConfirmButton, so
            // the code cannot be submitted twice meanwhile.
            showConfirmLoading();
            presenter.verify(codeInput.getText().toString(), phone);
        } else if (id == ResourceUtils.getId("m4399_ope_sms_verify_dialog_cancel_btn")) {
            // The dialog is dismissed before the listener is told of the cancel.
            this.dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == ResourceUtils.getId("m4399_ope_sms_verify_pic_view")
                || id == ResourceUtils.getId("m4399_ope_sms_verify_loading_view")) {
            loadCaptcha();
        }
    }

    @Override
    public void onVerifySucceeded() {
        showConfirmButton();
        if (listener != null) {
            listener.onVerified();
        }
        // The listener hears of success before the dialog is dismissed.
        this.dismiss();
    }

    @Override
    public void onVerifyFailed(String desc) {
        showConfirmButton();
        // A failed answer loads a fresh picture and clears the input, so each typed code goes
        // against a new picture.
        loadCaptcha();
        errorText.setVisibility(View.VISIBLE);
        codeInput.setText("");
        // A toast appears only for a non-empty description; the inline error shows either way.
        if (!desc.isEmpty()) {
            ToastUtils.show(getContext(), desc);
        }
    }

    @Override
    public void onPictureLoaded(Bitmap bmp) {
        showPicture();
        picView.setImageBitmap(bmp);
    }

    @Override
    public void onPictureFailed(String desc) {
        // desc is not shown. The loading text switches to the failure text and becomes tappable
        // for a retry.
        showPictureFailed();
    }

    @Override
    public void onError(String desc) {
        // Unlike a failed verification, an error closes the dialog without notifying the listener.
        ToastUtils.show(getContext(), desc);
        showConfirmButton();
        this.dismiss();
    }

    public void setListener(SMSDialogListener listener) {
        this.listener = listener;
    }

    public void release() {
        // Call this when the dialog is no longer needed, so the presenter is ended.
        presenter.destroy();
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public interface SMSDialogListener {
        void onCancel();

        void onVerified();
    }
}
