/*
 * Plain data holder for one coupon, filled from a server JSON object.
 */
package cn.m4399.recharge.coupon;

import org.json.JSONObject;

public class Coupon {
    public int status;
    public String id;
    public String name;
    public String quota;
    public String expireTime;
    public String limitGames;
    public int minRecharge;

    /**
     * Null input leaves the fields untouched; missing keys become empty strings or zero, e.g. no
     * "status" gives 0.
     */
    void fillFromJson(JSONObject obj) {
        if (obj != null) {
            id = obj.optString("id", "");
            name = obj.optString("name", "");
            quota = obj.optString("quota", "");
            minRecharge = obj.optInt("min_recharge");
            expireTime = obj.optString("expire_time", "");
            limitGames = obj.optString("limit_games", "");
            status = obj.optInt("status");
        }
    }
}
