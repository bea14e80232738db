/*
 * Accepts an order only when its pay amount, read as a long, is positive and inside the inclusive
 * min-max range of the channel's allowMoney rule. With rule "10-500", amounts 0 and 600 are
 * rejected with a toast naming the range. An unknown channel type fails without a toast.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayMethod;

/**
 * 默认充值验证器
 */
public class PayState implements RechargeValidator {

    @Override
    public boolean checkAmount(Context context, Order order, int type) {

        PayMethod paytype2 = PayChannelRegistry.getChannel(type);

        if (paytype2 == null) {
            return false;
        }
        long money = ParseUtils.parseLongOr(order.getPayAmount(), 0); // 充值金额
        String[] amounts = paytype2.rule.allowMoney.split("-");

        long smallest = ParseUtils.parseLongOr(amounts[0],  0); //这种类型充值面值
        long largest = ParseUtils.parseLongOr(amounts[1], 0);
        String amout = String.format(ResourceUtils.getString("m4399_rec_amount_exceed"), paytype2.rule.allowMoney);
        if (money <= 0 || money < smallest || money > largest) {
            ToastUtils.show(context, amout);
            return false;
        }

        return true;
    }
}
