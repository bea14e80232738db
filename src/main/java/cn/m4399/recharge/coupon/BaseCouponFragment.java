/*
 * Base for coupon screens that share one layout: a scrolling coupon list, one panel reused for
 * both the empty and the network-error state, two footer rows and a refresh button with a rotating
 * icon. A subclass inflates its layout and passes it to bindViews before calling any show method,
 * then fills the shared coupons list. showList picks the empty panel or the list and hands the
 * drawing to the subclass's fillList.
 */
package cn.m4399.recharge.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.widget.ListView4ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupon list base on Fragment.
 */
abstract class BaseCouponFragment extends Fragment {
    protected ImageView douImage;
    protected TextView emptyText;
    protected ListView4ScrollView couponListView;
    protected NestedScrollView scrollView;
    protected LinearLayout moreLayout;
    protected LinearLayout noMoreLayout;
    protected RelativeLayout updateLayout;
    protected LinearLayout noCouponLayout;
    protected LinearLayout leftNavLayout;

    protected ImageView updateImage;

    /**
     * Coupons currently on screen. showList chooses between the list and the empty panel from its
     * size, so a subclass must replace it before calling showList.
     */
    protected List<Coupon> coupons = new ArrayList<>();

    /**
     * Marks a reload started by the user; bindViews resets it to false for each new layout.
     */
    protected boolean refreshing;

    protected Animation rotateAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Looks up every shared view by its resource name in the given layout and loads the rotation
     * used on the refresh icon. The other methods here dereference these fields, so this must run
     * first.
     */
    protected void bindViews(View layout) {
        leftNavLayout = (LinearLayout) layout.findViewById(ResourceUtils.getId("navigation_left"));

        couponListView = (ListView4ScrollView) layout.findViewById(ResourceUtils.getId("coupon_lv"));
        noCouponLayout = (LinearLayout) layout.findViewById(ResourceUtils.getId("coupon_no"));

        moreLayout = (LinearLayout) layout.findViewById(ResourceUtils.getId("coupon_more"));
        noMoreLayout = (LinearLayout) layout.findViewById(ResourceUtils.getId("coupon_no_more"));
        updateLayout = (RelativeLayout) layout.findViewById(ResourceUtils.getId("coupon_update"));
        updateImage = (ImageView) layout.findViewById(ResourceUtils.getId("coupon_update_img"));
        emptyText = (TextView) layout.findViewById(ResourceUtils.getId("coupon_no_tv"));
        scrollView = (NestedScrollView) layout.findViewById(ResourceUtils.getId("coupon_scroll"));
        douImage = (ImageView) layout.findViewById(ResourceUtils.getId("coupon_dou_img"));

        refreshing = false;

        rotateAnimation = AnimationUtils.loadAnimation(getContext(),
                ResourceUtils.getAnim("m4399_rec_loading_anim"));
    }

    /**
     * Shows the shared panel with network-failure text and image and hides the list; the footer
     * rows are not touched here.
     */
    protected void showNetworkError() {
        noCouponLayout.setVisibility(LinearLayout.VISIBLE);
        scrollView.setVisibility(LinearLayout.GONE);
        emptyText.setText(ResourceUtils.getString("m4399_ope_coupon_network_failure"));
        douImage.setImageResource(ResourceUtils.getDrawable("m4399_rec_coupon_network_error"));
    }

    /**
     * With zero coupons this falls through to the empty panel. Otherwise it swaps the panel for
     * the list before fillList, so the list is visible when the subclass fills it.
     */
    protected void showList() {
        if (coupons.size() == 0) {
            showEmpty();
        } else {
            noCouponLayout.setVisibility(LinearLayout.GONE);
            scrollView.setVisibility(LinearLayout.VISIBLE);
            fillList();
        }
    }

    protected void showEmpty() {
        noCouponLayout.setVisibility(LinearLayout.VISIBLE);
        emptyText.setText(ResourceUtils.getString("m4399_ope_coupon_no"));
        scrollView.setVisibility(LinearLayout.GONE);
        douImage.setImageResource(ResourceUtils.getDrawable("m4399_rec_no_coupon"));
    }

    protected abstract void fillList();
}
