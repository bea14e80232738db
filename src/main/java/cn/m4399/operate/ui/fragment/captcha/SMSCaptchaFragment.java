/*
 * Runs SMS verification. The user enters an 11-digit phone number, confirms the send in
 * SMSCaptchaDialog, waits out a 60-second resend countdown, and submits the code through
 * SmsCaptchaPresenter. Two text watchers keep the confirm button enabled only while the phone has
 * 11 characters and the code is non-empty, and the click handlers repeat those checks with toasts.
 * Presenter results arrive through SmsCaptchaCallback: success notifies the host and finishes the
 * activity, errors toast, and loading display is delegated to the host. onDestroyView cancels the
 * presenter, timer and dialog and drops the host.
 */
package cn.m4399.operate.ui.fragment.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.CaptchaCallback;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SmsCaptchaPresenter;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.ui.widget.captcha.SMSCaptchaDialog;

/**
 * <h1>短信验证页面</h1>
 * <hr>
 */
public class SMSCaptchaFragment extends Fragment implements View.OnClickListener,
        SMSCaptchaDialog.SMSDialogListener, SmsCaptchaPresenter.SmsCaptchaCallback {
    private CaptchaCallback host;

    /**
     * Value shown by the countdown text; reset to 60 on each send and decremented after each tick
     * has displayed it.
     */
    private int countdownSeconds = 60;
    private SmsCaptchaPresenter presenter;
    private SMSCaptchaDialog dialog;

    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button confirmButton;
    private TextView countdownText;

    /**
     * One tick per second over 60 s. The first tick fires at start and shows 60, each later tick
     * shows one less, and onFinish hides the text and brings back the send button.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // getString needs the fragment attached; onDestroyView cancels the timer so ticks stop
            // with the view.
            String string = getString(ResourceUtils.getStringId("m4399_ope_verify_sms_down_timer_text"),
                    countdownSeconds);
            countdownText.setText(string);
            countdownSeconds--;
        }

        @Override
        public void onFinish() {
            countdownText.setVisibility(View.GONE);
            sendCodeButton.setVisibility(View.VISIBLE);
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Eleven matches the phone field's LengthFilter, so the button turns on only when the
            // number is complete and some code has been typed.
            if (s.toString().length() == 11 && !codeInput.getText().toString().isEmpty()) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirrors the phone watcher so whichever field changes last decides the button state
            // with the same rule.
            if (!s.toString().isEmpty() && phoneInput.getText().toString().length() == 11) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    private void bindViews(View parent) {
        // 获取控件
        phoneInput = (EditText) parent.findViewById(ResourceUtils.getId("m4399_sms_verify_phone_number"));
        codeInput = (EditText) parent.findViewById(ResourceUtils.getId("m4399_sms_verify_sms_code"));
        sendCodeButton = (Button) parent.findViewById(ResourceUtils.getId("m4399_sms_verify_code_btn"));
        confirmButton = (Button) parent.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_confirm_btn"));
        countdownText = (TextView) parent.findViewById(ResourceUtils.getId("m4399_sms_verify_down_timer_text"));

        // The dialog reports back to this fragment, which is its listener, through onVerified and
        // onCancel.
        dialog = new SMSCaptchaDialog(getContext());
        presenter = new SmsCaptchaPresenter(this);

        // 设置限定输入类型和位数
        InputFilter[] f1 = new InputFilter[1];
        // Caps the phone at 11 characters and, below, the code at 6; the number input type limits
        // the keyboard to digits.
        f1[0] = new InputFilter.LengthFilter(11);
        phoneInput.setFilters(f1);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.addTextChangedListener(phoneWatcher);

        InputFilter[] f2 = new InputFilter[1];
        f2[0] = new InputFilter.LengthFilter(6);
        codeInput.setFilters(f2);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.addTextChangedListener(codeWatcher);

        // 设置监听
        sendCodeButton.setOnClickListener(this);
        dialog.setListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void onSendCodeClicked() {
        // 发送验证码
        String phoneNum = phoneInput.getText().toString();

        // Only the length is checked here, since the input type already restricts entry to digits.
        if (phoneNum.length() != 11) {
            ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_verify_sms_phone_number_err_text"));
            return;
        }

        // 显示发送对话框
        dialog.show();
        // The phone is handed to the dialog after it is shown; the send itself is confirmed there
        // and reported by onVerified.
        dialog.setPhone(phoneNum);
    }

    private void onConfirmClicked() {
        String code = codeInput.getText().toString();
        String phoneNum = phoneInput.getText().toString();

        if (phoneNum.length() != 11) {
            ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_verify_sms_phone_number_err_text"));
            return;
        }

        if (code.isEmpty()) {
            ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_verify_sms_code_err_text"));
            return;
        }

        // 验证短信验证码
        presenter.verifyPhone(code, phoneNum);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (ActivityGuard.isInvalid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_verify_sms_fragment"), container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {

        host = (CaptchaCallback) context;

        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // The presenter null check stands for all bound state: the timer, dialog and watchers are
        // only in use after bindViews, which is skipped when the activity was invalid.
        super.onDestroyView();

        if (presenter != null) {
            presenter.cancel();
            countdownTimer.cancel();
            dialog.release();
            dialog.dismiss();

            codeInput.removeTextChangedListener(codeWatcher);
            phoneInput.removeTextChangedListener(phoneWatcher);
        }

        // Runs even when no views were bound, so any loading indicator the host shows is cleared
        // before the reference is dropped.
        host.hideLoading();
        host = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are compared through resource lookup because one listener serves both the send and
        // confirm buttons.
        if (id == ResourceUtils.getId("m4399_sms_verify_code_btn")) {
            onSendCodeClicked();
        } else if (id == ResourceUtils.getId("m4399_ope_sms_verify_confirm_btn")) {
            onConfirmClicked();
        }
    }

    @Override
    public void onCancel() {
        // 取消验证
    }

    @Override
    public void onVerified() {
        // 开始倒计时
        countdownText.setVisibility(View.VISIBLE);
        sendCodeButton.setVisibility(View.GONE);

        //重新开始计时
        countdownSeconds = 60;
        countdownTimer.cancel();
        countdownTimer.start();
    }

    @Override
    public void onSuccess() {
        // The host is told first, then the activity finishes, closing this page.
        host.onVerifySuccess();
        getActivity().finish();
    }

    @Override
    public void onError(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void showLoading() {
        // 展示让用户等待的加载中效果
        host.showLoading();
    }

    @Override
    public void hideLoading() {
        host.hideLoading();
    }
}
