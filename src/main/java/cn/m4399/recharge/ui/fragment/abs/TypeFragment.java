package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.BasePayImpl;
import cn.m4399.operate.FragmentListener;
import cn.m4399.operate.PayChannelFactory;
import cn.m4399.operate.PayChannelRegistry;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayMethod;
import cn.m4399.recharge.ui.widget.TimedEnabledButton;

/**
 * 某一支付方式的下单页（短信、点卡等）：显示账号与金额，输入后由该支付方式的实现下单。
 * 由 FragmentCreator 建立并带上订单 payParams；宿主 Activity 实现 TypeListener。
 */
public abstract class TypeFragment extends BaseFragment {

    public interface TypeListener {
        void addFragment(BaseFragment fragment, int payId);

        void onPayTypeChanged(int payId);

        void onFragmentShown(BaseFragment fragment, int code);
    }

    protected Order payParams;
    protected boolean supportExcess;
    protected PayMethod payChannel;
    protected int payType;
    protected TypeListener listener;
    protected EditText subjectEdit;
    protected EditText moneyEdit;
    protected TimedEnabledButton payButton;
    protected String unit = "";
    protected BasePayImpl payHelper;
    protected FragmentListener fragmentListener = new FragmentListener() {
        @Override
        public void onFragmentShown(BaseFragment fragment, int result) {
            listener.onFragmentShown(fragment, result);
        }

        @Override
        public void onFragmentDismissed(BaseFragment fragment, int result) {
            listener.onFragmentShown(fragment, result);
        }
    };
    protected String channelKey;
    protected PayMethod channelConfig;
    protected String channelName;
    protected Object presenterHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getActivity() instanceof TypeListener) {
            listener = (TypeListener) getActivity();
        }
        if (payParams == null) {
            payParams = Order.getInstance().clone();
        }
        payType = getPayType();
        refreshChannel();
        super.onCreate(savedInstanceState);
    }

    protected void refreshChannel() {
        payChannel = PayChannelRegistry.getChannel(payType);
        if (payChannel != null) {
            unit = payChannel.rule.unit;
        }
        payHelper = PayChannelFactory.create(getActivity(), payType);
    }

    protected String getChannelKey() {
        return String.valueOf(getPayType());
    }

    protected TextView getRoleInfoView() {
        return (TextView) findViewByName("role_info");
    }

    protected void initViews() {
        TextView roleInfo = getRoleInfoView();
        if (roleInfo != null) {
            roleInfo.setText(payParams.getUname());
        }
        subjectEdit = findView("subject");
        moneyEdit = findView("money");
        subjectEdit.setText(payParams.getSubject());
        setAmount(payParams.getDefaultAmount());
        payButton = findView("goto_pay");
        initLayout();
    }

    protected void setAmount(String amount) {
        moneyEdit.setText(amount);
    }

    protected void onAmountSelected(String amount) {
        payParams.setMoney(amount);
    }

    protected boolean checkInput() {
        return moneyEdit.getText().length() > 0 && subjectEdit.getText().length() > 0;
    }

    protected void onPayClick() {
        payParams.setMoney(moneyEdit.getText().toString());
        payParams.setSubject(subjectEdit.getText().toString());
        if (payHelper != null && checkInput()) {
            payHelper.pay(payParams, fragmentListener);
        }
    }

    protected void setupViews() {
    }

    protected void initPayInfo() {
        unit = channelConfig == null ? unit : channelConfig.rule.unit;
    }

    protected void initNavBar() {
    }

    protected void initTypeBar() {
    }

    // 支付按钮交给 onPayClick
    protected void initLayout() {
        findViewByName("goto_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClick();
            }
        });
    }
}
