/*
 * Maps numeric pay-method ids to FragmentCreator instances and builds the TypeFragment for a
 * chosen id. createFragment resolves the channel, looks up its creator, and passes the
 * excess-support setting plus the current order user's goods to create. Whenever it cannot produce
 * a fragment it returns null, and it shows a toast for a missing creator or a failed goods lookup.
 */
package cn.m4399.operate;

import android.content.Context;
import android.util.SparseArray;
import android.widget.Toast;

import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayMethod;
import cn.m4399.recharge.model.RechargeException;
import cn.m4399.recharge.ui.fragment.abs.FragmentCreator;
import cn.m4399.recharge.ui.fragment.abs.FragmentCreator.*;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * A factory, creating implements of {@link TypeFragment}.
 */
public class PayFragmentFactory {
    // 需要注册的 Fragment
    public static SparseArray<FragmentCreator> fragmentTypes = new SparseArray<>();

    static {
        // Several ids share a creator type. The table is static, filled when the class loads, and
        // public, so other code can add to it. A repeated key, such as smsConfirmChannel equal to
        // one of these literals, replaces the earlier entry.
        fragmentTypes.put(160, new WebFragmentCreator());
        fragmentTypes.put(161, new AppFragmentCreator());
        fragmentTypes.put(162, new AppFragmentCreator());
        fragmentTypes.put(163, new AppFragmentCreator());
        fragmentTypes.put(79, new SmsFragmentCreator());
        fragmentTypes.put(80, new SmsFragmentCreator());
        fragmentTypes.put(116, new SmsFragmentCreator());
        fragmentTypes.put(117, new SmsFragmentCreator());
        fragmentTypes.put(118, new SmsFragmentCreator());
        fragmentTypes.put(149, new SmsFragmentCreator());
        fragmentTypes.put(PayBlacklist.smsConfirmChannel, new SmsFragmentCreator());
        fragmentTypes.put(222, new WebFragmentCreator());
    }

    public static TypeFragment createFragment(int pay_method, Context context) {
        PayMethod channel = PayChannelRegistry.getChannel(pay_method);

        // An unknown channel returns null without any toast.
        if (null == channel) {
            return null;
        }

        boolean needMeterDonation = RechargeSettings.getInstance().isSupportExcess();

        Logger.debug(pay_method + ", unregister type: " + PayBlacklist.smsConfirmChannel);

        String username = Order.getInstance().getUname();
        FragmentCreator matrix = fragmentTypes.get(pay_method);
        Logger.debugFormat("Create fragment: [%S, %s]", username, pay_method);
        try {
            if (null != matrix) {
                // getGoods may throw RechargeException, which is handled below with a stack trace
                // and a toast.
                return matrix.create(needMeterDonation, channel.getGoods(username));
            } else {
                Toast.makeText(context, ResourceUtils.getText("m4399_rec_pay_channel_unavailable"), Toast.LENGTH_LONG).show();
            }
        } catch (RechargeException e) {
            e.printStackTrace();
            Toast.makeText(context, ResourceUtils.getText("m4399_rec_pay_channel_unavailable"), Toast.LENGTH_LONG).show();
            return null;
        }

        // Reached only after the toast for an id with no registered creator.
        return null;
    }
}
