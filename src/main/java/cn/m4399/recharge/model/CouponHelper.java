/*
 * Talks to the coupon endpoints and keeps the results of the last query for one order amount.
 * queryCoupons posts the user state and amount, then rebuilds couponList from the reply with only
 * coupons usable for this game and order. It also refills the delayed-coupon list owned by the
 * shared CouponManager. lockCoupon and unlockCoupon post signed requests built from an Order and
 * its coupon. lockCoupon reports through a callback, while unlockCoupon only logs. The chosen
 * coupon is tracked purely as an id string, noCouponId, and several alias methods read or write
 * that one field.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ApiResultCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.RequestSigner;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.control.coupon.CouponManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券辅助类
 */
public class CouponHelper {

    /**
     * Supplied by the caller to decide, per coupon, whether its use condition and amount fit the
     * current order.
     */
    public interface CouponMatcher {

        /**
         * Test if the coupon fits the order.
         *
         * @param condition 优惠券使用条件
         * @param amount    优惠券金额
         * @return 优惠券是否适用
         */
        boolean test(int condition, int amount);
    }

    // 优惠券帮助链接
    private String couponUrl = "";
    // 优惠券列表
    private ArrayList<Coupon> couponList = new ArrayList<>();
    // 不用优惠券的情况下优惠券的ID
    private String noCouponId = "-3";
    // 查询优惠券时提交的金额
    private String orderNo = "";

    /**
     * The value kept here is posted as the "money" parameter by queryCoupons.
     */
    public CouponHelper(String orderNo) {
        this.orderNo = orderNo;
    }

    private CouponManager getCouponManager() {
        return SdkContext.getInstance().getCouponManager();
    }

    /**
     * Returns the list held by CouponManager, so clearing or adding here changes state that other
     * parts of the SDK share.
     */
    private ArrayList<Coupon> getCoupons() {
        return getCouponManager().getDelayCoupons();
    }

