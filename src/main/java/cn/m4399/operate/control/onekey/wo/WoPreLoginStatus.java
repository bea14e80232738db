/*
 * Parses the carrier SDK's getLoginPhone JSON into the fields WoPreLoginManager caches: code,
 * message, access code, masked mobile, operator type and trace id. It also stamps the moment after
 * which the result can no longer be reused.
 */
package cn.m4399.operate.control.onekey.wo;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class WoPreLoginStatus {
    /**
     * 80104 survives only when the input is not valid JSON; otherwise optLong sets it, to 0 when
     * the key is absent.
     */
    long resultCode = 80104;
    String resultMsg;
    String accessCode;
    String mobile;
    private String traceId;
    String operatorType;
    private long expiresAt;

    private WoPreLoginStatus() {
    }

    static WoPreLoginStatus parse(String data) {
        WoPreLoginStatus result = new WoPreLoginStatus();
        try {
            JSONObject object = new JSONObject(data);
            result.resultCode = object.optLong("resultCode");
            result.resultMsg = object.optString("resultMsg");

            object = object.optJSONObject("resultData");
            if (object != null) {
                result.accessCode = object.optString("accessCode");
                result.mobile = object.optString("mobile");
                result.traceId = object.optString("traceId");
                result.operatorType = object.optString("operatorType");
            }

            // The cached pre-login result is treated as valid for five minutes.
            result.expiresAt = System.currentTimeMillis() + (5 * 60 * 1000);

        } catch (JSONException e) {
            // Reached only when parsing fails, so expiresAt stays 0 and isValid is false whatever
            // the code.
            e.printStackTrace();
            result.resultMsg = e.getMessage();
        }
        return result;
    }

    /**
     * Needs both a zero code and an unexpired stamp; for a reply parsed at time t, a call at t +
     * 299999 ms is valid and one at t + 300000 ms is not.
     */
    boolean isValid() {
        return resultCode == 0x0 && System.currentTimeMillis() < expiresAt;
    }

    @NonNull
    @Override
    public String toString() {
        // Unlike WoLoginResult, this prints the access code and mobile unmasked.
        return "WoPreLoginStatus{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", accessCode='" + accessCode + '\'' +
                ", mobile='" + mobile + '\'' +
                ", traceId='" + traceId + '\'' +
                ", operatorType='" + operatorType + '\'' +
                '}';
    }
}
