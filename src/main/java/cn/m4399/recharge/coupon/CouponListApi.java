/*
 * Fetches the coupons that apply to a recharge amount by posting the current device, user state
 * and amount to the server. It reports the parsed list, a server message or a network failure
 * through one of three callback methods. The callbacks run from the asynchronous HTTP client's
 * response handler.
 */
package cn.m4399.recharge.coupon;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.OperateHttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Coupon list request for a recharge amount.
 */

class CouponListApi {
    private static String listUrl = ApiUrls.BASE_URL + "openapiv2" + "/gbcoupon-payList.html";

    static void requestCouponList(String money, final CouponListCallback callback) {
        AsyncHttpClient client = new OperateHttpClient();

        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.put("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("money", money);

        client.post(listUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);

                List<Coupon> latestCoupons = new ArrayList<>();
                // Only code 200 counts as success. A missing or empty "result" array still reports
                // success with an empty list; e.g. three array entries give three coupons in the
                // same order.
                if (result.optInt("code") == 200) {
                    JSONArray deliaries = result.optJSONArray("result");

                    if (null != deliaries && deliaries.length() > 0) {
                        for (int index = 0; index < deliaries.length(); ++index) {
                            Coupon coupon = new Coupon();
                            // A non-object entry yields null here, which fillFromJson ignores, so
                            // an untouched Coupon is still added.
                            coupon.fillFromJson(deliaries.optJSONObject(index));
                            latestCoupons.add(coupon);
                        }
                    }

                    callback.onLoaded(latestCoupons);
                } else {
                    // Any other code passes the server's "message" text, or an empty string when
                    // it is absent.
                    callback.onError(result.optString("message"));
                }
            }

            // Both failure overloads end the same way, so HTTP errors with a JSON body or a text
            // body both reach onNetworkError.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                callback.onNetworkError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);

                callback.onNetworkError();
            }
        });
    }

    interface CouponListCallback {
        void onLoaded(List<Coupon> coupons);

        void onError(String message);

        void onNetworkError();
    }
}
