package cn.m4399.operate;

import cn.m4399.recharge.model.HistoryOrder;

/**
 * 读取本地订单记录的进度与结果。
 */
public interface OrderListener {
    void onLoading();

    void onRecord(HistoryOrder order);

    void onLoaded(int result);
}
