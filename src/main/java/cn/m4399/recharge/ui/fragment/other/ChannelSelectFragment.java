/*
 * Shows the list of recharge channels and records which one the user picks. onCreateView first
 * queries the Youbi balance in an InquiryTask. Its callback, on success or failure, stores the
 * balance and calls loadChannels, which fills the list from PayChannelList. The shared
 * youbiBalance string is written by that callback and read by the row rendering and by the click
 * handler. A usable row saves its position with PayChannelList.setSelectedPayId and finishes the
 * activity. onBack, registered as the activity's BackListener, may first show an exit dialog
 * offering the locked channel.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.InquiryTask;
import cn.m4399.operate.LaunchRecord;
import cn.m4399.operate.PayChannelList;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.RechargeSdkContext;
import cn.m4399.operate.ConfigLoader;
import cn.m4399.operate.YoubiParamsRequest;
import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.Order;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * 选择充值渠道页面
 */
public class ChannelSelectFragment extends BaseFragment
        implements CommonActivity.BackListener {
    /**
     * Replaced on every loadChannels. The adapter and click handler read it by index through
     * valueAt(position).
     */
    private SparseArray<PayIco> channels;
    private ListView channelList;
    private ChannelAdapter adapter;
    protected LinearLayout navLeft;
    /**
     * Taken from order.getAmount() in initData and passed to PayChannelList.refreshIcons.
     */
    private int channelType;
    // Whether coupon recharge supported.
    private boolean couponEnabled;
    // 游币余额，为 -1 表示查询失败，显示默认文本；其他值显示为余额
    private String youbiBalance = "0";

    /**
     * Posts uid, token and game union from SdkContext. The callback always ends in loadChannels,
     * so the list is built only after the balance is known or marked as failed.
     */
    private void queryYoubiBalance() {
        RequestParams params = new RequestParams();
        params.put("uid", SdkContext.getInstance().getUserInfo().getUid());
        params.put("token", SdkContext.getInstance().getUserInfo().getToken());
        params.put("game_union", SdkContext.getInstance().getGameInfo().getGameUnion());

        new InquiryTask<String>(getContext(), new YoubiParamsRequest(params),
                new InquiryTask.Callback<String>() {
                    @Override
                    public void onResult(boolean success, int code, String msg, String data) {
                        if (success) {
                            // Every ".00" is removed, so "100.00" becomes "100". Any failure
                            // stores the "-1" sentinel.
                            youbiBalance = data.replace(".00", "");
                        } else {
                            youbiBalance = "-1";
                        }
                        //用以上数据加载渠道列表
                        loadChannels();
                    }
                }).start(InquiryTask.TYPE_DIALOG,
                getString("m4399_rec_fetching_youbi_balance"));
    }

    private void bindListeners() {
        // Nav bar:
        navLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        // List item click listener.
        channelList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with status -1 or -2 ignore taps.
                PayIco ico = channels.valueAt(position);
                if (ico.getStatus() == -1
                        || ico.getStatus() == -2) {
                    return;
                }

                // If the balance of Youbi is unknown, fetch it first.
                if (ico.getType() == 0 && youbiBalance.equals("-1")) {
                    // Re-queries instead of selecting. The query's callback rebuilds the list, and
                    // the user must tap again to choose.
                    queryYoubiBalance();
                } else {
                    // Stores the row position as the selected id and closes the activity.
                    PayChannelList.setSelectedPayId(position);
                    getActivity().finish();
                }
            }
        });
    }

    private void onLeftClick() {
        onBack();
    }

    private void initTitleBar() {
        // Hides the coupon_update view in the title bar.
        View couponUpdate = findViewByName("coupon_update");
        couponUpdate.setVisibility(View.GONE);

        TextView title = (TextView) findViewByName("title");
        title.setText(getString("m4399_rec_choose_channel_title"));
    }

    /**
     * Builds a new adapter on each call rather than notifying the old one, so every reload
     * re-renders from the current channels.
     */
    private void loadChannels() {
        channels = PayChannelList.getEnabledIcons();
        channels = PayChannelList.refreshIcons(channelType);
        adapter = new ChannelAdapter();
        channelList.setAdapter(adapter);
    }

    /**
     * Offers two choices. Close clears the selection to -1 and finishes. Pay selects
     * PayChannelList.getLockedIndex() and finishes. The launch is recorded right after the dialog
     * is shown.
     */
    private void showExitDialog() {
        CommonAlertDialog.Builder b = new CommonAlertDialog.Builder(
                getActivity());
        b.setCancelable(true)
                .setLineSpacing(ResourceUtils.dpToPx(8.0F))
                .setTitle(
                        ResourceUtils.getString("m4399_rec_pro_dialog_msg_rowa")
                                + "\n"
                                + ResourceUtils
                                .getString("m4399_rec_pro_dialog_msg_rowb"))
                .setNegativeButton(
                        ResourceUtils.getString("m4399_rec_ins_close"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PayChannelList.setSelectedPayId(-1);
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        })
                .setPositiveButton(
                        ResourceUtils.getString("m4399_rec_pro_dialog_pay"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PayChannelList.setSelectedPayId(PayChannelList
                                        .getLockedIndex());
                                getActivity().finish();
                            }
                        });
        b.create().show();

        LaunchRecord.recordLaunch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Returns the base view without any setup when the guard finishes an expired activity.
        if (ActivityGuard.finishIfExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(
                getLayoutRes("m4399_rec_channel_select_fragment"), container,
                false);

        ((CommonActivity) getActivity()).setBackListener(this);

        RechargeSettings.getInstance().isSupportExcess();

        navLeft = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId("navigation_left"));
        //支付渠道列表
        channelList = (ListView) findViewByName("channel_lv");

        LaunchRecord.recordLaunch();

        // fetch data after initialized views.
        initTitleBar();
        // The query runs after channelList is set, since its callback sets the adapter on it. The
        // click listeners are bound afterwards on the same views.
        queryYoubiBalance();
        bindListeners();

        return rootView;
    }

    @Override
    protected void initData() {
        order = Order.getInstance();
        channelType = order.getAmount();

        // Coupon labels in getView appear only when the order's pay type allows coupons.
        couponEnabled = order.getPayType().isCouponEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Every entry counts: getView hides a recommended row that the config hides on first
            // launch in place, so it keeps its position.
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.valueAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * View.setAlpha, used below, needs API 11.
         */
        @TargetApi(11)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayIco channel = channels.valueAt(position);

            View v = convertView;
            // Reuses a recycled row when one is given. Visibility, alpha, text colour and label
            // state are therefore reset on every path below.
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(
                        getLayoutRes("m4399_rec_channel_item"), null);
            }

            // On first launch a recommended row is hidden only when ConfigLoader reports
            // isHidden(); every other row is forced visible.
            if (channel.recommended && LaunchRecord.isFirstLaunch()) {
                v.setVisibility(ConfigLoader.getInstance().isHidden() ? View.GONE
                        : View.VISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
            }

            // 渠道图标
            final ImageView iconView = (ImageView) v
                    .findViewById(getIdRes("item_image"));
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RechargeSdkContext.getImageLoader().loadImage(channel.iconUrl,
                    RechargeSdkContext.getDisplayOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                BitmapDrawable d = new BitmapDrawable(RechargeSdkContext
                                        .getContext().getResources(), loadedImage);
                                iconView.setImageDrawable(d);
                            }
                        }
                    });

            // 显示剩余游币
            final TextView remainedYoubi = (TextView) v
                    .findViewById(getIdRes("item_remaind_money"));
            TextView name = (TextView) v.findViewById(getIdRes("item_text"));
            TextView label = (TextView) v.findViewById(getIdRes("item_label"));
            View arrow = v.findViewById(getIdRes("item_arrow"));
            // Reset to visible because a recycled row may carry GONE from the last branch below.
            label.setVisibility(View.VISIBLE);

            name.setText(channel.sdkName);
            // The Youbi channel shows its balance.
            if (channel.sdkName.contains(getString("m4399_rec_channel_youbi"))) {
                remainedYoubi.setVisibility(View.VISIBLE);
                if (youbiBalance.equals("-1")) {
                    remainedYoubi.setText(getStringRes("m4399_rec_inquiry_refresh"));
                } else {
                    remainedYoubi.setText(Html.fromHtml(
                            getString("m4399_rec_remaind_money_pre")
                                    + "<font color='#FD9615'>" + youbiBalance
                                    + getString("m4399_rec_unit_youbi")
                                    + "</font>"
                                    + getString("m4399_rec_remaind_money_after")));
                }
            } else {
                remainedYoubi.setVisibility(View.GONE);
            }

            // When isUsable() is true, the row is dimmed to half opacity and labelled with the
            // m4399_rec_in_maintained string.
            if (channel.isUsable()) {
                arrow.setAlpha(0.5f);
                iconView.setAlpha(0.5f);
                name.setAlpha(0.5f);
                name.setTextColor(getResources().getColor(getColorRes("m4399_rec_color_gray_bbbbbb")));
                label.setText(getString("m4399_rec_in_maintained"));
                label.setBackgroundResource(getDrawableRes("m4399_rec_channel_label_gray_bg"));

            } else if (channel.getStatus() == -1) {
                arrow.setAlpha(.5f);
                iconView.setAlpha(.5f);
                name.setAlpha(0.5f);
                name.setTextColor(getResources().getColor(getColorRes("m4399_rec_color_gray_bbbbbb")));
                label.setText(getString("m4399_rec_unsupport_money_recharge"));
                label.setBackgroundResource(getDrawableRes("m4399_rec_channel_label_gray_bg"));

            } else {
                // Restores full opacity and the dark text colour, which a recycled, dimmed row
                // would otherwise keep.
                arrow.setAlpha(1.0f);
                iconView.setAlpha(1.0f);
                name.setAlpha(1.0f);
                name.setTextColor(getResources().getColor(getColorRes("m4399_rec_color_black_333333")));

                // With coupons enabled, status 2 gets the coupon-unsupported label and status 3
                // the coupon-transform label. Otherwise the channel's own label is used, or the
                // label is hidden when that is empty.
                if (couponEnabled && channel.getStatus() == 2) {
                    // Coupon not supported:
                    label.setText(getString("m4399_rec_unsupport_coupon"));
                    label.setBackgroundResource(getDrawableRes("m4399_rec_channel_label_green_bg"));
                } else if (couponEnabled && channel.getStatus() == 3) {
                    // Coupon can be transformed:
                    label.setText(getString("m4399_rec_transform_coupon"));
                    label.setBackgroundResource(getDrawableRes("m4399_rec_channel_label_green_bg"));
                } else if (!TextUtils.isEmpty(channel.getLabel())) {
                    // Customized label:
                    label.setText(channel.getLabel());
                    label.setBackgroundResource(getDrawableRes("m4399_rec_channel_label_bg"));
                } else {
                    label.setVisibility(View.GONE);
                }
            }

            return v;
        }
    }

    @Override
    public void onBack() {
        // The exit dialog appears only if all of these hold: nothing is selected (-1), this is the
        // first launch, the list is locked, the locked channel exists with status at least 0, and
        // the config status is not -1. Otherwise the activity just finishes.
        boolean isNoSelected = PayChannelList.getSelectedPayId() == -1;
        boolean first = LaunchRecord.isFirstLaunch();
        boolean locked = PayChannelList.isLocked();

        boolean enabled = false;
        // The locked index may have no entry; enabled then stays false and no dialog is shown.
        if (PayChannelList.getEnabledIcons().get(
                PayChannelList.getLockedIndex()) != null) {
            enabled = PayChannelList
                    .getEnabledIcons()
                    .get(PayChannelList.getLockedIndex())
                    .getStatus() >= 0;
        }

        boolean connerError = ConfigLoader.getInstance().getStatus() == -1;

        if (isNoSelected && first && locked && enabled && !connerError) {
            showExitDialog();
        } else {
            getActivity().finish();
        }
    }
}
