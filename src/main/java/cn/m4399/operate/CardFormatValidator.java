package cn.m4399.operate;

import android.content.Context;

import cn.m4399.recharge.model.CardInfo;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.ui.widget.RechargeToast;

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
    public boolean validate(Context context, CardInfo content, int payId) {
        if (null == content) {
            RechargeToast.show(context, ResourceUtils.getString("m4399_rec_error_order"), 2000);
            return false;
        }

        String serial = content.getSerial();
        String password = content.getPassword();

        // 卡号、密码长度的校验
        if (ParseUtils.isEmpty(serial) || ParseUtils.isEmpty(password)) {
            RechargeToast.show(context, ResourceUtils.getString("m4399_rec_empty_serial_passwd"), 2000);
            return false;
        }

        final PayChannel selected = PayChannelRegistry.getChannel(payId);
        if (null == selected) {
            return false;
        }

        for (int i = 0; i < cardRules.length; i++) {
            if (cardRules[i][0] == payId) {
                int serialDigit = cardRules[i][1];
                int passwordDigit = cardRules[i][2];
                if (serialDigit != serial.length()) {
                    RechargeToast.show(context, String.format(ResourceUtils.getString("m4399_rec_error_serial"), selected.detail.name, serialDigit, passwordDigit), 2000);

                    return false;
                }
                if (passwordDigit != password.length()) {
                    RechargeToast.show(context, String.format(ResourceUtils.getString("m4399_rec_error_psword"), selected.detail.name, serialDigit, passwordDigit), 2000);

                    return false;
                }
            }
        }

        return true;
    }
}
