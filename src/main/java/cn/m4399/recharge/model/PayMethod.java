/*
 * Describes one payment method as its numeric code plus the PayType rule that decides whether it
 * is open and which amounts it accepts. isAvailable checks the rule's lock state and time window.
 * matchesScope and isWithinLimit check an order amount against the rule's allowMoney text.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.TimeUtils;

/**
 * 支付类型实体类
 */
public class PayMethod {
    public int typeId;
    public String typeCode;
    public boolean enabled;
    public PayType rule;

    public PayMethod() {
        enabled = true;
    }

    public PayMethod(String typeCode, PayType typeInfo) {
        this.typeCode = typeCode;
        // typeId becomes -1 when the code is not numeric.
        this.typeId = ParseUtils.parseIntOr(this.typeCode, -1);
        this.enabled = true;
        this.rule = typeInfo;
    }

    /**
     * 设置当前支付类型是否可用
     *
     * @param enabled 是否可用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 当前支付类型是否开放使用
     * <p/>
     * 支持强制锁定与定时锁定。
     *
     * @return 是否可用
     */
    public boolean isAvailable() {
        // 被管控了
        if (1 == rule.stat) {
            return false;
        }

        // 根据日期判断是否可用
        if (0 == rule.stat) {
            boolean startValid = !ParseUtils.isEmpty(rule.startTime);
            boolean endValid = !ParseUtils.isEmpty(rule.endTime);
            if (startValid && endValid) {
                return TimeUtils.isNowBetween(rule.startTime, rule.endTime);
            } else if (startValid && !endValid) {
                return TimeUtils.isNowAfter(rule.startTime);
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * 给定的金额是否在此支付方式可支付的范围内
     *
     * @param amount 输入金额
     * @return 在此支付方式所限金额范围内
     */
    public boolean matchesScope(final String amount) {
        return ParseUtils.matchesRangeOrList(amount, rule.allowMoney);
    }

    /**
     * 给定的金额是否不高于此支付方式允许的最大金额
     *
     * @param amount 订单金额
     * @return 是否不高于允许的金额
     */
    public boolean isWithinLimit(String amount) {
        if (null == rule.allowMoney) {
            return false;
        }

        // Splitting on both commas and dashes treats every piece, range ends and listed values
        // alike, as a candidate, and the largest wins. Example: "10-500" gives 500 and "6,30,98"
        // gives 98, so "100" passes the first and fails the second. Unparsable pieces count as 0.
        final String[] pair = rule.allowMoney.split(",|-");
        int upperLimit = -1;
        for (int i = pair.length; i > 0; --i) {
            int upper = ParseUtils.parseIntOr(pair[i - 1], 0);

            upperLimit = (upperLimit > upper) ? upperLimit : upper;
        }

        // A non-numeric amount counts as 0 and so passes any limit of 0 or more.
        return ParseUtils.parseIntOr(amount, 0) <= upperLimit;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    // 维护中（定时锁定）
    public boolean isBlocked() {
        return isAvailable();
    }

    public boolean isAllowedNormal(String amount) {
        return matchesScope(amount);
    }

    public boolean isAllowedExcess(String amount) {
        return isWithinLimit(amount);
    }

    public boolean supports(String amount) {
        return matchesScope(amount);
    }

    public boolean supportsExcess(String amount) {
        return isWithinLimit(amount);
    }

    /**
     * 此支付方式下单用的订单（当前订单的副本）；停用时抛出 RechargeException。
     */
    public Order getGoods(String username) throws RechargeException {
        if (isDisabled()) {
            throw new RechargeException();
        }
        Order goods = Order.getInstance().clone();
        goods.setUname(username);
        return goods;
    }

    @Override
    public String toString() {
        return "PayType: [" + typeId + ", " + typeCode + ", " + enabled + ", " + rule + "]";
    }
}
