/*
 * Holds one coupon record filled from a JSON object by the static parse methods. Most fields are
 * private and read through getters. The package-level available flag is set from outside, by the
 * coupon query code, once a coupon has been checked against the current game and order. Expiry is
 * computed on each call to isExpired by comparing the stored second-level timestamp with the
 * device clock.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.ResourceUtils;

import org.json.JSONObject;

/**
 * 优惠券对象
 */
public final class Coupon {
    // 游戏唯一标识
    private String gameKey;
    // 游戏名称
    private String gameName;
    // 优惠券序列号
    private String serial;
    // 优惠券ID
    private String couponId;
    // 优惠券金额
    private int amount = 0;
    // 优惠券领取时间
    private long took;
    // 优惠券到期时间-秒级时间戳
    private long expired;
    // 优惠券使用条件
    private int limit;
    // 优惠券是否锁定
    private boolean locked;
    // 服务端锁定时间
    private int delay;
    // 优惠券是否可用
    protected boolean available;

    public int getDelay() {
        return delay;
    }

    /**
     * Splits a second count into zero-padded minutes and seconds before formatting. For example,
     * 125 gives min 2 and second 5, which become "02" and "05".
     */
    public void formatLimitTime(int delay) {
        int min = delay / 60;
        int second = delay - min * 60;
        String sMin = min < 10 ? "0" + min : min + "";
        String sSecond = second < 10 ? "0" + second : second + "";
        String.format(ResourceUtils.getString("m4399_ope_get_condition"), sMin, sSecond);
    }

    public Coupon() {

    }

    /**
     * 使用序列号和锁定时间构造优惠券
     *
     * @param serial 优惠券序列号
     * @param delay 锁定优惠券时间
     */
    public Coupon(String serial, int delay) {
        // 设置优惠券
        this.serial = serial;
        // 设置优惠券可锁定时间
        this.delay = delay;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getSerial() {
        return serial;
    }

    public String getCouponId() {
        return couponId;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * The stored expiry is in seconds, so it is scaled to milliseconds before the comparison. A
     * missing coupon_expired parses as 0, so such a coupon always counts as expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expired * 1000L;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * A null argument yields a coupon with every field at its Java default, so limit is 0. A
     * present object with no coupon_limit key gets -1 instead. couponId is never set here and
     * stays null.
     */
    public static Coupon parse(JSONObject coupon) {
        Coupon helper = new Coupon();
        if (coupon != null) {
            helper.gameKey = coupon.optString("game_key", "");
            helper.gameName = coupon.optString("game_name", "");
            helper.serial = coupon.optString("coupon_cid", "");
            helper.amount = coupon.optInt("coupon_amount", 0);
            helper.took = coupon.optLong("coupon_took", 0);
            helper.expired = coupon.optLong("coupon_expired", 0);
            helper.limit = coupon.optInt("coupon_limit", -1);
            helper.locked = coupon.optBoolean("coupon_locked", false);
            helper.delay = coupon.optInt("coupon_delay", 0);
        }
        return helper;
    }

    /**
     * Parses the object first and then adds coupon_id. On null input it returns a bare coupon
     * whose couponId is null, just as parse would.
     */
    public static Coupon parseWithCouponId(JSONObject coupon) {
        Coupon helper = new Coupon();
        if (coupon != null) {
            helper = parse(coupon);
            helper.couponId = coupon.optString("coupon_id", "");
        }
        return helper;
    }

    @Override
    public String toString() {
        return "" + '(' +
                "mGamekey='" + gameKey + '\'' +
                ", mGameName='" + gameName + '\'' +
                ", mSerial='" + serial + '\'' +
                ", mAmount=" + amount +
                ", mTook='" + took + '\'' +
                ", mExpired='" + expired + '\'' +
                ", mLimit=" + limit +
                ", mLocked=" + locked +
                ", mAvailable=" + available +
                ')';
    }
}
