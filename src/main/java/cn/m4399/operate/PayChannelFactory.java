package cn.m4399.operate;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.control.payimpl.webpay.CardPayImpl;
import cn.m4399.recharge.control.payimpl.webpay.NormalPayImpl;
import cn.m4399.recharge.control.payimpl.webpay.PhonePayImpl;
import cn.m4399.recharge.control.payimpl.webpay.WeChatPayImpl;

/**
 * 支付方式 id → 支付实现。未登记的支付方式走通用网页支付。
 */
public class PayChannelFactory {
    private static final SparseArray<BasePayImpl.PayImplFactory> factories = new SparseArray<>();

    static {
        for (int id : PayBlacklist.thirdPartyChannels) {
            factories.put(id, new SmsPayImpl.Factory());
        }
        factories.put(39, new QQWalletPay.Factory());
        factories.put(54, new WeChatPayImpl.Factory());
        factories.put(149, new PhonePayImpl.Factory());
        for (int id : PayBlacklist.ctlChannels) {
            factories.put(id, new CardPayImpl.Factory());
        }
    }

    public static BasePayImpl create(Activity activity, int payId) {
        BasePayImpl.PayImplFactory factory = factories.get(payId, new NormalPayImpl.Factory());
        return factory.create((FragmentActivity) activity, payId);
    }
}
