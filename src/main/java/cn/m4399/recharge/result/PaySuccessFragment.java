/*
 * Shows the payment-succeeded page and, once the layout is inflated, asks the server for a coupon
 * tied to the order mark passed in the arguments. The nav bar offers a way back to the game and a
 * help page. When coupon info arrives, the matching text views, the coupon frame and the claim
 * button are revealed. Tapping the button claims the coupon through CouponApi. A failed or non-200
 * coupon request leaves the page as laid out.
 */
package cn.m4399.recharge.result;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.other.HelpFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

/**
 * A fragment used to show pay succeeded messages.
 */
public class PaySuccessFragment extends BaseFragment {
    /**
     * Argument key under which callers pass the game order mark.
     */
    public static String MARK_KEY = "pay_success_mark";

    private String mark;

    @Override
    protected void initArguments() {
        // A missing mark becomes "", which is still sent in the coupon request.
        mark = getArguments().getString(MARK_KEY, "");
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is set before loadCoupon runs, because the nav bar and coupon views are looked
        // up after inflation.
        rootView = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_fragment_pay_success"), container, false);
        loadCoupon();
        return rootView;
    }

    private void initNavBar() {
        navBarView = findView("m4399_ope_id_nav");

        // Fill the titles of navbar.
        navBarView.setLeftText(getResString("m4399_ope_usercenter_back_to_game"));
        navBarView.setRightText(getResString("m4399_rec_help_title"));
        navBarView.setHelpVisible(true);
        navBarView.setOnClickListener(
                new RechargeNavBarView.NavBarListener() {
                    @Override
                    public void onLeftClick() {
                        goBack();
                    }

                    @Override
                    public void onRightClick() {
                        // Show help page.
                        HelpFragment helpPage = new HelpFragment();
                        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                        // The help page is added over the content container and put on the back
                        // stack, so Back returns here. commitAllowingStateLoss lets the commit run
                        // even after the activity has saved its state.
                        trans.add(ResourceUtils.getViewId("frag_content"), helpPage);
                        trans.addToBackStack(HelpFragment.class.getName());
                        trans.commitAllowingStateLoss();
                    }
                }
        );
    }

    protected void loadCoupon() {
        initNavBar();

        // 优惠券如果请求失败，不影响支付成功页面的显示
        CouponApi.requestCouponInfo(getContext(), mark, new CouponApi.CouponInfoListener() {
            @Override
            public void onCouponInfo(final Coupon coupon) {
                showTextIfPresent("m4399_ope_id_tv_tip", coupon.tips);
                showTextIfPresent("m4399_ope_id_tv_quota", coupon.quota);
                // The formatted strings are never empty because the templates add their own text,
                // so the condition and period lines always show once info arrives, even when those
                // fields are blank.
                showTextIfPresent("m4399_ope_id_tv_condition", String.format(getResString("m4399_ope_message_pay_success_condition"), coupon.minRecharge));
                showTextIfPresent("m4399_ope_id_tv_period", String.format(getResString("m4399_ope_message_pay_success_period"), coupon.expireTime));
                // The whole coupon frame stays hidden when there is no quota.
                findView("m4399_ope_id_fl_coupon").setVisibility(TextUtils.isEmpty(coupon.quota) ? View.GONE : View.VISIBLE);
                final Button button = findView("m4399_ope_id_btn_get_coupon");
                button.setVisibility(coupon.type == Coupon.TYPE_DRAWABLE ? View.VISIBLE : View.GONE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Disabled during the claim so a second tap cannot send a duplicate
                        // request. On success it stays disabled with its text changed; on failure
                        // it is re-enabled so the user can retry.
                        button.setEnabled(false);
                        CouponApi.claimCoupon(view.getContext(), coupon.couponId, new CouponApi.CouponClaimListener() {
                            @Override
                            public void onClaimSuccess(String message) {
                                button.setText(getResString("m4399_ope_action_pay_success_get_coupon_success"));
                                ToastUtils.show(view.getContext(), message);
                            }

                            @Override
                            public void onClaimFailure(String message) {
                                ToastUtils.show(view.getContext(), message);
                                button.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
    }

    final void showTextIfPresent(String viewId, String text) {
        // Empty or null text leaves the view with its layout visibility, so absent fields stay
        // hidden.
        if (!TextUtils.isEmpty(text)) {
            TextView textView = findView(viewId);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
