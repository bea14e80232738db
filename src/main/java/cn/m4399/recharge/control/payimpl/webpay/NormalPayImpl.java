/*
 * Default web payment: it shows the order URL in a NormalPayWebDialog and turns the JSON of the
 * result page into a PayResult. PhonePayImpl extends it and replaces handleResponse.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.BasePayImpl;
import cn.m4399.operate.ParseUtils;
import cn.m4399.recharge.model.PayResult;

import org.json.JSONObject;

public class NormalPayImpl extends WebPayImpl {

    public static class Factory implements BasePayImpl.PayImplFactory {
        @Override
        public BasePayImpl create(FragmentActivity activity, int payType) {
            return new NormalPayImpl(activity, payType);
        }
    }


    public NormalPayImpl(FragmentActivity activity, int payType) {
        super(activity, payType);
    }


    @Override
    public void loadPage(int payType, String url) {
        // false is stored as the card_type argument, and payType becomes the id used in load-error
        // event names.
        NormalPayWebDialog dialog = NormalPayWebDialog.newInstance(false, url, payType);
        dialog.setCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }


    @Override
    protected void handleResponse(String url, JSONObject response) {
        int payResult = 0;
        String desc = "";
        // Branch order matters. Success needs stat "success", order_stat "1" and no msg= in the
        // URL. A msg= URL gives 7001 with the server's msg when that is present and non-null, and
        // the stock message otherwise. Anything else keeps code 0 with an empty desc.
        boolean isErrorPage = ParseUtils.contains(url, "msg=");

        // {"stat":"success","order_stat":"1"}
        if (response == null) {
            payResult = 7001;
            desc = getResultMessage(7001);
        } else if (response.optString("stat").equals("success")
                && response.optString("order_stat").equals("1") && !isErrorPage) {
            payResult = 9000;
            desc = getResultMessage(9000);
        } else if (isErrorPage) {
            payResult = 7001;
            if (response.has("msg") && !response.isNull("msg")) {
                desc = response.optString("msg");
            } else {
                desc = getResultMessage(payResult);
            }
        }

        PayResult result = new PayResult(payId, payResult, desc, orderId, null);
        onPayResult(result);
    }

}
