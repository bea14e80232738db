package cn.m4399.operate;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.loopj.android.http.RequestParams;

import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayMethod;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.result.PaySuccessFragment;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.other.SmsTimerFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各支付方式的基类：校验订单、创建订单（子类实现 startPay）、锁定所用优惠券，
 * 并把支付结果做成结果页（成功、结果页、或轮询订单状态的计时页）交给 FragmentListener。
 */
public abstract class BasePayImpl {

    public interface PayImplFactory {
        BasePayImpl create(FragmentActivity activity, int payType);
    }

    protected final FragmentActivity activity;
    protected final int payId;
    protected final PayMethod channel;
    protected RechargeValidator payStrategy;
    protected Order orderInfo;
    protected String orderId;
    protected FragmentListener listener;

    public BasePayImpl(FragmentActivity activity, int payType) {
        this.activity = activity;
        this.payId = payType;
        this.channel = PayChannelRegistry.getChannel(payType);
    }

    public void pay(Order order, FragmentListener listener) {
        this.orderInfo = order;
        this.listener = listener;
        startPay();
    }

    /**
     * 子类先调用它：订单未通过校验时返回 true，流程到此为止。
     */
    public boolean startPay() {
        return !canPay();
    }

    protected boolean canPay() {
        return payStrategy == null || (payStrategy.checkAmount(activity, orderInfo, payId)
                && payStrategy.validate(activity, orderInfo, payId));
    }

    protected RequestParams buildOrderParams(String payment, Order info) {
        RequestParams params = new RequestParams();
        params.put("device", RechargeSdkContext.getInstance().getClientInfo());
        params.put("pay_type", payment);
        params.put("uid", info.getUid());
        params.put("uname", info.getUname());
        params.put("token", info.getToken());
        params.put("server", info.getServer());
        params.put("mark", info.getMark());
        params.put("je", info.getJe());
        params.put("money", info.getPayAmount());
        params.put("subject", info.getSubject());
        params.put("game_union", RechargeSettings.getInstance().getGameUnion());
        if (info.getCoupon() != null) {
            params.put("coupon_id", info.getCoupon().getCouponId());
        }
        params.put("sign", info.createSign(payment));
        return params;
    }

    /**
     * 订单已创建：记下本次支付方式，锁定所用的优惠券。
     */
    protected void onOrderCreated() {
        LaunchRecord.recordPay(payId);
        OrderLoader.getInstance().save(orderInfo.buildRequest(String.valueOf(payId), orderId));
        if (orderInfo.getCoupon() != null) {
            orderInfo.getPayType().lockCoupon(orderInfo, new ApiResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    Logger.debug("Lock coupon: %s", result);
                }
            });
        }
    }

    protected void reportOrderError(RequestParams params, JSONObject response, int code) {
        try {
            JSONObject json = new JSONObject();
            json.put("params", String.valueOf(params));
            json.put("code", code);
            json.put("response", String.valueOf(response));
            EventReporter.reportEvent("pay.order", json);
        } catch (JSONException e) {
            Logger.warn("Report order error: %s", e);
        }
    }

    /**
     * 支付结果：成功进入成功页，否则进入结果页；未成功时解锁优惠券。
     */
    public void onPayResult(PayResult result) {
        Logger.debug("onPayResult: %s", result);
        if (!result.isSuccess() && orderId != null && orderInfo != null && orderInfo.getCoupon() != null) {
            orderInfo.getPayType().unlockCoupon(orderInfo, 0);
        }
        Bundle args = new Bundle();
        args.putInt("pay_type", payId);
        args.putParcelable("pay_result", result);
        BaseFragment fragment;
        if (result.isSuccess()) {
            args.putString("pay_success_mark", orderInfo == null ? "" : orderInfo.getMark());
            fragment = new PaySuccessFragment();
        } else {
            fragment = new PayResultFragment();
        }
        fragment.setArguments(args);
        if (result.isSuccess() || result.isProcessing()) {
            listener.onFragmentShown(fragment, result.getCode());
        } else {
            listener.onFragmentDismissed(fragment, result.getCode());
        }
    }

    /**
     * 支付页已离开而结果未定：进入计时页，轮询订单状态。
     */
    protected void queryResult() {
        Bundle args = new Bundle();
        args.putInt("pay_type", payId);
        args.putString("porder", orderId);
        SmsTimerFragment fragment = new SmsTimerFragment();
        fragment.setArguments(args);
        fragment.setResultCallback(new PayCallback() {
            @Override
            public void onPayResult(PayResult result) {
                BasePayImpl.this.onPayResult(result);
            }
        });
        listener.onFragmentShown(fragment, 9002);
    }

    protected void onReturnedFromQQ() {
        queryResult();
    }

    protected void notifyBlocked(String message) {
        ToastUtils.show(activity, message);
    }

    protected void showError(String message) {
        ToastUtils.show(activity, message);
    }

    protected boolean isSmsChannel() {
        return false;
    }

    protected String getResultMessage(int code) {
        return PayResult.getMessage(code);
    }

    public static String getResString(String name) {
        return ResourceUtils.getString(name);
    }
}
