/*
 * Holds one coupon's quota, minimum recharge and expiry time, filled from a JSON object by parse
 * and returned by the getters.
 */
package cn.m4399.operate.control.coupon;

import org.json.JSONObject;

public class Coupon {
    private String minRecharge;
    private int quota;
    private String expireTime;

    public void parse(JSONObject json) {
        // The id and name are read but discarded. A missing quota becomes 0 and missing strings
        // become "".
        json.optInt("id");
        quota = json.optInt("quota");
        json.optString("name");
        minRecharge = json.optString("min_recharge");
        expireTime = json.optString("expire_time");
    }

    public Integer getQuota() {
        return quota;
    }

    public String getMinRecharge() {
        return minRecharge;
    }

    public String getExpireTime() {
        return expireTime;
    }
}
