package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ConfigLoader;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

/**
 * 充值页面的基类：由 RechargeActivity 承载，按名字查找资源与控件，在 onCreate 中读取订单和参数
 * (initData / readArguments / initArguments)，页面过期时交回父类的空视图。
 */
public class BaseFragment extends Fragment {

    /**
     * 承载充值页面的 Activity 实现此接口：压入、替换页面，以及选定需要下一步的支付方式。
     */
    public interface FragChangedListener {
        void showFragment(BaseFragment fragment, int payId);

        void changeFragment(BaseFragment fragment, int code);

        void onChannelChosen(int payId);

        boolean isFirstEntry();
    }

    protected View rootView;
    protected RechargeNavBarView navBar;
    protected RechargeNavBarView navBarView;
    protected Order order;
    protected Order orderInfo;
    protected Order config;
    protected FragChangedListener fragChangedListener;
    protected long timestamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof FragChangedListener) {
            fragChangedListener = (FragChangedListener) getActivity();
        }
        initData();
        if (getArguments() != null) {
            readArguments();
            initArguments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeView();
    }

    protected void initData() {
    }

    protected void readArguments() {
    }

    protected void initArguments() {
    }

    protected void onResumeView() {
    }

    // 页面已过期（Activity 已被结束）时为 true
    protected boolean isInvalidState() {
        return ActivityGuard.finishIfExpired(getActivity());
    }

    protected boolean hasCustomView() {
        return isInvalidState();
    }

    protected boolean isLayoutDisabled() {
        return isInvalidState();
    }

    protected boolean useDefaultView() {
        return isInvalidState();
    }

    protected boolean isDirectPayAllowed() {
        return !isInvalidState();
    }

    // 没有游戏币换算时直接显示金额
    protected boolean isCouponOnly() {
        return ConfigLoader.getInstance().getPriceConfig().getRate() <= 0;
    }

    protected int getPayType() {
        return getArguments() == null ? -1 : getArguments().getInt("pay_type", -1);
    }

    protected void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    protected String getResultMessage(int code) {
        return PayResult.getMessage(code);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(String name) {
        return (T) rootView.findViewById(ResourceUtils.getViewId(name));
    }

    protected View findViewByName(String name) {
        return findView(name);
    }

    protected String getString(String name) {
        return ResourceUtils.getString(name);
    }

    protected String findString(String name) {
        return getString(name);
    }

    protected String getResString(String name) {
        return getString(name);
    }

    protected String getLocalString(String name) {
        return getString(name);
    }

    protected CharSequence getLocalText(String name) {
        return getString(name);
    }

    public static int getLayoutId(String name) {
        return ResourceUtils.getLayoutId(name);
    }

    public static int getViewId(String name) {
        return ResourceUtils.getViewId(name);
    }

    protected int getLayoutRes(String name) {
        return getLayoutId(name);
    }

    protected int getIdRes(String name) {
        return getViewId(name);
    }

    protected int getStyleId(String name) {
        return ResourceUtils.getStyleId(name);
    }

    protected int getStringRes(String name) {
        return ResourceUtils.getStringId(name);
    }

    protected int getColorRes(String name) {
        return ResourceUtils.getColorId(name);
    }

    protected int getDrawableRes(String name) {
        return ResourceUtils.getDrawableId(name);
    }
}
