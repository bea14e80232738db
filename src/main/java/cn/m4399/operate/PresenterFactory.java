package cn.m4399.operate;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.loopj.android.http.RequestParams;

import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.ui.fragment.concrete.confirm.ConfirmListener;
import cn.m4399.recharge.ui.fragment.concrete.confirm.Presenter;

import org.json.JSONObject;

/**
 * 建立验证码确认支付的 Presenter：取验证码即以手机号创建订单（订单号作验证码凭据），
 * 提交验证码即带订单号与验证码再次提交；验证码错误时子码为 5。
 */
public class PresenterFactory {

    public static Presenter create(final Activity host, final String key) {
        // 验证码通过后，进入计时页查询订单状态，结果页经页面（FragmentListener）交给宿主
        class CaptchaPay extends BasePayImpl {
            CaptchaPay() {
                super((FragmentActivity) host, ParseUtils.parseIntOr(key, -1));
            }

            void confirmed(Order order, String id, FragmentListener view) {
                orderInfo = order;
                orderId = id;
                listener = view;
                queryResult();
            }
        }
        return new Presenter() {
            private ConfirmListener view;
            private String token;
            private Order order;

            @Override
            public void setView(ConfirmListener view) {
                this.view = view;
            }

            @Override
            public void requestCaptcha(Order order, ConfirmListener listener) {
                view = listener;
                this.order = order;
                RequestParams params = new RequestParams();
                params.put("pay_type", key);
                params.put("uid", order.getUid());
                params.put("token", order.getToken());
                params.put("mark", order.getMark());
                params.put("money", order.getPayAmount());
                params.put("subject", order.getSubject());
                params.put("phone", RechargeSdkContext.getDeviceId());
                new InquiryTask<>(host, new OrderJsonRequest(params), new InquiryTask.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int code, String msg, JSONObject data) {
                        if (success) {
                            token = data.optString("order");
                        } else {
                            view.onConfirmError(true, msg);
                        }
                    }
                }).start(ResourceUtils.getString("m4399_rec_on_processing"));
            }

            @Override
            public String getCaptchaToken() {
                return token;
            }

            @Override
            public void submitCaptcha(String captcha) {
                RequestParams params = new RequestParams();
                params.put("pay_type", key);
                params.put("porder", token);
                params.put("captcha", captcha);
                new InquiryTask<>(host, new OrderJsonRequest(params), new InquiryTask.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int code, String msg, JSONObject data) {
                        view.onValidateResult(true, success ? 0 : 5, msg);
                        if (success) {
                            new CaptchaPay().confirmed(order, token, (FragmentListener) view);
                        }
                    }
                }).start(InquiryTask.SILENT_ERROR, msg());
            }

            private String msg() {
                return ResourceUtils.getString("m4399_rec_sms_on_validate_captcha");
            }

            @Override
            public void handleValidateError(boolean showTips, int subcode, String tips) {
                Logger.debug("Captcha validated: %d, %s", subcode, tips);
            }
        };
    }
}
