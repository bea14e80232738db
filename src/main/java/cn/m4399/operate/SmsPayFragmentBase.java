/*
 * Base class for SMS payment flows. Before paying, it asks for the SEND_SMS permission. When the
 * parent's startPay returns false, it creates the order on the server itself. A successful order
 * request stores the returned order id, then calls the no-argument onOrderCreated hook followed by
 * the subclass's onOrderCreated(data). A failed request is reported and either mapped to a repeat
 * result or shown as an error. isSmsChannel always returns true.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.common.permission.PermissionCallback;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class SmsPayFragmentBase extends BasePayImpl {

    public SmsPayFragmentBase(FragmentActivity activity, int type) {
        super(activity, type);

        payStrategy = new PayState();
    }

    @Override
    public void pay(final Order order, final FragmentListener listener) {
        final Activity activity = SdkContext.getInstance().getCurrentActivity();
        // The parent pay runs only from onGranted. A temporary or a permanent denial only shows
        // the rationale toast and does not call the listener here.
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
    public boolean startPay() {
        // A false return from the parent means the order still has to be created here; in either
        // case this method returns true.
        if (!super.startPay()) {
            final RequestParams requestParams = buildOrderParams(String.valueOf(payId), orderInfo);

            new InquiryTask<JSONObject>(activity, new OrderJsonRequest(requestParams), new InquiryTask.Callback<JSONObject>() {
                @Override
                public void onResult(boolean successful, int responseCode, String message, JSONObject data) {
                    if (successful) {
                        // Set before both hooks run so that they see the new order id.
                        orderId = data.optString("order");
                        onOrderCreated();

                        onOrderCreated(data);
                    } else {
                        reportOrderError(requestParams, data, responseCode);

                        // After reporting the error, response code 4002 becomes
                        // PayResult.REPEAT_MARK; any other failure shows the server message.
                        if (responseCode == 4002) {
                            onPayResult(PayResult.REPEAT_MARK);
                        } else {
                            showError(message);
                        }
                    }
                }
            }).start(getResString("m4399_rec_on_processing"));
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
