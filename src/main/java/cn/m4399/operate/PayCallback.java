/*
 * Callback that receives the outcome of a payment as a PayResult.
 */
package cn.m4399.operate;

import cn.m4399.recharge.model.PayResult;

public interface PayCallback {

    public void onPayResult(PayResult result);
}
