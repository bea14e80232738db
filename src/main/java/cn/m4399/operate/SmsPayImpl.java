package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;

import cn.m4399.recharge.model.PayResult;

import org.json.JSONObject;

/**
 * 短信支付：订单创建后按服务端给出的号码与内容发送短信，然后进入计时页查询订单状态。
 */
public class SmsPayImpl extends SmsPayFragmentBase {

    public static class Factory implements BasePayImpl.PayImplFactory {
        @Override
        public BasePayImpl create(FragmentActivity activity, int payType) {
            return new SmsPayImpl(activity, payType);
        }
    }

    public SmsPayImpl(FragmentActivity activity, int type) {
        super(activity, type);
    }

    @Override
    protected void onOrderCreated(JSONObject data) {
        try {
            SmsManager.getDefault().sendTextMessage(data.optString("sms_number"), null,
                    data.optString("sms_content"), null, null);
        } catch (Exception e) {
            Logger.warn("Send sms failed: %s", e);
            onPayResult(new PayResult(payId, 7004, PayResult.getMessage(7004), orderId, ""));
            return;
        }
        queryResult();
    }
}
