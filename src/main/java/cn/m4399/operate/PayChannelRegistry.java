package cn.m4399.operate;

import android.util.SparseArray;

import cn.m4399.recharge.model.PayMethod;
import cn.m4399.recharge.model.PayType;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 由充值配置 pay_channels 建立的各支付方式（id → PayMethod）。
 */
public class PayChannelRegistry {
    private static final SparseArray<PayMethod> channels = new SparseArray<>();

    /**
     * 解析 pay_channels 的每一项；有一项不能解析即返回 false。
     */
    public boolean validateChannels(JSONObject payChannels) {
        boolean complete = true;
        for (Iterator<String> it = payChannels.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject item = payChannels.optJSONObject(key);
            PayMethod method = new PayMethod(key, item == null ? new PayType() : new PayType(item));
            if (item == null || method.typeId < 0) {
                complete = false;
                continue;
            }
            channels.put(method.typeId, method);
        }
        return complete;
    }

    public static PayMethod getChannel(int payId) {
        return channels.get(payId);
    }

    public static PayMethod get(int payId) {
        return getChannel(payId);
    }

    public static PayMethod find(int payId) {
        return getChannel(payId);
    }

    public static PayMethod updateChannelStates(String key) {
        return getChannel(ParseUtils.parseIntOr(key, -1));
    }

    /**
     * 按订单金额刷新各支付选项的状态。
     */
    public static void load(String money) {
        if (PayChannelList.getEnabledIcons() != null) {
            PayChannelList.refreshIcons(ParseUtils.parseIntOr(money, 0));
        }
    }
}
