/*
 * Requests an amount from a fixed pay endpoint using the parameters passed in, and returns it as a
 * string. The completion callback does nothing.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class YoubiParamsRequest extends ApiRequest<String> {

    public YoubiParamsRequest(RequestParams params) {
        super("https://pay.vendor.example/sdk_pay_notify.php?ac=amount", params);
    }

    @Override
    public void onComplete(boolean success, int errorCode) {
    }

    @Override
    public String parseResponse(JSONObject response) {
        // A missing "amount" object and a missing field inside it both give "0.00".
        String defaultAmount = "0.00";
        JSONObject amountInfo = response.optJSONObject("amount");
        if (amountInfo != null) {
            defaultAmount = amountInfo.optString("u_avallable_amount", "0.00");
        }

        return defaultAmount;
    }
}
