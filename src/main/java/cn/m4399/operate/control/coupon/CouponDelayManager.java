/*
 * Counts down per-coupon unlock delays for the current user. requestDelays loads the coupon list
 * from the server, then restart rebuilds the delay map from it, overlays the remaining seconds
 * saved earlier and starts a one-second tick on the main looper. Each tick taken while the app is
 * in the foreground decrements every delay, persists the map and shows a banner the first time
 * a delay reaches zero. Ticks stop once no delay is above zero or cancel is called.
 */
package cn.m4399.operate.control.coupon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ApiResultCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.RequestSigner;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ValidationUtils;
import cn.m4399.operate.ui.widget.HintBannerView;
import cn.m4399.recharge.model.Coupon;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDelayManager implements CouponManager {

    /**
     * Every countdown message uses this what-code, which lets cancel remove any pending tick with
     * one call.
     */
    private static final int TICK = 1106;
    /**
     * Maps "uid-couponId" to remaining seconds as Integer. rebuildDelays replaces the object, so a
     * reference taken earlier from getDelays can go stale.
     */
    private JSONObject delays;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // To ensure there is always one tick is scheduled till all the
            // coupons is unlocked.
            if (ValidationUtils.isAppInBackground()) {
                scheduleTick();
            } else {
                if (msg.what == TICK){
                    decrementDelays();
                    // The map is saved after every decrement, so a later syncDelays resumes from
                    // the last counted second.
                    saveDelays();
                    Logger.debug("current remain delays:" + delays.toString());
                    // Notify if any coupon is unlocked.
                    if (hasNewlyExpired()) {
                        HintBannerView.show();
                    }
                    scheduleTick(); // next tick, cycle
                }
            }
            super.handleMessage(msg);
        }
    };

    private ArrayList<Coupon> coupons;
    /**
     * Keys already announced by the banner, so each coupon that reaches zero shows the banner once
     * until requestDelays clears this list.
     */
    private ArrayList<String> notifiedCoupons;

    public CouponDelayManager() {
        coupons = new ArrayList<Coupon>();
        delays = new JSONObject();
        notifiedCoupons = new ArrayList<String>();
    }

    /**
     * Resets every delay to the coupon's own value; syncDelays then overlays the stored seconds.
     * Coupons with the same id share one key, and the last one wins.
     */
    private void rebuildDelays() {
        delays = new JSONObject();
        for (Coupon coupon : coupons) {
            try {
                delays.put(getUserKey() + "-" + coupon.getSerial(),
                        coupon.getDelay());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendTick() {
        // Unlike scheduleTick, this posts without delay, so restart counts its first second
        // immediately.
        Message msg = handler.obtainMessage(TICK);
        handler.sendMessage(msg);
    }

    private void scheduleTick() {
        // For example, {"7-1":0,"7-2":3} gives a maximum of 3, so the next tick comes in 1000 ms.
        // When every value is 0, or the map is empty, pending ticks are removed and the cycle
        // ends.
        if (getMaxDelay() > 0) {
            Message msg = handler.obtainMessage(TICK);
            handler.sendMessageDelayed(msg, 1000);
        }else { // No one need to count down
            cancel();
        }
    }

    private void decrementDelays() {
        try {
            // Let every delay sub 1
            for (Iterator iter = delays.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                // The cast assumes every value is an Integer. Values stop at 0 and never go
                // negative.
                int seconds = (Integer) delays.get(key);
                if (seconds > 0)
                    delays.put(key, seconds - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveDelays() {
        String key = getUserKey() + "-DELAY-COUPON";
        // An empty map removes the stored entry instead of saving "{}".
        if (delays.length() == 0) {
            getSdkContext().removePref(key);
        } else {
            getSdkContext().putPref(key, delays.toString());
        }
    }

    private boolean hasNewlyExpired() {
        boolean newlyExpired = false;
        try {
            for (Iterator iter = delays.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                int seconds = (Integer) delays.get(key);
                // For example, {"7-1":0} with "7-1" not yet in notifiedCoupons returns true once;
                // the next tick finds it recorded and returns false.
                if (seconds == 0 && !notifiedCoupons.contains(key)) {
                    newlyExpired = true;
                    notifiedCoupons.add(key);
                }
            }
            return newlyExpired;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newlyExpired;
    }

    /**
     * An empty map gives 0, which both scheduleTick and restart treat as nothing to count.
     */
    private int getMaxDelay() {
        int max = 0;
        try {
            for (Iterator iter = delays.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                int seconds = (Integer) delays.get(key);
                max = seconds > max ? seconds : max;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return max;
    }

    /**
     * Uses the same key as saveDelays. A missing, empty or unparsable value yields an empty
     * object.
     */
    public JSONObject loadDelays() {
        String key = getUserKey() + "-DELAY-COUPON";
        String json = getSdkContext().getPref(key, "");

        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    public ArrayList<String> loadDelayCouponIds() {
        String key = getUserKey() + "-DELAY-COUPON";
        String json = getSdkContext().getPref(key, "");
        ArrayList<String> couponIds = new ArrayList<String>();

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                // Extract coupon IDs from the key
                for (Iterator iter = obj.keys(); iter.hasNext(); ) {
                    // For example, with uid "7" the key "7-15" becomes "15". A parse failure
                    // returns an empty list, dropping any ids already gathered.
                    couponIds.add(((String) iter.next()).replace(getUserKey()
                            + "-", ""));
                }
            } catch (JSONException ignored) {
                return new ArrayList<String>();
            }
        }

        return couponIds;
    }

    public boolean hasCoupons() {
        return getCoupons().size() > 0;
    }


    public void restart() {
        // Cancelling first keeps restart from leaving two tick chains running at once.
        cancel(); // cancel the old tick.
        syncDelays();

        if (getMaxDelay() > 0) {
            sendTick();
        } else {
            Logger.info("you do not need to count down");
        }
    }

    public void cancel() {
        handler.removeMessages(TICK);
    }

    /**
     * Only coupons in the current list keep an entry, so stored seconds for coupons the server no
     * longer returns are dropped.
     */
    public void syncDelays() {
        // Reload your delayed coupons.
        rebuildDelays();
        JSONObject removableDelays = loadDelays();

        try {
            // Take over the remaining delays stored for this user
            for (Iterator iter = delays.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                // isNull is true for an absent key, so a coupon with no stored value keeps its
                // fresh delay.
                if (!removableDelays.isNull(key)) {
                    delays.put(key, removableDelays.get(key));
                }
            }

            for (Coupon coupon : coupons) {
                String key = getUserKey() + "-" + coupon.getSerial();
                // format the limited time of the coupon
                Object seconds = delays.get(key);
                if (seconds != null) {
                    // Each coupon receives its remaining seconds for display formatting.
                    coupon.formatLimitTime((Integer) seconds);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getMinDelay() {
        // Starts at 86400, the number of seconds in a day. An empty map therefore returns 86400,
        // and any delay longer than that is reported as 86400.
        int min = 24 * 60 * 60;
        try {
            for (Iterator iter = delays.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                int seconds = (Integer) delays.get(key);
                min = seconds < min ? seconds : min;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return min;
    }

    /**
     * This user id prefixes every delay key and the storage key, so each user has separate delays.
     */
    public String getUserKey() {
        return getSdkContext().getUserInfo().getUid();
    }

    private SdkContext getSdkContext() {
        return SdkContext.getInstance();
    }

    /**
     * The parameters are signed with RequestSigner before posting. The callback receives
     * ApiResult(0, true, message) only for code 200 with a non-empty result array; every other
     * outcome gives an ApiResult with code 2 and false.
     */
    public void requestDelays(final ApiResultCallback callback) {
        AsyncHttpClient asyncHttpClient = new OperateHttpClient();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        Logger.debugFormat("Try to delay coupon: [%s, %s]",
                ApiUrls.couponDelayUrl, params.toString());

        asyncHttpClient.post(ApiUrls.couponDelayUrl, RequestSigner.sign(params, ApiUrls.couponDelayUrl), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The coupon list and notified keys are cleared for any success callback, even
                // when the new result turns out empty or null.
                coupons.clear();
                notifiedCoupons.clear();
                if (response != null) {
                    JSONArray array = response.optJSONArray("result");
                    String message = response.optString("message", "");
                    if (response.optInt("code") == 200 && array != null && array.length() > 0) {

                        for (int i = 0; i < array.length(); i++) {
                            Coupon coupon = Coupon.parse(array.optJSONObject(i));
                            coupons.add(coupon);
                        }
                        // restart rebuilds the delays from the new coupons merged with the stored
                        // seconds and starts ticking before the caller is notified.
                        restart();
                        callback.onResult(new ApiResult(0, true, message));
                    } else {
                        Logger.info("you do not have any delay coupon:" + message);
                        callback.onResult(new ApiResult(2, false, message));
                    }
                } else {
                    Logger.info("request error,response is null,statusCode is" + statusCode);
                    callback.onResult(new ApiResult(2, false, ""));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Logger.error("delay coupon, onFailure: [ statusCode=" + statusCode +
                        ", errorResponse=" + errorResponse + "]");
                // Transport failures leave the coupon list and any running countdown untouched.
                callback.onResult(new ApiResult(2, false, ""));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Logger.error("delay coupon, onFailure: [ statusCode=" + statusCode +
                        ", responseString=" + responseString + "]");
                callback.onResult(new ApiResult(2, false, ""));
            }
        });
    }

    /**
     * This returns the live list that requestDelays refills, not a copy.
     */
    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    public JSONObject getDelays() {
        return delays;
    }

    public void clear() {
        cancel();
    }

    public void request(ApiResultCallback callback) {
        requestDelays(callback);
    }

    public void query(ApiResultCallback callback) {
        requestDelays(callback);
    }

    public boolean hasDelay() {
        return hasCoupons();
    }

    public int getDelaySeconds() {
        return getMinDelay();
    }

    public JSONObject getCouponStatus() {
        return getDelays();
    }

    public String getKeyPrefix() {
        return getUserKey();
    }

    public ArrayList<String> getCouponIds() {
        return loadDelayCouponIds();
    }

    public ArrayList<Coupon> getDelayCoupons() {
        return getCoupons();
    }

    public void refreshDelayCoupons() {
        restart();
    }

    public void persist() {
        saveDelays();
    }
}
