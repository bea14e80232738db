/*
 * Native form for binding a phone number with a picture captcha and an SMS code. One PhoneBinder,
 * created in onCreateView, is shared by the picture code view, the SMS button and the bind
 * request. A picture code is loaded at start and on each tap. Sending an SMS uses the typed phone
 * and picture code and runs a countdown; when it ends, the captcha id is cleared and a new picture
 * is loaded. Submitting locks the form until the result arrives, then finishes the activity on
 * success or shows the message.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.PhoneBinder;
import cn.m4399.operate.ui.widget.PicCodeView;
import cn.m4399.operate.ui.widget.SendSmsButton;
import cn.m4399.operate.ui.widget.SureButtonView;

public class PhoneBindFragment extends Fragment implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText msgCodeEdit;
    private SendSmsButton sendSmsButton;
    private SureButtonView sureButton;
    private Button cancelButton;

    private PicCodeView picCodeView;

    /**
     * Created in onCreateView. It must exist before any listener fires, since every click branch
     * except cancel uses it.
     */
    private PhoneBinder bindPresenter;

    private void setListeners() {
        sendSmsButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        picCodeView.setOnClickListener(this);
    }

    private void submitBind() {
        // The form is locked while the bind request runs and unlocked in the callback whatever the
        // result, so the values sent cannot be edited mid-request.
        sureButton.showLoading();
        disableInputs();

        final String phone = phoneEdit.getText().toString();
        final String smsCode = msgCodeEdit.getText().toString();
        bindPresenter.bindPhone(phone, smsCode, new PhoneBinder.SmsBindCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                // A detached fragment has no activity, so the callback returns before touching
                // views or finishing.
                if (getActivity() == null) {
                    return;
                }
                sureButton.showButton();
                enableInputs();
                if (success) {
                    getActivity().finish();
                } else {
                    ToastUtils.show(getActivity(), msg);
                }
            }
        });
    }

    private void disableInputs() {
        phoneEdit.setEnabled(false);
        codeEdit.setEnabled(false);
        msgCodeEdit.setEnabled(false);
        sendSmsButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    private void enableInputs() {
        phoneEdit.setEnabled(true);
        codeEdit.setEnabled(true);
        msgCodeEdit.setEnabled(true);
        sendSmsButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View layView = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_phone_bind_fragment"), container, false);
        phoneEdit = (EditText) layView.findViewById(ResourceUtils.getId("phone_bind_phone"));
        codeEdit = (EditText) layView.findViewById(ResourceUtils.getId("phone_bind_code"));
        msgCodeEdit = (EditText) layView.findViewById(ResourceUtils.getId("phone_bind_msg_code"));
        picCodeView = (PicCodeView) layView.findViewById(ResourceUtils.getId("phone_bind_pic_code"));
        sendSmsButton = (SendSmsButton) layView.findViewById(ResourceUtils.getId("phone_bind_send_msg_code"));
        sureButton = (SureButtonView) layView.findViewById(ResourceUtils.getId("phone_bind_sure"));
        sureButton.showText(ResourceUtils.getString("m4399_ope_bind_sure"));
        cancelButton = (Button) layView.findViewById(ResourceUtils.getId("phone_bind_cancel"));

        bindPresenter = new PhoneBinder();

        setListeners();
        // Loads the first picture code once the presenter and listeners are in place.
        picCodeView.refreshCode(bindPresenter);

        return layView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId("phone_bind_cancel")) {
            // Cancel finishes the activity first and then tells PhoneBinder that the binding was
            // cancelled.
            getActivity().finish();

            PhoneBinder.notifyBindCancelled();
        } else if (v.getId() == ResourceUtils.getId("phone_bind_pic_code")) {
            picCodeView.refreshCode(bindPresenter);
        } else if (v.getId() == ResourceUtils.getId("phone_bind_send_msg_code")) {
            String phone = phoneEdit.getText().toString();
            String picCode = codeEdit.getText().toString();
            sendSmsButton.sendCode(bindPresenter, phone, picCode, new SendSmsButton.CountdownListener() {
                @Override
                public void onCountdownFinished() {
                    // When the countdown ends, the old captcha id is dropped and a new picture
                    // code is loaded, so the next send goes with a fresh picture.
                    bindPresenter.setCaptchaId("");
                    picCodeView.refreshCode(bindPresenter);
                }
            });
        } else if (v.getId() == ResourceUtils.getId("phone_bind_sure")) {
            submitBind();
        }
    }

    @Override
    public void onDestroy() {
        // Stops any running SMS countdown before the fragment is destroyed.
        sendSmsButton.cancelCountdown();
        super.onDestroy();
    }
}
