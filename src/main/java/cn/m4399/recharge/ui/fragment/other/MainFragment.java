/*
 * Drives the main recharge screen: it shows the account, amount, pay channel and coupon, and lets
 * the user pick a channel (request 202) or a coupon (request 201) in CommonActivity. Selection
 * state lives in the shared Order plus the selectedChannel and selectedCoupon fields, and every
 * change is redrawn through refreshViews. On pay, startPay runs the chosen channel through a fixed
 * chain of checks. It then hands off to a confirm dialog or fragment, to the host through
 * onChannelChosen, to a permission request, or to payDirect. payDirect builds a BasePayImpl from
 * PayChannelFactory and forwards its fragment callbacks to the host.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.common.permission.PermissionCallback;
import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.ConfigLoader;
import cn.m4399.operate.FragmentListener;
import cn.m4399.operate.LaunchRecord;
import cn.m4399.operate.PayBlacklist;
import cn.m4399.operate.BasePayImpl;
import cn.m4399.operate.PayChannelFactory;
import cn.m4399.operate.PayChannelList;
import cn.m4399.operate.PayChannelRegistry;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.RechargeSdkContext;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.PriceConfig;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WoCfmFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

public class MainFragment extends BaseFragment {
    /**
     * Recreated by PayChannelFactory on each payDirect or payWithCoupon. If the factory returns
     * null, no payment starts and nothing is shown.
     */
    protected BasePayImpl payChannel;
    private LinearLayout channelLayout;
    private LinearLayout couponContainer;
    private TextView channelNameText;
    private ImageView channelIcon;
    private View couponView;
    private TextView accountText;
    private TextView sumText;
    private TextView productNameText;
    private TextView originMoneyText;
    private TextView couponText;
    private ImageView couponIcon;
    private Button payButton;
    /**
     * Coupon applied to the order. Null means none, and refreshAmountView then shows the full
     * order money.
     */
    private Coupon selectedCoupon;
    /**
     * Null until it is restored from LaunchRecord or chosen in the channel picker. startPay and
     * refreshPayButton dereference it without a check, so both must only run once it is set.
     */
    private PayIco selectedChannel;
    /**
     * Set when pay is tapped with no channel, so that a successful pick in onActivityResult
     * continues straight into startPay.
     */
    private boolean autoPayPending = false;

    /**
     * Call after selectedChannel or selectedCoupon changes. refreshCouponView runs before the
     * price and amount views, so a coupon it clears is already gone when they read selectedCoupon.
     */
    private void refreshViews() {
        refreshChannelInfo();
        refreshCouponView();
        refreshPriceText();
        refreshAmountView();
    }

    private void restoreSelectedChannel() {
        // The last-used channel is reused only if it still exists, is single-step and is not
        // fee-excluded. Otherwise the list selection is reset to -1, the same "nothing chosen"
        // value that onActivityResult tests.
        PayIco channel = PayChannelList.findIconById(LaunchRecord.getLastChannel());
        if (channel == null || channel.hasNextStep() || channel.feeExcluded) {
            PayChannelList.setSelectedPayId(-1);
        } else {
            selectedChannel = channel;
            orderInfo.setPayDetail(selectedChannel);
        }
    }

    private void initNavBar() {
        navBar = (RechargeNavBarView) findView("nav");
        navBar.setLeftText(findString("m4399_rec_main_title"));
        navBar.setRightText(findString("m4399_rec_help_title"));
        navBar.setRightVisible(true);
        navBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {
            @Override
            public void onLeftClick() {
                // The left button finishes the whole activity, not just this fragment.
                getActivity().finish();
            }

            @Override
            public void onRightClick() {
                HelpFragment helpFragment = new HelpFragment();
                FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(ResourceUtils.getId("frag_content"), helpFragment);
                // The back-stack entry makes back return to this screen. commitAllowingStateLoss
                // avoids the exception a plain commit throws after state has been saved.
                transaction.addToBackStack(HelpFragment.class.getName());
                transaction.commitAllowingStateLoss();
            }
        });
    }

    private void findViews() {
        channelNameText = (TextView) findView("main_channel");
        channelIcon = (ImageView) findView("main_channel_icon");
        couponText = (TextView) rootView.findViewById(getViewId("tv_coupon_url"));
        couponContainer = (LinearLayout) rootView.findViewById(getViewId("ll_coupon_container"));
        channelLayout = (LinearLayout) findView("choose_channel_view");
        couponView = rootView.findViewById(getViewId("coupon_view"));
        accountText = (TextView) findView("rec_account");
        sumText = (TextView) findView(("sum"));
        productNameText = (TextView) findView("product_name");
        originMoneyText = (TextView) findView("origin_money");
        couponIcon = (ImageView) findView("main_coupon_icon");
        payButton = (Button) findView("goto_pay");
    }

    /**
     * Finds the index of the largest coupon amount, and ties keep the earliest. With amounts [5,
     * 10, 10]: i=0 sets index 0, i=1 has 10>5 and sets 1, i=2 has 10>10 false and keeps 1. An
     * empty list skips the loop, leaving -1, so nothing is selected.
     */
    private void pickBestCoupon() {
        int pickedTicketIndex = -1;
        for (int i = 0; i < orderInfo.getPayType().getCouponList().size(); i++) {
            final Coupon pickedTicket = orderInfo.getPayType().getCouponList().get(
                    pickedTicketIndex > -1 ? pickedTicketIndex : 0);
            if (pickedTicketIndex < 0
                    || orderInfo.getPayType().getCouponList().get(i).getAmount() > pickedTicket.getAmount()) {
                pickedTicketIndex = i;
            }
        }

        // Pick the max-amount.
        if (pickedTicketIndex > -1) {
            selectedCoupon = orderInfo.getPayType().getCouponList().get(pickedTicketIndex);
            // Marks the same coupon on the pay type, so the order's own selection agrees with
            // selectedCoupon.
            orderInfo.getPayType().select(selectedCoupon.getCouponId());
        }
    }

    private void bindListeners() {
        couponContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCouponSelect(orderInfo.getJe());
            }
        });

        channelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelSelect();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no channel yet, the picker opens first and the payment resumes from
                // onActivityResult.
                if (selectedChannel == null) {
                    autoPayPending = true;
                    openChannelSelect();
                } else {
                    autoPayPending = false;
                    startPay();
                }
            }
        });
    }

    private void startPay() {
        // The order gets the current channel and the displayed subject before any branch, so every
        // pay path below sees up-to-date values.
        orderInfo.setPayDetail(selectedChannel);
        orderInfo.setSubject(productNameText.getText().toString());

        // The first matching check ends the method. The order is: special confirm flows,
        // host-handled channels, install and permission checks, and finally direct payment.
        if (handleSpecialChannel()) {
            return;
        }

        // A fee-excluded channel that does not support this amount is passed to the host by id
        // instead of paying here. Any multi-step channel below is passed on the same way.
        if (selectedChannel.feeExcluded && !selectedChannel.supports(orderInfo.getJe())) {
            dispatchChannel(selectedChannel.getId());
            return;
        }

        if (selectedChannel.hasNextStep()) {
            dispatchChannel(selectedChannel.getId());
            return;
        }

        // Channel 54 stops here when checkWeixinInstalled reports the required app missing, after
        // it has shown a toast.
        if (selectedChannel.getId() == 54
                && !checkWeixinInstalled()) {
            return;
        }

        // Ids listed in PayBlacklist.thirdPartyChannels need SEND_SMS first. The payment continues
        // only from the permission callback.
        if (PayBlacklist.thirdPartyChannels.contains(selectedChannel.getId())) {
            requestSmsPermission();
            return;
        }

        // Channel 39 proceeds only if some installed activity can open the URL built in
        // isQqWalletInstalled. Otherwise a toast is shown and nothing is paid.
        if (selectedChannel.getId() == 39
                && !isQqWalletInstalled()) {
            Toast.makeText(getActivity(),
                    ResourceUtils.getString("m4399_rec_qq_wallet_not_support"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        payDirect();
    }

    /**
     * Returns true when it has started a flow of its own, which stops startPay. Id 79 and
     * PayBlacklist.smsConfirmChannel always open the SMS confirm dialog. Ids 80 and 149 are taken
     * only when the channel supports the order money, and otherwise fall through to startPay's
     * later checks.
     */
    private boolean handleSpecialChannel() {
        boolean retStart = false;

        // Send params.
        Bundle sendBundle = new Bundle();
        // Only the id-80 branch uses this bundle, passing money and subject as arguments to
        // WoCfmFragment.
        sendBundle.putString("money", orderInfo.getJe());
        sendBundle.putString("subject", productNameText.getText().toString());

        if (selectedChannel.getId() == 79
                || selectedChannel.getId() == PayBlacklist.smsConfirmChannel) {
            showSmsConfirmDialog();
            retStart = true;
        } else if (selectedChannel.getId() == 80
                && selectedChannel.supports((orderInfo.getJe()))) {
            WoCfmFragment cfmFragment = new WoCfmFragment();
            cfmFragment.setArguments(sendBundle);
            fragChangedListener.showFragment(cfmFragment, selectedChannel.getId());
            retStart = true;
        } else if (selectedChannel.getId() == 149
                && selectedChannel.supports(orderInfo.getJe())) {
            SmsRechargeDialog smsDialog = new SmsRechargeDialog(getActivity(),
                    new SmsRechargeDialog.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            // Payment starts only after the user confirms in the SMS dialog.
                            payWithCoupon();
                        }
                    });
            smsDialog.show();
            retStart = true;
        }

        return retStart;
    }

    /**
     * Works like payDirect but refreshes the subject first. In both, a false isDirectPayAllowed
     * skips the payment without any message.
     */
    private void payWithCoupon() {
        payChannel = PayChannelFactory.create(getActivity(), selectedChannel.getId());
        orderInfo.setSubject(productNameText.getText().toString());
        if (payChannel != null && isDirectPayAllowed()) {
            // Both callbacks pass the fragment and the result or error code to the host, which
            // swaps the visible fragment.
            payChannel.pay(orderInfo, new FragmentListener() {
                @Override
                public void onFragmentShown(BaseFragment fragment, int payResult) {
                    fragChangedListener.changeFragment(fragment, payResult);
                }

                @Override
                public void onFragmentDismissed(BaseFragment fragment, int errCode) {
                    fragChangedListener.changeFragment(fragment, errCode);
                }
            });
        }
    }

    private void payDirect() {
        payChannel = PayChannelFactory.create(getActivity(), selectedChannel.getId());

        if (payChannel != null && isDirectPayAllowed()) {
            payChannel.pay(orderInfo, new FragmentListener() {
                @Override
                public void onFragmentShown(BaseFragment fragment, int payResult) {
                    fragChangedListener.changeFragment(fragment, payResult);
                }

                @Override
                public void onFragmentDismissed(BaseFragment fragment, int errCode) {
                    fragChangedListener.changeFragment(fragment, errCode);
                }
            });
        }
    }

    private boolean checkWeixinInstalled() {
        // Install state is read before ClipboardUtils.init, and init runs whether or not the app
        // is present.
        boolean isWxInstalled = ClipboardUtils.isWeChatInstalled(getActivity().getApplicationContext());
        ClipboardUtils.init(getActivity().getApplicationContext());
        if (!isWxInstalled) {
            Toast.makeText(getActivity(), ResourceUtils.getStringId("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        return true;
    }

    private void dispatchChannel(int channel) {
        fragChangedListener.onChannelChosen(channel);
    }

    private void requestSmsPermission() {
        // Requests SEND_SMS with a rationale string. Grant continues to payDirect, while deny and
        // cancel show the same toast and leave the order unpaid.
        SdkContext.getInstance().getPermissionHelper()
                .request(getActivity(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        payDirect();
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(getActivity(),
                                ResourceUtils.getString("m4399_rationale_sms_pay"),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled() {
                        Toast.makeText(getActivity(),
                                ResourceUtils.getString("m4399_rationale_sms_pay"),
                                Toast.LENGTH_SHORT).show();
                    }
                }, ResourceUtils.getString("m4399_rationale_sms_permission"),
                        Manifest.permission.SEND_SMS);
    }

    private boolean isQqWalletInstalled() {

        // Check QQ-wallet installed.
        String navUrl = "mqqapi://forward/url?src_type=web&style=default&=1&version=1&url_prefix="
                + "aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRt"
                + "bD9zY2hlbWE9bTQzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDcz"
                + "MzIzMzAwNyZhcHBfanVtcD0xJl93dj0xMDI3JnQ9MVYzZDY4OTZkZmQw"
                + "N2M0YmMwNzA1ZDQ5OWVlYTU1ZDI=";

        // The intent is only resolved, not launched, so nothing opens. The result is true when at
        // least one activity can handle this VIEW URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrl));
        return intent.resolveActivity(getActivity().getPackageManager()) != null;
    }

    private void openCouponSelect(String money) {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        Bundle data = new Bundle();
        data.putString("coupon_select_order_money", money);
        intent.putExtra("fragment_type", 5);
        intent.putExtras(data);
        // fragment_type 5 opens the coupon picker screen in CommonActivity, and the result returns
        // to onActivityResult as request 201.
        MainFragment.this.startActivityForResult(intent, 201);
    }

    private void openChannelSelect() {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        Bundle data = new Bundle();
        // fragment_type 6 opens the channel picker. The choice comes back through PayChannelList
        // rather than the result intent.
        intent.putExtra("fragment_type", 6);
        intent.putExtras(data);
        MainFragment.this.startActivityForResult(intent, 202);
    }

    private void refreshChannelInfo() {
        // With no channel, the name, icon and pay button label stay as laid out.
        if (selectedChannel == null) {
            return;
        }
        channelNameText.setText(selectedChannel.sdkName);
        channelIcon.setVisibility(View.VISIBLE);
        // The icon loads asynchronously and is set only when a bitmap arrives, so a failed load
        // keeps the previous image.
        RechargeSdkContext.getImageLoader()
                .loadImage(selectedChannel.iconUrl,
                        RechargeSdkContext.getDisplayOptions(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    Drawable db = new BitmapDrawable(
                                            RechargeSdkContext.getContext().getResources(), loadedImage);
                                    channelIcon.setImageDrawable(db);
                                }
                            }
                        });
        // Placed after the null check because refreshPayButton reads selectedChannel without
        // checking it.
        refreshPayButton();
    }

    private void refreshCouponView() {
        if (orderInfo.getPayType().getCouponList().size() > 0) {
            couponView.setVisibility(View.VISIBLE);
            // Unsupported.
            if (selectedChannel != null && selectedChannel.getCouponMode() == 2) {
                couponIcon.setVisibility(View.GONE);
                couponContainer.setEnabled(false);
                couponText.setEnabled(false);
                couponText.setText(findString("m4399_rec_coupon_unsupport"));
                orderInfo.getPayType().select("-3");
                selectedCoupon = null;
            } else {
                couponIcon.setVisibility(View.VISIBLE);
                couponContainer.setEnabled(true);
                couponText.setEnabled(true);
                // Picked.
                if (selectedCoupon != null) {
                    couponText.setText(String.format(findString("m4399_rec_coupon_money_chosed"),
                            selectedCoupon.getAmount()));
                } else {
                    couponText.setText(String.format(findString("m4399_rec_coupon_number"),
                            orderInfo.getPayType().getCouponList().size()));
                }
            }

        } else {
            // With no coupons the container stays enabled, so the picker can still be opened,
            // while the text is disabled.
            couponIcon.setVisibility(View.VISIBLE);
            couponContainer.setEnabled(true);
            couponText.setEnabled(false);
            couponText.setText(findString("m4399_rec_coupon_no_amount"));
        }
    }

    private void refreshPriceText() {
        PriceConfig priceConfig = ConfigLoader.getInstance().getPriceConfig();
        String nextSum;
        // Coupon-only orders show getPayAmount as is. Other orders show the amount multiplied by
        // the configured rate, with the unit appended by string concatenation.
        if (isCouponOnly()) {
            nextSum = orderInfo.getPayAmount();
        } else {
            nextSum = orderInfo.getAmount() * priceConfig.getRate() + priceConfig.getUnit();
        }

        if (selectedChannel != null) {
            // Coupon mode 3 appends the coupon value, converted with the same rate and unit, as an
            // orange HTML segment. That is why the text passes through Html.fromHtml.
            if (selectedChannel.getCouponMode() == 3 && selectedCoupon != null) {
                String couponAmount = selectedCoupon.getAmount() * priceConfig.getRate()
                        + priceConfig.getUnit();
                nextSum += "+<font color='#fe9515'>" + couponAmount + "</font>";
            }
        }
        productNameText.setText(Html.fromHtml(nextSum));
    }

    private void refreshAmountView() {
        // The discounted sum needs a coupon and either no channel or a single-step, fee-included
        // one. For example, amount 30 with a coupon of 5 shows 25 and a struck-through original of
        // 30.
        if (selectedCoupon != null && (selectedChannel == null
                || (!selectedChannel.hasNextStep()
                && !selectedChannel.feeExcluded))) {
            sumText.setText((orderInfo.getAmount() - selectedCoupon.getAmount()) + "");
            originMoneyText.setVisibility(View.VISIBLE);
            originMoneyText.setText(String.format(findString("m4399_rec_origin_money"),
                    orderInfo.getAmount()));
            // setFlags replaces the paint's flags with exactly strike-through plus anti-alias.
            originMoneyText.getPaint()
                    .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            // Without a discount, the raw order money string is shown and the original-price line
            // is hidden.
            sumText.setText(orderInfo.getJe());
            originMoneyText.setVisibility(View.GONE);
        }

        TextView priceDes = (TextView) findView("price_des");
        // Fee-excluded channels show a note that the price excludes communication fees.
        if (selectedChannel != null && selectedChannel.feeExcluded) {
            priceDes.setVisibility(View.VISIBLE);
            priceDes.setText(String.format(findString("m4399_rec_without_communication_fee")));
        } else {
            priceDes.setVisibility(View.GONE);
        }

    }

    private void refreshPayButton() {
        // Multi-step and fee-excluded channels get a "next step" label, matching startPay passing
        // them to the host instead of paying.
        if (selectedChannel.feeExcluded || selectedChannel.hasNextStep()) {
            payButton.setText(findString("m4399_rec_next_step"));
        } else {
            payButton.setText(findString("m4399_rec_confirm_pay"));
        }
    }

    private void showSmsConfirmDialog() {
        // Cancel only dismisses the dialog. Send dismisses it and calls payDirect. The extra
        // button dials the hotline number from string resources in a new task.
        final CommonAlertDialog cad = new CommonAlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setNegativeButton(ResourceUtils.getString("m4399_rec_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(ResourceUtils.getString("m4399_rec_sms_send"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                payDirect();
                            }
                        })
                .setTheme(getStyleId("hpay_custom_confim_dialog"))
                .setLayout(getLayoutId("m4399_ope_worn_alert_dialog"))
                .setExtraButton(getViewId("phone_tv"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                + ResourceUtils.getString("m4399_rec_hotline_4399")));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                }).create();
        cad.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 202:
                // The picker's choice is read from PayChannelList's stored selection, where -1
                // means nothing was picked. autoPayPending is cleared after every 202 result, so a
                // cancelled pick never triggers a later payment.
                if (PayChannelList.getSelectedPayId() != -1) {
                    // The stored selected id is the key passed to getEnabledIcons().get.
                    selectedChannel = PayChannelList.getEnabledIcons().get(PayChannelList.getSelectedPayId());
                    refreshViews();

                    // Resumes a payment that was waiting for a channel.
                    if (autoPayPending) {
                        startPay();
                        autoPayPending = false;
                    }
                }
                autoPayPending = false;

                break;
            case 201:
                // Only result code 1002 applies a coupon. The choice is read back from the order's
                // pay type, so the picker must have selected it there.
                if (resultCode == 1002) {
                    selectedCoupon = orderInfo.getPayType().getSelected();
                    refreshViews();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        orderInfo = Order.getInstance();
        // The channel registry is loaded for this order's money string, right after the shared
        // Order is fetched.
        PayChannelRegistry.load(orderInfo.getJe());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (isInvalidState()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(getLayoutId("m4399_rec_page_main"), container, false);
        initViews();

        bindListeners();

        return rootView;
    }

    protected void initViews() {
        initNavBar();
        findViews();

        // A null order shows an empty account name.
        accountText.setText(orderInfo == null ? "" : orderInfo.getUname());

        // The default coupon and the last channel are applied only on first entry. Later entries
        // skip both and keep whatever the fields already hold.
        if (fragChangedListener.isFirstEntry()) {
            pickBestCoupon();
            restoreSelectedChannel();
        }

        refreshViews();
    }

    @Override
    public void onStop() {
        // Writes the on-screen channel back to the shared Order whenever the fragment stops.
        orderInfo.setPayDetail(selectedChannel);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement FragChangedListener, and a failed cast is rethrown with the
            // activity named. timestamp is reset to zero on each attach.
            fragChangedListener = (FragChangedListener) activity;
            timestamp = 0L;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragChangedListener");
        }
    }

}
