package cn.m4399.recharge.ui.fragment.concrete.confirm;

import cn.m4399.recharge.model.Order;

/**
 * 验证码确认支付（联通沃支付）的处理者：为订单取验证码，提交验证码，结果交给 ConfirmListener。
 */
public interface Presenter {
    void setView(ConfirmListener view);

    void requestCaptcha(Order order, ConfirmListener view);

    String getCaptchaToken();

    void submitCaptcha(String captcha);

    void handleValidateError(boolean showTips, int subcode, String tips);
}
