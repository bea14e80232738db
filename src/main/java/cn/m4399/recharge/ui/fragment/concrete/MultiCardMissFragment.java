/*
 * Lets a user pick a prepaid card type from a grid, then enter the card's serial and password and
 * pay with it. initCards filters PayBlacklist.channelIds down to channels that serve the current
 * server, and onCreate uses the first match to resolve payChannel and payHelper. Tapping a card in
 * CardAdapter calls selectCard, which updates payType, notifies the listener, refreshes the
 * channel and rebuilds the amount grid for that card. The pay button opens a confirm dialog, and
 * only its confirm button reaches submitCardPay, which fills payParams and hands them to
 * payHelper.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.FragmentListener;
import cn.m4399.operate.PayBlacklist;
import cn.m4399.operate.PayChannelRegistry;
import cn.m4399.operate.PayChannelFactory;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.recharge.model.CodeMessage;
import cn.m4399.recharge.model.PayMethod;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

import java.util.ArrayList;

/**
 * 已拦截用户支持 多张卡的卡类型界面
 */
public class MultiCardMissFragment extends SingleCardMissFragment {
    // 卡类型列表
    private ArrayList<CodeMessage> cards;
    // 卡类型选项网格
    private GridView cardGrid;

    /**
     * 收集可用的卡类型，并默认选中第一个
     */
    private void initCards() {
        boolean support = RechargeSettings.getInstance().isSupportExcess();
        String serverId = RechargeSettings.getInstance().getServerId();

        // 根据是否支持超额支付，使用不同的条件筛选卡类型
        cards = new ArrayList<>();
        // cnt always equals cards.size(), so add(cnt++) appends and the list keeps the order of
        // PayBlacklist.channelIds.
        for (int i = 0, cnt = 0; i < PayBlacklist.channelIds.length; i++) {
            int code = PayBlacklist.channelIds[i];
            PayMethod channel = PayChannelRegistry.getChannel(code);
            // support is fixed for the whole loop, so at most one of the two checks can add a
            // given channel, and each code appears at most once.
            if (!support && (null != channel && channel.supports(serverId))) {
                cards.add(cnt++, new CodeMessage(code, channel.rule.sdkName));
            }
            if (support && (null != channel && channel.supportsExcess(serverId))) {
                cards.add(cnt++, new CodeMessage(code, channel.rule.sdkName));
            }
        }
        // If no channel matched, get(0) throws IndexOutOfBoundsException, so at least one usable
        // card type must exist.
        payType = cards.get(0).code;
    }

    // 点击选项
    private void selectCard(int codeIndex) {
        // codeIndex is the grid position, which matches the cards index because CardAdapter reads
        // the same list.
        payType = cards.get(codeIndex).code;
        listener.onPayTypeChanged(payType);

        // 不同的卡码，需要重新初始化面值选项
        super.refreshChannel();
        initAmountGrid();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initCards must run first because it sets payType, which the next two lines use to look
        // up the channel and build the pay helper.
        initCards();

        payChannel = PayChannelRegistry.getChannel(payType);
        payHelper = PayChannelFactory.create(getActivity(), payType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (useDefaultView()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        int layoutId = BaseFragment.getLayoutId("m4399_rec_page_sup_multi_card");
        rootView = inflater.inflate(layoutId, container, false);

        // The serial and password fields are bound before initViews builds the amount and card
        // grids.
        initCardInputs();
        initViews();
        return rootView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initCardGrid();
    }

    protected void initCardGrid() {
        // On a rebuild the old grid's children are dropped before a new adapter is set.
        if (null != cardGrid) {
            cardGrid.removeAllViewsInLayout();
        }
        cardGrid = (GridView) findViewByName("card_type_gridview");
        // The new adapter's constructor finds the current payType in cards, so the highlight
        // survives a rebuild.
        cardGrid.setAdapter(new CardAdapter());
    }

    @Override
    protected void onPayClick() {
        final DialogCommon dialog = new DialogCommon(getActivity());
        DialogCommon.DialogParams configs = new DialogCommon.DialogParams();
        configs.title = ResourceUtils.getString("m4399_ope_warnning");
        configs.message = ResourceUtils.getString("m4399_rec_card_warm_tip");
        configs.buttonTexts = new String[] {
            ResourceUtils.getString("m4399_ope_cancel"), ResourceUtils.getString("m4399_ope_confirm")
        };
        dialog.setupDialog(configs, new DialogCommon.OnRightClickListener() {
            @Override
            public void onClick() {
                // The dialog closes before payment starts, and cancelling simply closes it without
                // touching payParams.
                dialog.dismiss();
                submitCardPay();
            }
        }, new DialogCommon.OnLeftClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    protected void submitCardPay() {
        // All four inputs are copied into payParams on every confirm, so payParams always reflects
        // the fields as they stand at submit time.
        payParams.setSerial(super.serialEdit.getText().toString());
        payParams.setPassword(super.passwordEdit.getText().toString());
        payParams.setMoney(moneyEdit.getText().toString());
        payParams.setSubject(subjectEdit.getText().toString());

        // When payHelper is null or checkInput fails, nothing happens and no message is shown
        // here.
        if (payHelper != null && checkInput()) {
            payHelper.pay(payParams, new FragmentListener() {
                @Override
                public void onFragmentShown(BaseFragment baseFragment, int tip) {
                    listener.onFragmentShown(baseFragment, tip);
                }

                @Override
                public void onFragmentDismissed(BaseFragment baseFramgnet, int tip) {
                    listener.onFragmentShown(baseFramgnet, tip);
                }
            });
        }
    }

    // 卡类型选项适配器
    private class CardAdapter extends BaseAdapter {
        // 选中位置
        private int selectedPos = 0;

        /**
         * selectedPos stays 0 when payType is not in cards.
         */
        public CardAdapter() {
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).code == payType) {
                    selectedPos = i;
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int i) {
            return cards.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View itemView, final ViewGroup parent) {
            if (itemView == null) {
                itemView = LayoutInflater.from(getActivity()).inflate(
                        BaseFragment.getLayoutId("m4399_rec_item_card"), null);
            }

            final TextView card = (TextView) itemView.findViewById(BaseFragment.getViewId("card_tv"));
            final ImageView cardImg = (ImageView) itemView
                    .findViewById(BaseFragment.getViewId("card_img"));
            card.setText(cards.get(position).message);

            // Only the selected position turns its image on, and the other positions are left as
            // inflated or recycled.
            if (position == selectedPos) {
                cardImg.setSelected(true);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The previously selected child is looked up by its index in parent, and its
                    // image is cleared if it is found.
                    if (selectedPos != position) {
                        ImageView img = (ImageView) parent.getChildAt(selectedPos).findViewById(
                                BaseFragment.getViewId("card_img"));
                        if (img != null) {
                            img.setSelected(false);
                        }
                    }
                    ImageView cardImg = (ImageView) parent.getChildAt(position).findViewById(
                            BaseFragment.getViewId("card_img"));
                    cardImg.setSelected(true);

                    // Unlike the amount grid, tapping the card that is already selected still
                    // calls selectCard, which rebuilds the amount grid.
                    selectCard(position);
                    selectedPos = position;
                }
            });
            return itemView;
        }
    }

}
