package cn.m4399.recharge.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.m4399.operate.PayFragmentFactory;
import cn.m4399.operate.Logger;
import cn.m4399.operate.RechargeManager;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.other.MainFragment;

/**
 * 充值页面的宿主：按 "dId" 打开主页面（67）或直达某支付方式的页面，切换各页面，
 * 结束时把最后的支付结果经 RechargeManager.configCallback 交回游戏（未支付则为用户取消）。
 */
public class RechargeActivity extends FragmentActivity implements BaseFragment.FragChangedListener,
        TypeFragment.TypeListener {
    private boolean firstEntry = true;
    private int resultCode = 6001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("m4399_rec_activity_recharge"));
        if (savedInstanceState != null) {
            return;
        }
        int payId = getIntent().getIntExtra("dId", 67);
        // 有自己页面的支付方式直达该页（带上 pay_type）；其余（如网页支付 77）由主页面预选
        BaseFragment fragment = PayFragmentFactory.fragmentTypes.get(payId) == null ? null : PayFragmentFactory.createFragment(payId, this);
        if (fragment != null) {
            fragment.setArguments(new Bundle());
            fragment.getArguments().putInt("pay_type", payId);
        }
        getSupportFragmentManager().beginTransaction()
                .add(ResourceUtils.getViewId("frag_content"), fragment == null ? new MainFragment() : fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void showFragment(BaseFragment fragment, int payId) {
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        fragment.getArguments().putInt("pay_type", payId);
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getViewId("frag_content"), fragment)
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * 支付有了结果（或进入查询）：记下结果码，换上结果页，返回键不再回到支付页。
     */
    @Override
    public void changeFragment(BaseFragment fragment, int code) {
        resultCode = code;
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getViewId("frag_content"), fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onChannelChosen(int payId) {
        BaseFragment fragment = PayFragmentFactory.createFragment(payId, this);
        if (fragment != null) {
            showFragment(fragment, payId);
        }
    }

    @Override
    public void addFragment(BaseFragment fragment, int payId) {
        showFragment(fragment, payId);
    }

    @Override
    public void onPayTypeChanged(int payId) {
        Logger.debug("Pay type changed: %d", payId);
    }

    @Override
    public void onFragmentShown(BaseFragment fragment, int code) {
        changeFragment(fragment, code);
    }

    @Override
    public boolean isFirstEntry() {
        boolean first = firstEntry;
        firstEntry = false;
        return first;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && RechargeManager.configCallback != null) {
            Logger.debug("Recharge finished: %d", resultCode);
            RechargeManager.configCallback.onConfigResult(resultCode == 9000, resultCode, PayResult.getMessage(resultCode));
            RechargeManager.configCallback = null;
        }
    }
}
