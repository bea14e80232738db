/*
 * Runs an SMS-captcha payment confirmation page. The user types an 11-digit phone number, requests
 * a captcha through the presenter, types the captcha, and taps pay to submit it. initData prepares
 * the channel state, the presenter and a cloned order carrying the money and subject arguments.
 * onCreateView inflates the layout and runs setupViews, which wires the input watchers. The
 * presenter reports back through the ConfirmListener methods onValidateResult and onConfirmError,
 * which close the progress dialog and update the inputs.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.FragmentListener;
import cn.m4399.operate.LaunchRecord;
import cn.m4399.operate.PayChannelRegistry;
import cn.m4399.operate.PresenterFactory;
import cn.m4399.operate.RechargeSdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.ui.widget.TimedEnabledButton;

/**
 * 联通支付管理类
 */
public class WoCfmFragment extends TypeFragment implements ConfirmListener,
        FragmentListener {
    private EditText telEdit, captchaEdit;
    private Button getCaptchaButton;
    private TimedEnabledButton payButton;
    /**
     * Created on the first validation by showValidatingDialog and reused after that; both result
     * callbacks dismiss it.
     */
    private FtnnProgressDialog progressDialog;
    /**
     * The same object as presenterHolder, set in initData. The captcha button, onPayClick and
     * onValidateResult all call it, so initData must run before any of them fire.
     */
    private Presenter presenter;

    private void setBackText() {
        TextView backTextView = (TextView) findViewByName("back_text");
        if (backTextView != null)
            backTextView.setText(getString("m4399_rec_previous_step"));
    }

    protected void initViews() {
        telEdit = (EditText) findViewByName("edt_tel");
        getCaptchaButton = (Button) findViewByName("btn_get_captcha");
        // Saves the typed number in RechargeSdkContext before asking the presenter for a captcha for this
        // fragment's order, with this fragment as the listener.
        getCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = telEdit.getEditableText().toString();

                RechargeSdkContext.getInstance().setPhone(phoneNum);

                presenter.requestCaptcha(order, WoCfmFragment.this);
            }
        });
        // The prefill runs before the text watcher below is attached, so the watcher never sees
        // it; that is why the button is enabled by hand here, whatever the stored number's length.
        String phone = LaunchRecord.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            telEdit.setText(phone);
            telEdit.setSelection(phone.length());
            getCaptchaButton.setEnabled(true);
        }

        if (telEdit != null) {
            telEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (getCaptchaButton == null)
                        return;
                    // Only an exact length of 11 enables the captcha button; any shorter length
                    // disables it.
                    if (s.length() == 11) {
                        getCaptchaButton.setEnabled(true);
                    } else if (s.length() > 11) {
                        // Removes the character just before the cursor. Typing a twelfth digit at
                        // the end puts the cursor at 12, so the range 11..12 is deleted. That edit
                        // fires this watcher again with length 11, which re-enables the button.
                        int selection = telEdit.getSelectionStart();
                        s.delete(selection - 1, selection);
                        Toast.makeText(getActivity(),
                                getString("m4399_rec_sms_tel_num_over_length"),
                                0).show();
                    } else {
                        getCaptchaButton.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });
        }

        // Pay stays disabled until the captcha field holds at least one character.
        payButton = (TimedEnabledButton) findViewByName("goto_pay");
        payButton.setButtonEnabled(false);

        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (payButton == null)
                    return;
                if (s.length() > 0) {
                    payButton.setButtonEnabled(true);
                } else {
                    payButton.setButtonEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to the base view and skips every view setup below.
        if (isLayoutDisabled()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(
                getLayoutRes("m4399_rec_page_confirm_sms_captcha"),
                container, false);
        // Must be assigned before setupViews, because initViews attaches a watcher to captchaEdit
        // without a null check.
        captchaEdit = (EditText) findViewByName("edt_captcha");
        setupViews();
        return rootView;
    }

    @Override
    protected void initData() {
        // Refreshes the channel state for this page's channel key, then builds the presenter for
        // that key and binds this fragment as its view.
        channelKey = getChannelKey();
        channelConfig = PayChannelRegistry.updateChannelStates(channelKey);

        presenterHolder = PresenterFactory.create(getActivity(),
                channelKey);
        presenter = (Presenter) presenterHolder;
        presenter.setView(this);

        channelName = channelConfig.typeCode;
        // Works on the clone returned by Order.getInstance().clone(). The money argument goes into
        // setJe and the subject argument into setSubject.
        order = Order.getInstance().clone();
        // Any failure here is swallowed, for example missing arguments. The order then keeps
        // whatever values the clone carried.
        try {
            String money = getArguments().getString("money");
            order.setJe(money);
            String subject = getArguments().getString("subject");
            order.setSubject(subject);
        } catch (Exception e) {

        }
    }

    @Override
    protected void setupViews() {
        // initViews runs last. It needs the rootView and captchaEdit that onCreateView set, and
        // the presenter that initData created.
        setBackText();
        initPayInfo();
        initNavBar();
        initTypeBar();
        initLayout();
        initViews();
    }

    @Override
    protected void onPayClick() {
        if (presenter == null)
            return;
        // A null token from the presenter blocks submission and shows the
        // m4399_rec_sms_worn_get_catcha string instead.
        String captchaToken = presenter.getCaptchaToken();
        if (captchaToken == null) {
            ToastUtils.show(
                    getActivity(),
                    getString("m4399_rec_sms_worn_get_catcha"));
            return;
        }

        String captcha = captchaEdit.getEditableText().toString();
        // Submits the captcha first, then shows the validating dialog, which the result callbacks
        // later dismiss.
        presenter.submitCaptcha(captcha);
        this.showValidatingDialog();
    }

    @Override
    public void onConfirmError(boolean showTips, String tips) {
        // Once a confirm error arrives, the phone field and captcha button are both locked, so the
        // user cannot request another captcha from this page.
        ToastUtils.show(getActivity(), tips);

        getCaptchaButton.setEnabled(false);
        telEdit.setEnabled(false);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showValidatingDialog() {
        // The first call creates and shows the dialog. Later calls reset its message and show the
        // same instance again.
        if (progressDialog == null) {
            progressDialog = FtnnProgressDialog.showProgress(getActivity(),
                    getString("m4399_rec_sms_on_validate_captcha"));
        } else {
            progressDialog
                    .setMessage(getString("m4399_rec_sms_on_validate_captcha"));
            progressDialog.show();
        }
    }

    @Override
    public void onValidateResult(boolean showTips, int subcode, String tips) {
        // The dialog is dismissed and the tips are toasted for every subcode before branching.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        ToastUtils.show(getActivity(), tips);

        // Subcode 5 clears the captcha so it can be retyped. Subcode 6 re-enables pay and shows
        // the tips again. Every other subcode is passed to presenter.handleValidateError.
        if (subcode == 5) {
            captchaEdit.setText("");
        } else if (subcode == 6) {
            ToastUtils.show(getActivity(), tips);
            payButton.setButtonEnabled(true);
            Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
        } else {
            presenter.handleValidateError(showTips, subcode, tips);
        }

        // Stores the current phone through LaunchRecord.setPhone; initViews prefills the field
        // from LaunchRecord.getPhone.
        if (showTips) {
            LaunchRecord.setPhone(telEdit.getEditableText().toString());
        }
    }

    @Override
    public void onFragmentDismissed(BaseFragment f, int backstack) {
        // Both listener callbacks forward to fragmentListener.onFragmentShown with the same
        // arguments.
        fragmentListener.onFragmentShown(f, backstack);
    }

    @Override
    public void onFragmentShown(BaseFragment f, int backstack) {
        fragmentListener.onFragmentShown(f, backstack);
    }

}
