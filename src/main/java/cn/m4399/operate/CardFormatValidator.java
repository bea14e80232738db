/*
 * Checks the serial and password of an Order before payment. Both must be non-empty, the pay id
 * must resolve to a channel in PayChannelRegistry, and for pay ids listed in cardRules each length
 * must match exactly. Each failure returns false, with a toast in every case except an unknown
 * channel. Pay ids that are not in the table pass once the first checks hold.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayMethod;

/**
 * Validation tool for Recharge window.
 */
public class CardFormatValidator implements RechargeValidator {
    // {pay method id, serial length, password length}
    public static final int[][] cardRules = {
            {
                    160, 16, 16
            }, {
    161,17,18
    },{
            162,15,19
    },{
        163,19,18
    },{
        222,16,16
    }};

    @Override
    public boolean validate(Context context, Order content, int payId) {
        if (null == content) {
            ToastUtils.show(context, ResourceUtils.getString("m4399_rec_error_order"));
            return false;
        }

        String serial = content.getSerial();
        String password = content.getPassword();

        // 卡号、密码长度的校验
        if (ParseUtils.isEmpty(serial) || ParseUtils.isEmpty(password)) {
            ToastUtils.show(context, ResourceUtils.getString("m4399_rec_empty_serial_passwd"));
            return false;
        }

        final PayMethod selected = PayChannelRegistry.getChannel(payId);
        if (null == selected) {
            return false;
        }

        for (int i = 0; i < cardRules.length; i++) {
            if (cardRules[i][0] == payId) {
                int serialDigit = cardRules[i][1];
                int passwordDigit = cardRules[i][2];
                if (serialDigit != serial.length()) {
                    // The message is formatted with the channel's sdkName and both required
                    // lengths. For example, id 161 with a 16-character serial reports 17 and 18.
                    ToastUtils.show(context, String.format(ResourceUtils.getString("m4399_rec_error_serial"), selected.rule.sdkName, serialDigit, passwordDigit));

                    return false;
                }
                if (passwordDigit != password.length()) {
                    ToastUtils.show(context, String.format(ResourceUtils.getString("m4399_rec_error_psword"), selected.rule.sdkName, serialDigit, passwordDigit));

                    return false;
                }
            }
        }

        return true;
    }
}
