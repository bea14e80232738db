package cn.m4399.operate;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.common.permission.PermissionCallback;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class SmsPayFragmentBase extends PayProcessor {

    public SmsPayFragmentBase(FragmentActivity activity, int type) {
        super(activity, type);

        validator = new CardFormatValidator();
    }

    @Override
    public void pay(final Order order, final FragmentListener listener) {
        final Activity activity = SdkContext.getInstance().getCurrentActivity();
        SdkContext.getInstance().getPermissionHelper().request(activity, new PermissionCallback() {
            @Override
            public void onGranted() {
                // 已经获得权限，执行业务逻辑
                SmsPayFragmentBase.super.pay(order, listener);
            }

            @Override
            public void onDenied() {
                Toast.makeText(activity, ResourceUtils.getString("m4399_rationale_sms_pay"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermanentlyDenied() {
                Toast.makeText(activity, ResourceUtils.getString("m4399_rationale_sms_pay"), Toast.LENGTH_SHORT).show();
            }
        }, ResourceUtils.getString("m4399_rationale_sms_permission"), "android.permission.SEND_SMS");
    }

    @Override
    protected boolean submit() {
        if (!super.submit()) {
            final RequestParams requestParams = buildParams(String.valueOf(amount), subject);

            new InquiryTask<JSONObject>(activity, new OrderRequest(requestParams), new InquiryTask.Callback<JSONObject>() {
                @Override
                public void onResult(boolean successful, int responseCode, String message, JSONObject data) {
                    if (successful) {
                        orderId = data.optString("order");
                        notifyOrderCreated();

                        onOrderCreated(data);
                    } else {
                        reportFailure(requestParams, data, responseCode);

                        if (responseCode == 4002) {
                            finish(PayResult.REPEAT_MARK);
                        } else {
                            fail(message);
                        }
                    }
                }
            }).start(loadString("m4399_rec_on_processing"));
        }

        return true;
    }

    /**
     * Handles the created {@link Order}.
     *
     * @param data the order.
     */
    protected abstract void onOrderCreated(JSONObject data);

    @Override
    protected boolean isSmsChannel() {
        return true;
    }
}
