/*
 * Shows the outcome of a payment and offers help and hotline actions. The display methods read
 * payResult and config, both set in readArguments, so those must be in place before onCreateView
 * builds the page. onCreateView inflates the page, then sets up the nav bar, fills the status, tip
 * and order rows, and wires the clicks. The result decides which icon, colour and short message
 * appear, and whether the tip block and order rows show. From the page the user can go back, open
 * a help page in the same container, or open the dialer with the hotline number.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.PayChannelRegistry;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ParseUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

public class PayResultFragment extends BaseFragment {
    protected int payChannel;
    /**
     * Set from the "pay_result" argument; every display method dereferences it, so it must be
     * non-null before the view is built.
     */
    protected PayResult payResult;
    protected RechargeNavBarView resultNavBar;
    private ImageView resultImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When a custom view is supplied, the base class builds the page and none of the
        // result-specific setup below runs.
        if (hasCustomView()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Inflated before the three setup calls, which all look up child views of this page by
        // name.
        rootView = inflater.inflate(getLayoutRes("m4399_rec_page_pay_result"), container, false);

        initNavBar();
        showResultDetails();
        bindClickListeners();

        return rootView;
    }

    @Override
    protected void onResumeView() {
        super.onResumeView();
    }

    @Override
    protected void readArguments() {
        payChannel = getPayType();
        PayChannelRegistry.find(payChannel);
        payResult = getArguments().getParcelable("pay_result");
        // Taken via clone() of the shared Order instance; showOrderInfo reads its subject for the
        // product name.
        config = Order.getInstance().clone();
    }

    /**
     * Protected so a subclass can replace the display; the three steps touch disjoint sets of
     * views, so their order does not change the outcome.
     */
    protected void showResultDetails() {
        fillResultStatus();
        showWarmTip();
        showOrderInfo();
    }

    private void bindClickListeners() {
        findView("go_help").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the content container with the help page and pushes it on the back
                // stack, so back returns here; commitAllowingStateLoss lets the commit go through
                // even after the activity state was saved.
                HelpFragment helpFragment = new HelpFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(ResourceUtils.getId("frag_content"), helpFragment);
                transaction.addToBackStack(HelpFragment.class.getName());
                transaction.commitAllowingStateLoss();
            }
        });

        findView("client_phone").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the hotline number filled in; the user
                // still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + getString("m4399_rec_hotline_4399")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void initNavBar() {
        resultNavBar = (RechargeNavBarView) findView("nav");

        // The left button leads back through goBack; the right button is hidden and its handler is
        // empty.
        resultNavBar.setLeftText(getString("m4399_ope_usercenter_back_to_game"));
        resultNavBar.setRightVisible(false);
        resultNavBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                PayResultFragment.this.goBack();
            }
        });
    }

    private void fillResultStatus() {
        TextView tpPayResultTitle = (TextView) findView("pay_result");
        TextView tpPayResultShort = (TextView) findView("pay_result_short");

        tpPayResultTitle.setText(payResult.getTitle());
        resultImage = (ImageView) findView("pay_result_img");

        // Success is checked before processing, so a result reporting both shows as success;
        // anything that is neither falls to the failure branch. Each branch sets the icon, one
        // colour for both title and short text, and its own short message.
        if (payResult.isSuccess()) {
            resultImage.setImageResource(getDrawableRes("m4399_rec_order_success"));
            tpPayResultTitle.setTextColor(getResources().getColor(
                    getColorRes("m4399_rec_color_green_36c100")));
            tpPayResultShort.setTextColor(getResources().getColor(
                    getColorRes("m4399_rec_color_green_36c100")));
            tpPayResultShort.setText(ResourceUtils.getStringValue("m4399_rec_result_success"));
        } else if (payResult.isProcessing()) {
            resultImage.setImageResource(getDrawableRes("m4399_rec_order_submit"));
            tpPayResultTitle.setTextColor(getResources().getColor(
                    getColorRes("m4399_rec_color_orange_ff9515")));
            tpPayResultShort.setTextColor(getResources().getColor(
                    getColorRes("m4399_rec_color_orange_ff9515")));
            tpPayResultShort.setText(ResourceUtils.getStringValue("m4399_rec_rec_pay_onprocess"));
        } else {
            resultImage.setImageResource(getDrawableRes("m4399_rec_order_failure"));
            tpPayResultTitle.setTextColor(getResources().getColor(
                    getColorRes("m4399_rec_color_red_ff2c2c")));
            tpPayResultShort.setTextColor(getResources().getColor(
                    getColorRes("m4399_rec_color_red_ff2c2c")));
            tpPayResultShort.setText(ResourceUtils.getStringValue("m4399_rec_pay_failed_tips"));
        }
    }

    private void showWarmTip() {
        TextView tpWarm = (TextView) findView("warm_tip");
        String extra = payResult.getExtraInfo();
        // The whole tip block is hidden when the tip view is absent from the layout or the extra
        // info is empty; otherwise it shows the extra info.
        if (tpWarm == null || ParseUtils.isEmpty(extra)) {
            findView("pay_result_warm").setVisibility(View.GONE);
        } else {
            findView("pay_result_warm").setVisibility(View.VISIBLE);
            tpWarm.setText(extra);
        }
    }

    private void showOrderInfo() {
        TextView tpEOrder = (TextView) findView("pay_eorder");
        TextView tpName = (TextView) findView("product_name");
        String eorderNo = payResult.getDetail();

        // The detail string is shown as the order number; when it is empty, both the product and
        // order-number rows are hidden rather than left blank.
        if (!ParseUtils.isEmpty(eorderNo)) {
            findView("pay_result_product").setVisibility(View.VISIBLE);
            findView("pay_result_order_num").setVisibility(View.VISIBLE);
            tpEOrder.setText(eorderNo);
            tpName.setText(config.getSubject());
        } else {
            findView("pay_result_product").setVisibility(View.GONE);
            findView("pay_result_order_num").setVisibility(View.GONE);
        }
    }
}