    public void queryCoupons(final ApiResultCallback callback, final CouponMatcher conditionMather) {
        // 获取优惠券列表
        AsyncHttpClient httpClient = new OperateHttpClient();

        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.put("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("money", orderNo);

        Logger.info("Query coupon: [%s, %s]", ApiUrls.COUPON_QUERY, params.toString());
        httpClient.post(ApiUrls.COUPON_QUERY, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("Request to query coupon, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                // Both lists are emptied before the reply is checked, so a malformed reply leaves
                // no coupons from an earlier query.
                couponList.clear();
                getCoupons().clear();

                if (response == null || response.optJSONObject("result") == null) {
                    callback.onResult(new ApiResult(90, false, ResourceUtils.getString("m4399_rec_coupon_query_exception")));
                    return;
                }

                couponUrl = response.optJSONObject("result").optString("coupon_url", "");
                // A reply without a code is treated as 10701, the branch that reports success with
                // no coupon list parsed.
                int code = response.optInt("code", 10701);
                String message = response.optString("message", "");
                ApiResult result;
                if (code == 200) {
                    JSONArray array = response.optJSONObject("result").optJSONArray("coupon_list");
                    for (int i = 0; i < array.length(); i++) {
                        Coupon coupon = Coupon.parseWithCouponId(array.optJSONObject(i));

                        // A coupon is kept only if all four hold: its game key equals the current
                        // game's, the matcher accepts its limit and amount, it is not locked, and
                        // it has not expired.
                        boolean available = SdkContext.getInstance().getGameInfo().getGameKey().equals(
                                coupon.getGameKey())
                                && conditionMather.test(coupon.getLimit(), coupon.getAmount())
                                && !coupon.isLocked() && !coupon.isExpired();
                        // The flag is stored even on rejected coupons, although only accepted ones
                        // are added to couponList.
                        coupon.available = available;
                        if (available) {
                            couponList.add(coupon);
                        }
                    }
                    // 处理锁定时间
                    array = response.optJSONObject("result").optJSONArray("coupon_delay");
                    // coupon_delay is optional. When present, its entries go into the shared
                    // delayed list, and the manager is told to refresh after all are added.
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            Coupon coupon = Coupon.parse(array.optJSONObject(i));
                            getCoupons().add(coupon);
                        }
                        getCouponManager().refreshDelayCoupons();
                    }

                    result = new ApiResult(200, true, message);
                } else if (code == 10701) {
                    // Code 10701 is passed through as a successful result while keeping its own
                    // code, so callers can tell it apart from 200.
                    result = new ApiResult(code, true, message);
                } else {
                    // Any other server code is folded into code 90 and marked failed, keeping the
                    // server's message.
                    result = new ApiResult(90, false, message);
                }
                // 回调查询结果
                callback.onResult(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("Request to query coupon, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                // 服务端返回失败
                callback.onResult(new ApiResult(90, false, ResourceUtils.getString("m4399_rec_coupon_query_exception")));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("Request to query coupon, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                // 服务端返回失败
                callback.onResult(new ApiResult(90, false, ResourceUtils.getString("m4399_rec_coupon_query_exception")));
            }
        });
    }

    /**
     * The order must carry a coupon, since its id and amount go into the request. Parameters are
     * signed for the lock URL before posting. On code 200, the reply's "result" string is passed
     * to the callback as the extra result value.
     */
    public void lockCoupon(Order order, final ApiResultCallback callback) {
        final AsyncHttpClient httpClient = new OperateHttpClient();

        Map<String, String> params = new HashMap<>();
        Coupon coupon = order.getCoupon();
        params.put("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.put("pay_mark", order.getMark());
        params.put("pay_money", order.getPayAmount());
        params.put("coupon_id", coupon.getCouponId());
        params.put("coupon_payoff", coupon.getAmount() + "");

        Logger.info("Try to lock and use coupon: [%s, %s]", ApiUrls.COUPON_LOCK, params.toString());
        httpClient.post(ApiUrls.COUPON_LOCK, RequestSigner.sign(params, ApiUrls.COUPON_LOCK), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("Request to lock coupon, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                ApiResult result;
                if (response != null) {
                    // A missing code defaults to 2, the same code used below for a null body and
                    // for request failures.
                    int code = response.optInt("code", 2);
                    String msg = response.optString("message", "");
                    if (code == 200) {
                        String pay_mark = response.optString("result");
                        result = new ApiResult(200, true, msg, pay_mark);
                    } else {
                        result = new ApiResult(code, false, msg);
                    }
                } else {
                    result = new ApiResult(2, false, ResourceUtils.getString("m4399_rec_coupon_consume_exception"));
                }
                callback.onResult(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("Request to lock coupon, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                callback.onResult(new ApiResult(2, false, ResourceUtils.getString("m4399_rec_coupon_consume_exception")));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("Request to lock coupon, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                callback.onResult(new ApiResult(2, false, ResourceUtils.getString("m4399_rec_coupon_consume_exception")));
            }
        });
    }

    /**
     * Sends the payment outcome as pay_state along with the same order and coupon fields as
     * lockCoupon. Nothing is reported back to the caller, and the replies are only logged.
     */
    public void unlockCoupon(Order order, int paySuccess) {
        final AsyncHttpClient httpClient = new OperateHttpClient();

        Map<String, String> params = new HashMap<>();
        Coupon coupon = order.getCoupon();
        params.put("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.put("pay_mark", order.getMark());
        params.put("pay_money", order.getPayAmount());
        params.put("pay_state", paySuccess + "");
        params.put("coupon_id", coupon.getCouponId());
        params.put("coupon_payoff", coupon.getAmount() + "");

        Logger.info("Try to unlock coupon: [%s, %s]", ApiUrls.COUPON_UNLOCK, params.toString());
        httpClient.post(ApiUrls.COUPON_UNLOCK, RequestSigner.sign(params, ApiUrls.COUPON_UNLOCK), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("unlock coupon, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.debug("unlock coupon, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.debug("unlock coupon, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
            }
        });
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    /**
     * Scans couponList for the first coupon whose id equals noCouponId, and returns null when none
     * match. With the initial "-3", a match happens only if the server listed a coupon with that
     * id.
     */
    public Coupon findNoCoupon() {
        for (Coupon coupon : couponList) {
            if (coupon.getCouponId().equals(noCouponId)) {
                return coupon;
            }
        }
        return null;
    }

    /**
     * The new helper gets the same list object rather than a new list. A later query on either
     * helper therefore clears and refills the list seen by both.
     */
    public CouponHelper copy(String orderNo) {
        CouponHelper copy = new CouponHelper(orderNo);
        copy.couponList = couponList;
        copy.couponUrl = couponUrl;
        copy.noCouponId = noCouponId;
        return copy;
    }

    /**
     * 是否有优惠券
     */
    public boolean hasCoupons() {
        return couponList.size() > 0;
    }

    public ArrayList<Coupon> getCouponList() {
        return couponList;
    }

    /**
     * True exactly when couponList is non-empty, as with hasCoupons.
     */
    public boolean isCouponEnabled() {
        return hasCoupons();
    }

    /**
     * The selection is the id in noCouponId. getSelected, select, getSelectedCouponId and
     * setSelectedCouponId all read or write that same field.
     */
    public Coupon getSelected() {
        return findNoCoupon();
    }

    public void select(String couponId) {
        setNoCouponId(couponId);
    }

    public String getSelectedCouponId() {
        return noCouponId;
    }

    public void setSelectedCouponId(String couponId) {
        setNoCouponId(couponId);
    }

    public String getNoCouponId() {
        return noCouponId;
    }

    public void setNoCouponId(String noCouponId) {
        this.noCouponId = noCouponId;
    }

    @Override
    public String toString() {
        // Joins each coupon's toString with no separator between them.
        String buffer = "[";
        for (Coupon coupon : couponList)
            buffer += coupon.toString();
        buffer += "]";
        return "CouponHelper{" +
                "mCouponHelpUrl='" + couponUrl + '\'' +
                ", mCouponList=" + buffer +
                '}';
    }
}
