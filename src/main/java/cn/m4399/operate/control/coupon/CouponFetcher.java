/*
 * Fetches a new coupon for the signed-in user. It posts the user's state and a device JSON to a
 * coupon endpoint and parses a successful reply into a Coupon passed to CouponCallback.onSuccess.
 * A non-200 code, a missing result or either transport failure reports through onFailure instead.
 */
package cn.m4399.operate.control.coupon;

import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.SdkContext;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class CouponFetcher {

    /**
     * This is evaluated once when the class initializes, so later changes to ApiUrls.baseUrl do
     * not affect it.
     */
    private static String couponUrl = ApiUrls.baseUrl + "openapiv2" + "/gbcoupon-getNew.html";

    public static void fetch(final CouponCallback callback) {
        AsyncHttpClient asyncHttpClient = new OperateHttpClient();
        RequestParams requestParams = new RequestParams();
        String state = SdkContext.getInstance().getUserInfo().getState();
        String deviceJson = SdkContext.getInstance().buildJsonWithCurrentUid();
        requestParams.add("state", state);
        requestParams.add("device", deviceJson);
        asyncHttpClient.post(couponUrl, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int code = response.optInt("code");
                JSONObject jsonObject = response.optJSONObject("result");
                // For example, {"code":200,"result":{"quota":5}} yields a Coupon with quota 5.
                // Code 200 without a result object, or any other code, goes to onFailure.
                if (code == 200 && jsonObject != null) {
                    Coupon coupon = new Coupon();
                    coupon.parse(jsonObject);
                    callback.onSuccess(coupon);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // The base handler runs first, then the caller is told of the failure; the other
                // failure overload does the same.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onFailure();
            }
        });
    }

    /**
     * The callback runs inside the HTTP response handler, so it executes on whatever thread that
     * client delivers responses on.
     */
    public interface CouponCallback {
        public void onSuccess(Coupon coupon);

        public void onFailure();
    }

}
