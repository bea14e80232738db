/*
 * Coupon picker in the recharge flow. It lists the coupons valid for the order amount passed in
 * the arguments and writes the choice into the shared Order's pay type before finishing the host
 * activity with result 1002. onCreateView checks isPageExpired, binds the base views, then shows
 * the cached coupons or loads them. After a successful or server-error load it queries for a new
 * coupon to set the footer rows. A chosen coupon is stored by id; "-2" stands for using none.
 */
package cn.m4399.recharge.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.RechargeSdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.recharge.model.Order;

import java.util.List;

/**
 * Coupon list for recharge flow.
 */
public class CouponSelectFragment extends BaseCouponFragment {
    /**
     * Copied from the order when the view is created, so the adapter and the no-coupon row show
     * the current choice.
     */
    private String selectedCouponId = "-3";
    private CouponAdapter adapter;

    private LinearLayout noUseLayout;
    private ImageView noUseImage;
    private String orderMoney;

    /**
     * The first argument drives the more row and the second the no-more row; both take View
     * visibility constants.
     */
    private void setFooterVisibility(int show, int showNew) {
        moreLayout.setVisibility(show);
        noMoreLayout.setVisibility(showNew);
    }

    /**
     * When the game supports coupons, finding a new coupon shows the more row, and shows the
     * no-more row only if the list has entries; e.g. zero coupons gives VISIBLE and GONE. A failed
     * lookup or no coupon support hides both.
     */
    private void refreshNewCouponState() {
        if (SdkContext.getInstance().getGameInfo().isSupportCoupon()) {
            NewCouponApi.requestNewCoupon(new NewCouponApi.NewCouponCallback() {
                @Override
                public void onLoaded(Coupon coupon) {
                    setFooterVisibility(LinearLayout.VISIBLE,
                            coupons.size() == 0 ? LinearLayout.GONE
                                    : LinearLayout.VISIBLE);
                }

                @Override
                public void onError() {
                    setFooterVisibility(LinearLayout.GONE, LinearLayout.GONE);
                }
            });
        } else {
            setFooterVisibility(LinearLayout.GONE, LinearLayout.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // When this returns true, the base class's view is returned and none of the fields below
        // are set up.
        if (isPageExpired()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        orderMoney = getArguments().getString("coupon_select_order_money");
        View layout = inflater.inflate(
                ResourceUtils.getLayout("m4399_ope_coupon_select_fragment"),
                container, false);

        selectedCouponId = Order.getInstance().getPayType()
                .getSelectedCouponId();

        super.bindViews(layout);

        noUseLayout = (LinearLayout) layout.findViewById(ResourceUtils
                .getId("coupon_no_use_la"));

        TextView textView = (TextView) layout.findViewById(ResourceUtils
                .getId("title"));
        textView.setText(ResourceUtils.getString("m4399_ope_usercenter_coupon_center"));

        noUseImage = (ImageView) layout.findViewById(ResourceUtils
                .getId("no_use_img"));

        // initAdapter must follow bindViews and the noUseImage lookup. It touches the list view
        // and the no-use icon, and it may call loadCoupons, which uses the refresh views.
        setupExtraViews();
        initAdapter();

        bindListeners();

        return layout;
    }

    /**
     * Returns true when ActivityGuard.isActivityValid accepts the host activity. It also returns
     * true when the recharge context or settings are missing or not set, and then shows a toast
     * and finishes the activity. It returns false only when the guard check fails and the settings
     * are in place.
     */
    protected boolean isPageExpired() {
        RechargeSdkContext sdkContext = RechargeSdkContext.getInstance();
        RechargeSettings settings = RechargeSettings.getInstance();

        if (ActivityGuard.isActivityValid(getActivity())) {
            return true;
        }

        if (null != sdkContext
                && null != RechargeSdkContext.getInstance()
                && null != settings
                && settings.isSettingsSet()) {
            return false;
        }

        ToastUtils.show(getActivity(), "页面已过期");
        getActivity().finish();
        return true;
    }

    protected void bindListeners() {
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before reloading so the success toast appears for this user-started reload,
                // unlike the first load from initAdapter.
                refreshing = true;
                loadCoupons();
            }
        });

        leftNavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        noUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();

                // Records the no-coupon choice as "-2", the value initAdapter checks to mark this
                // row.
                Order.getInstance().getPayType()
                        .setSelectedCouponId("-2");

                getActivity().setResult(1002, data);
                getActivity().finish();
            }
        });

        // Both footer rows open the same account-center coupon list for the current game.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountCenterLauncher.startCouponList(getActivity(),
                        SdkContext.getInstance().getGameInfo().getGameId());
            }
        });

        // 点击跳转优惠券页面
        noMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountCenterLauncher.startCouponList(getActivity(),
                        SdkContext.getInstance().getGameInfo().getGameId());
            }
        });

        bindItemClick();
    }

    protected void bindItemClick() {
        ListView listView = (ListView) couponListView;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Coupon coupon = coupons.get(position);
                // status 1: usable; the others stay unchosen
                if (coupon.status != 1) {
                    return;
                }
                // Only a usable coupon reaches here. Its id becomes the order's selection, and the
                // same result code as the no-coupon row is returned.
                Order.getInstance().getPayType()
                        .setSelectedCouponId(coupon.id);
                Intent data = new Intent();
                getActivity().setResult(1002, data);
                getActivity().finish();
            }
        });
    }

    @Override
    protected void fillList() {
        adapter.updateData(coupons);
    }

    protected void loadCoupons() {
        // Fill-after keeps the icon at its final rotation frame until clearAnimation runs in
        // whichever callback arrives.
        rotateAnimation.setFillAfter(true);
        updateImage.startAnimation(rotateAnimation);

        CouponListApi.requestCouponList(orderMoney, new CouponListApi.CouponListCallback() {
            @Override
            public void onLoaded(List<Coupon> latestCoupons) {
                updateImage.clearAnimation();

                // The list is replaced, not merged. showList then routes an empty result to the
                // empty panel, and the adapter picks up this list through fillList.
                coupons = latestCoupons;
                showList();

                noUseLayout.setVisibility(LinearLayout.VISIBLE);

                if (refreshing) {
                    ToastUtils.show(getActivity(),
                            ResourceUtils.getString("m4399_ope_coupon_upd_suc"));
                }

                refreshNewCouponState();
            }

            @Override
            public void onError(String message) {
                updateImage.clearAnimation();
                showEmpty();
                ToastUtils.show(getActivity(), message);

                refreshNewCouponState();
            }

            @Override
            public void onNetworkError() {
                // A network failure skips the new-coupon lookup and hides both footer rows
                // directly.
                updateImage.clearAnimation();
                showNetworkError();
                setFooterVisibility(LinearLayout.GONE, LinearLayout.GONE);
            }
        });
    }

    protected void closeFragment() {
        getActivity().finish();
    }

    protected void setupExtraViews() {}

    /**
     * Coupons already held are shown at once. Otherwise the first load starts here, with
     * refreshing still false, so no success toast appears.
     */
    protected void initAdapter() {
        if (selectedCouponId.equals("-2")) {
            noUseImage.setImageResource(ResourceUtils.getDrawable("m4399_rec_coupon_chosed"));
        } else {
            noUseImage.setImageResource(ResourceUtils.getDrawable("m4399_rec_coupon_unchosed"));
        }

        Order.getInstance().getPayType();
        adapter = new CouponAdapter(getActivity(), coupons);
        adapter.setSelectedCouponId(selectedCouponId);

        ListView listView = (ListView) couponListView;
        listView.setAdapter(adapter);
        if (coupons.size() > 0) {
            showList();
        } else {
            loadCoupons();
        }
    }
}
