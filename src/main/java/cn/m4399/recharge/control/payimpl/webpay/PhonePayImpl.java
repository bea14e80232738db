/*
 * Phone-number web payment that reuses NormalPayImpl's dialog flow. Each response first stores the
 * device id in default shared preferences under REGISTERPHONE. An error page leads to an order
 * status query instead of a failure result.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.BasePayImpl;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.PayState;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.RechargeSdkContext;
import cn.m4399.recharge.model.PayResult;

import org.json.JSONObject;

public class PhonePayImpl extends NormalPayImpl {

    public static class Factory implements BasePayImpl.PayImplFactory {
        @Override
        public PhonePayImpl create(FragmentActivity context, int payType) {
            return new PhonePayImpl(context, payType);
        }
    }


    public PhonePayImpl(FragmentActivity context, int payType) {
        super(context, payType);
        // Resets the strategy to a new PayState after the parent constructors have run.
        payStrategy = new PayState();
    }


    @Override
    protected void handleResponse(String url, JSONObject response) {
        int payResult = 0;
        String desc = "";

        boolean isErrorPage = ParseUtils.contains(url, "msg=");

        // Written on every response, before the result is read, whenever a device id exists; apply
        // saves in the background.
        if (RechargeSdkContext.getDeviceId() != null) {
            PreferenceManager.getDefaultSharedPreferences(SdkContext.getInstance().getContext())
                    .edit()
                    .putString("REGISTERPHONE", RechargeSdkContext.getDeviceId())
                    .apply();
        }

        // {"stat":"success","order_stat":"1"}
        if (response == null) {
            payResult = 7001;
            desc = getResultMessage(7001);
        } else if (response.optString("stat").equals("success")
                && response.optString("order_stat").equals("1") && !isErrorPage) {
            payResult = 9000;
            desc = getResultMessage(9000);
        } else if (isErrorPage) {
            // A msg= URL does not end the payment here: queryResult takes over and onPayResult is
            // not called. A non-null response that is not a success and has no msg= still reports
            // code 0.
            queryResult();
            return;
        }

        cn.m4399.recharge.model.PayResult result = new cn.m4399.recharge.model.PayResult(payId,
                payResult, desc, orderId, null);
        onPayResult(result);
    }

}
