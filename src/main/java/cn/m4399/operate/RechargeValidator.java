package cn.m4399.operate;

import android.content.Context;

import cn.m4399.recharge.model.Order;

/**
 * 下单前的校验：金额范围（PayState）或卡号密码格式（CardFormatValidator）；各实现只覆盖其一。
 */
public interface RechargeValidator {
    default boolean checkAmount(Context context, Order order, int payId) {
        return true;
    }

    default boolean validate(Context context, Order order, int payId) {
        return true;
    }
}
