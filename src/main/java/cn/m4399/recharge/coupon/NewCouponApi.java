/*
 * Asks the server whether the current user has a new coupon by posting the user state and device,
 * and reports either the parsed coupon or a bare error.
 */
package cn.m4399.recharge.coupon;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.OperateHttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewCouponApi {
    private static String newCouponUrl = ApiUrls.BASE_URL + "openapiv2" + "/gbcoupon-getNewUC.html";


    /**
     * onError carries no reason, so callers cannot tell a server refusal from a network failure.
     */
    public interface NewCouponCallback {
        void onLoaded(Coupon coupon);

        void onError();
    }

    public static void requestNewCoupon(final NewCouponCallback callback) {
        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        // State and device are the same fields the coupon-list request sends, here without an
        // amount.
        params.add("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());

        client.post(newCouponUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int code = response.optInt("code");
                JSONObject json = response.optJSONObject("result");

                // Success needs both code 200 and a "result" object; a 200 whose result is missing
                // or not an object still goes to onError.
                if (code == 200 && json != null) {
                    Coupon coupon = new Coupon();
                    coupon.fillFromJson(json);
                    callback.onLoaded(coupon);
                } else {
                    callback.onError();
                }
            }

            // Both failure overloads end in onError, the same path as a rejected response.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                callback.onError();
            }
        });
    }
}
