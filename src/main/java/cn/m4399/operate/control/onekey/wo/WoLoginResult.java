/*
 * Parses the JSON string from the carrier SDK's getLoginToken into a result code, a message and
 * the resultData fields. It keeps the access token for WoLoginActivity and masks it in toString.
 */
package cn.m4399.operate.control.onekey.wo;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class WoLoginResult {
    /**
     * Stays 80104 only when the input is not valid JSON; a parsed object without resultCode yields
     * 0, because optLong defaults to 0.
     */
    long resultCode = 80104;
    private String resultMsg;
    String accessToken;
    private String traceId;
    private long expiresIn;

    private WoLoginResult() {
    }

    static WoLoginResult parse(String data) {
        WoLoginResult result = new WoLoginResult();
        try {
            JSONObject object = new JSONObject(data);
            result.resultCode = object.optLong("resultCode");
            result.resultMsg = object.optString("resultMsg");

            // A missing resultData leaves accessToken null; inside resultData, optString gives an
            // empty string for a missing key.
            object = object.optJSONObject("resultData");
            if (object != null) {
                result.accessToken = object.optString("access_token");
                result.traceId = object.optString("traceId");
                result.expiresIn = object.optLong("expires_in");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON the exception message replaces resultMsg and every other field
            // keeps its default.
            result.resultMsg = e.getMessage();
        }

        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // The token itself is masked so it does not end up in logs.
        return "WoLoginResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", accessToken='" + (accessToken != null ? "***" : null) + '\'' +
                ", traceId='" + traceId + '\'' +
                ", expiresIn=" + expiresIn +
                '}';
    }
}
