/*
 * Posts to one coupon endpoint for two jobs: requestCouponInfo sends the order mark to fetch the
 * coupon offered after payment, and claimCoupon sends a coupon id to claim it. Both send the
 * current device JSON and user state. Both show a progress dialog before posting and dismiss it in
 * every callback. Results reach the caller only through the listener interfaces below.
 */
package cn.m4399.recharge.result;

import android.content.Context;

import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONObject;

class CouponApi {
    /**
     * Both requests post here and differ only in sending mark or cid.
     */
    private static String getNewPayUrl = ApiUrls.OPE_DOMAIN + "openapiv2/gbcoupon-getNewPay.html";

    static void requestCouponInfo(final Context context, String mark, final CouponInfoListener listener) {
        final FtnnProgressDialog dialog = new FtnnProgressDialog(context);
        dialog.updateAndShow(ResourceUtils.getString("m4399_rec_on_processing"));

        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.put("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("mark", mark);
        client.post(getNewPayUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                dialog.dismiss();
                // The listener runs only when the body's code is 200. Any other code, like both
                // failure paths below, ends with the dialog closed and no callback, so callers
                // never hear of failure.
                if (200 == json.optInt("code")) {
                    Coupon coupon = new Coupon();
                    // A missing result object gives a Coupon with default fields.
                    coupon.parseJson(json.optJSONObject("result"));
                    listener.onCouponInfo(coupon);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                super.onFailure(statusCode, headers, throwable, json);
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                dialog.dismiss();
            }
        });
    }

    static void claimCoupon(final Context context, String couponId, final CouponClaimListener listener) {
        final FtnnProgressDialog dialog = new FtnnProgressDialog(context);
        dialog.updateAndShow(ResourceUtils.getString("m4399_rec_on_processing"));

        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.put("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("cid", couponId);
        client.post(getNewPayUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                dialog.dismiss();
                // A 200 code gives a local success text; any other code passes the server's
                // message, which is "" when the body has none.
                if (200 == json.optInt("code")) {
                    listener.onClaimSuccess(ResourceUtils.getString("m4399_ope_message_pay_success_get_coupon_success"));
                } else {
                    listener.onClaimFailure(json.optString("message"));
                }
            }

            // Two overloads cover a failure with a JSON body and one with a plain-text body. Both
            // report the same local network-failure text, so the caller can re-enable its button.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                super.onFailure(statusCode, headers, throwable, json);
                dialog.dismiss();
                listener.onClaimFailure(ResourceUtils.getString("m4399_ope_coupon_network_failure"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                dialog.dismiss();
                listener.onClaimFailure(ResourceUtils.getString("m4399_ope_coupon_network_failure"));
            }
        });
    }

    /**
     * Callback for requestCouponInfo, called only on a 200 response.
     */
    interface CouponInfoListener {
        void onCouponInfo(Coupon coupon);
    }

    /**
     * Callback for claimCoupon; each response path above calls exactly one of these.
     */
    interface CouponClaimListener {
        void onClaimSuccess(String message);

        void onClaimFailure(String message);
    }
}
