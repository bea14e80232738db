/*
 * Card payment over the web flow. It checks input with CardFormatValidator and adds the card
 * serial and password to the order request. The page is shown in a CardlPayWebDialog, and the JSON
 * of the result page is mapped to a PayResult. Codes 9001 and 7001 get a card tips string as extra
 * info before the result goes on to the inherited onPayResult.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.BasePayImpl;
import cn.m4399.operate.CardFormatValidator;
import cn.m4399.operate.ParseUtils;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CardPayImpl extends WebPayImpl {

    public static class Factory implements BasePayImpl.PayImplFactory {
        @Override
        public BasePayImpl create(FragmentActivity context, int payType) {
            return new CardPayImpl(context, payType);
        }
    }


    public CardPayImpl(FragmentActivity context, int payType) {
        super(context, payType);
        // Replaces the PayState strategy that the WebPayImpl constructor set.
        payStrategy = new CardFormatValidator();
    }

    @Override
    protected RequestParams buildOrderParams(String payment, Order info) {
        // Starts from the shared order fields and adds kastr and kapwd, taken from the order's
        // serial and password.
        RequestParams params = super.buildOrderParams(payment, info);
        params.put("kastr", info.getSerial());
        params.put("kapwd", info.getPassword());
        return params;
    }


    @Override
    public void loadPage(int payType, String url) {
        // Results the dialog reports go to the inherited callback. A result URL is then fetched by
        // captureAcDisplayUrl and comes back into handleResponse.
        CardlPayWebDialog dialog = CardlPayWebDialog.newInstance(url);
        dialog.setPayCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }


    @Override
    protected void handleResponse(String url, JSONObject response) {
        // A non-null response that is not a success and has no msg= in its URL matches no branch,
        // so the result keeps code 0 and an empty desc. A null response gets 7001 with desc left
        // empty.
        int payResult = 0;
        String desc = "";
        // A URL with msg= marks an error page, and success requires it to be absent. For example,
        // stat=success and order_stat=1 on a URL containing msg=card-99 gives 9001, not 9000.
        boolean isErrorPage = ParseUtils.contains(url, "msg=");

        // {"stat":"success","order_stat":"1"}
        if (response == null) {
            payResult = 7001;
        } else if (response.optString("stat").equals("success")
                && response.optString("order_stat").equals("1") && !isErrorPage) {
            payResult = 9000;
            desc = getResultMessage(9000);
        } else if (isErrorPage && ParseUtils.contains(url, "card-99")) {
            payResult = 9001;
            desc = getResultMessage(9001);
        } else if (isErrorPage) {
            payResult = 7001;
            if (response.has("msg") && !response.isNull("msg")) {
                desc = response.optString("msg");
            } else {
                desc = getResultMessage(payResult);
            }
        }

        cn.m4399.recharge.model.PayResult result = new cn.m4399.recharge.model.PayResult(payId,
                payResult, desc, orderId, null);
        onPayResult(result);
    }

    @Override
    public void onPayResult(cn.m4399.recharge.model.PayResult result) {
        // Only codes 9001 and 7001 get extra info; every other code passes through unchanged.
        if (result.getCode() == 9001) {
            result.setExtraInfo(BasePayImpl
                    .getResString("m4399_rec_card_delay_tips"));
        } else if (result.getCode() == 7001) {
            result.setExtraInfo(BasePayImpl
                    .getResString("m4399_rec_card_error_tips"));
        }

        super.onPayResult(result);
    }

}
