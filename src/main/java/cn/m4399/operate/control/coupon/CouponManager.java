package cn.m4399.operate.control.coupon;

import cn.m4399.recharge.model.Coupon;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The delayed-coupon manager as the coupon pages and the recharge coupon helper see it;
 * CouponDelayManager implements it.
 */
public interface CouponManager {
    JSONObject getCouponStatus();

    String getKeyPrefix();

    ArrayList<String> getCouponIds();

    ArrayList<Coupon> getCoupons();

    void persist();

    ArrayList<Coupon> getDelayCoupons();

    void refreshDelayCoupons();
}
