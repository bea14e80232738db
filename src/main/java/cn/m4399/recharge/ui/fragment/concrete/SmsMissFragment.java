/*
 * Builds the amount-selection payment page and routes the pay button by payType. initViews shows
 * coupon details and builds the amount grid from the channel's handMoney list, skipping amounts
 * below the order minimum and keeping at most six. AmountAdapter highlights the order's default
 * amount and pushes the chosen amount through setAmount and onAmountSelected. onPayClick either
 * shows an SMS confirm dialog, opens a confirm fragment, shows an SMS recharge dialog or falls
 * back to TypeFragment's pay flow; subclasses override initAmountOptions and onPayClick to change
 * the amount options and the pay flow.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.PayBlacklist;
import cn.m4399.operate.ConfigLoader;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.recharge.model.PriceConfig;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WoCfmFragment;
import cn.m4399.recharge.ui.fragment.other.SmsRechargeDialog;

/**
 * 已拦截用户的短信支付界面，根据配置界面显示不同的界面类型
 */
public class SmsMissFragment extends TypeFragment {
    // 面值选项适配器
    protected class AmountAdapter extends BaseAdapter {
        // 选中按钮的位置
        private int selectedPos;

        public AmountAdapter() {
            // 根据传入的金额信息，获取到选中项的位置信息
            selectedPos = ParseUtils.indexOf(payParams.getDefaultAmount(), amounts);
        }

        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int pos) {
            return amounts[pos];
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View itemView, final ViewGroup parent) {
            if (itemView == null) {
                itemView = LayoutInflater.from(getActivity()).inflate(
                        BaseFragment.getLayoutId("m4399_rec_item_rmd"), null);
            }
            final Button item = (Button) itemView.findViewById(BaseFragment.getViewId("rmd_item"));
            item.setText(amounts[position] + unit);

            // Each time the selected position is drawn it reapplies the amount, so the first draw
            // sets the default amount without any tap.
            if (position == selectedPos) {
                item.setSelected(true);
                setAmount(amounts[position]);
                onAmountSelected(amounts[position]);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the item that is already selected does nothing.
                    if (selectedPos != position) {
                        // getChildAt can return null, so the old highlight is cleared only when
                        // that child is found.
                        View selectedView = parent.getChildAt(selectedPos);
                        Button button = selectedView == null ? null : (Button) selectedView.findViewById(
                                BaseFragment.getViewId("rmd_item"));
                        if (button != null) {
                            button.setSelected(false);
                        }
                        item.setSelected(true);

                        setAmount(amounts[position]);
                        onAmountSelected(amounts[position]);

                        selectedPos = position;
                    }
                }
            });
            return itemView;
        }
    }

    // 面值选项列表
    protected String[] amounts;

    // 面值选项网格
    protected GridView amountGrid;
    protected View couponView;
    protected ImageView couponIcon;

    private void initPriceDesc() {
        // 通信费
        TextView communication = (TextView) findViewByName("price_des");
        if (communication != null) {
            communication.setVisibility(View.VISIBLE);
            String hint = String.format(getLocalString("m4399_rec_without_communication_fee"));
            communication.setText(hint);
        }
    }

    // 初始化礼券信息
    private void initCoupon() {
        couponView = findViewByName("coupon_view");
        couponIcon = (ImageView) findViewByName("main_coupon_icon");
        TextView couponUrl = (TextView) findViewByName("tv_coupon_url");

        // 默认隐藏主页面礼券图标
        couponIcon.setVisibility(View.GONE);
        if (payParams.getCoupon() == null) {
            couponView.setVisibility(View.GONE);
        } else {
            PriceConfig coupon = ConfigLoader.getInstance().getPriceConfig();
            String value = String.format(getLocalString("m4399_rec_coupon_money_chosed"),
                    payParams.getCoupon().getAmount());

            // The value is the coupon amount times the configured rate; for example, an amount of
            // 5 with a rate of 10 shows 50 followed by the unit.
            int money = payParams.getCoupon().getAmount() * coupon.getRate();
            String price = String.format(getLocalString("m4399_rec_coupon_trans_info"), money + coupon.getUnit());
            couponUrl.setText(value + price);
        }
    }

    // 支付按钮文案“下一步”
    private void initPayButton() {
        Button pay = (Button) findViewByName("goto_pay");
        if (pay != null) {
            pay.setText(getLocalText("m4399_rec_next_step"));
        }
    }

    // 短信充值
    private void doRecharge() {
        // The super call is bound to TypeFragment's onPayClick, so it skips this class's branching
        // and any subclass override and cannot loop back into it.
        super.onPayClick();
    }

    private void sendSmsDirectly() {
        super.onPayClick();
    }

    private void showSmsConfirmDialog() {
        AlertDialog dialog = (AlertDialog) new CommonAlertDialog.Builder(getActivity()).setCancelable(true)
                .setNegativeButton(ResourceUtils.getString("m4399_rec_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(ResourceUtils.getString("m4399_rec_sms_send"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The dialog is dismissed before the SMS is sent.
                        sendSmsDirectly();
                    }
                }).setTheme(getStyleId("hpay_custom_confim_dialog"))
                .setLayout(getLayoutId("m4399_ope_worn_alert_dialog"))
                .setExtraButton(getViewId("phone_tv"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the dialer with the hotline number from resources rather than
                        // calling it, and NEW_TASK lets the intent start a new task.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + ResourceUtils.getString("m4399_rec_hotline_4399")));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (useDefaultView()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        int layoutId = BaseFragment.getLayoutId("m4399_rec_page_sup_sms_miss");
        rootView = inflater.inflate(layoutId, container, false);

        // initViews runs first so the pay button and price text are set on the inflated layout.
        initViews();
        initPriceDesc();
        initPayButton();
        return rootView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initCoupon();
        initAmountGrid();
    }

    protected void initAmountGrid() {
        // The options must be ready before the adapter is built, because its constructor and
        // getCount read amounts.
        initAmountOptions();

        if (null != amountGrid) {
            amountGrid.removeAllViewsInLayout();
        }
        amountGrid = (GridView) findViewByName("rmd_gridview");
        amountGrid.setAdapter(new AmountAdapter());
    }

    protected void initAmountOptions() {
        // Any handMoney entry that is not a plain integer makes parseInt throw
        // NumberFormatException.
        String[] strAmounts = payChannel.rule.handMoney.split(",");
        String amountString = "";
        for (String strAmount : strAmounts) {
            int amount = Integer.parseInt(strAmount);
            if (amount >= payParams.getMinAmount()) {
                amountString += "," + amount;
            }

            // The leading comma gives split an empty first element, so length is the kept count
            // plus one and the loop stops after six amounts are kept.
            if (amountString.split(",").length > 6) {
                break;
            }
        }

        // Example: handMoney "1,5,10,20,30,50,100,200" with minimum 10 gives 10, 20, 30, 50, 100
        // and 200; if nothing reaches the minimum, amounts is one empty string.
        amounts = amountString.replaceFirst(",", "").split(",");
    }

    @Override
    protected void onPayClick() {
        payParams.setSubject(subjectEdit.getText().toString());

        // arg is used only by the confirm fragment branch.
        Bundle arg = new Bundle();
        arg.putString("money", moneyEdit.getText().toString());
        arg.putString("subject", subjectEdit.getText().toString());

        // PayBlacklist.smsConfirmChannel shares the confirm-dialog path with code 79.
        if (payType == 79 || payType == PayBlacklist.smsConfirmChannel) {
            showSmsConfirmDialog();
        } else if (payType == 80) {
            // 沃支付
            WoCfmFragment wocf = new WoCfmFragment();
            wocf.setArguments(arg);

            listener.addFragment(wocf, payType);
        } else if (payType == 149) {
            // 弹出短信充值确认框
            SmsRechargeDialog dialog = new SmsRechargeDialog(
                    getActivity(),
                    new SmsRechargeDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            doRecharge();
                        }
                    });
            dialog.show();
        } else {
            super.onPayClick();
        }
    }
}
