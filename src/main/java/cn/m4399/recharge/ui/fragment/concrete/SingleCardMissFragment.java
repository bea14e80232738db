/*
 * Extends the SMS page with card serial and password inputs, and keeps the pay button disabled
 * while either field is empty. The custom layout is used only when useDefaultView is false; in
 * that case onCreateView binds the inputs and onActivityCreated attaches the shared watcher.
 * Without excess payment the amount grid offers only the order's default amount. onPayClick copies
 * serial, password and money into payParams and then runs SmsMissFragment's pay flow.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.RechargeSettings;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * 已拦截用户的单张卡的卡类型界面，根据配置界面显示不同的界面类型
 */
public class SingleCardMissFragment extends SmsMissFragment {
    // 序列号
    protected EditText serialEdit;
    // 密码
    protected EditText passwordEdit;

    /**
     * Returns true when either field is empty, so both are required before paying.
     */
    private boolean isInputEmpty() {
        return TextUtils.isEmpty(serialEdit.getText().toString())
                || TextUtils.isEmpty(passwordEdit.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (useDefaultView()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        int layoutId = BaseFragment.getLayoutId("m4399_rec_page_sup_single_card_miss");
        rootView = inflater.inflate(layoutId, container, false);
        // Here initViews runs before the inputs are bound, the reverse of MultiCardMissFragment.
        initViews();
        initCardInputs();
        return rootView;
    }

    @Override
    protected TextView getRoleInfoView() {
        return (TextView) findViewByName("role_info");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In the default view initCardInputs never ran, so serialEdit and passwordEdit are null,
        // and returning here avoids using them.
        if (useDefaultView()) {
            return;
        }
        // Starts disabled because both fields are empty at creation, and the watcher enables the
        // button later.
        payButton.disable();
        serialEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
    }

    protected void initCardInputs() {
        serialEdit = (EditText) findViewByName("serial");
        passwordEdit = (EditText) findViewByName("passwd");
    }

    @Override
    protected void initAmountOptions() {
        // 支持超额支付时显示多个面值，否则只显示订单的面值
        if (RechargeSettings.getInstance().isSupportExcess()) {
            super.initAmountOptions();
        } else {
            // Example: with a default amount of "30" the grid shows a single "30" option.
            super.amounts = new String[] { payParams.getDefaultAmount() };
        }
    }

    @Override
    protected void onPayClick() {
        payParams.setSerial(serialEdit.getText().toString());
        payParams.setPassword(passwordEdit.getText().toString());
        payParams.setMoney(moneyEdit.getText().toString());
        // Runs SmsMissFragment's branching, which also sets the subject.
        super.onPayClick();
    }

    /**
     * One watcher is shared by both fields, and each change re-checks both, so clearing either
     * field disables the button again.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (isInputEmpty()) {
                payButton.disable();
            } else {
                payButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
