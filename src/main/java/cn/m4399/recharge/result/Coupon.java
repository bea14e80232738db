/*
 * Holds the coupon details shown after a successful payment, filled from the result object of the
 * coupon info response.
 */
package cn.m4399.recharge.result;

import org.json.JSONObject;

/**
 * 优惠券
 */
class Coupon {
    static final int TYPE_DRAWABLE = 1;

    String couponId;
    int type;
    String minRecharge;
    String expireTime;
    String quota;  // 可优惠的额度
    String tips;

    Coupon() {

    }

    void parseJson(final JSONObject json) {
        // A null object leaves every field at its default: null strings and type 0.
        if (null == json) {
            return;
        }

        couponId = json.optString("id");
        type = json.optInt("type");
        quota = json.optString("quota", "");
        minRecharge = json.optString("min_recharge");
        json.optString("name", "");
        expireTime = json.optString("expire_time", "");
        tips = json.optString("tips", "");
    }

}
