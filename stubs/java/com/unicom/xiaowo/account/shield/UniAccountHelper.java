/*
 * Stand-in for China Unicom's one-key login SDK (com.unicom.xiaowo.account.shield), a vendor
 * library that can't be had. The real SDK asks the carrier's gateway, over mobile data, for the
 * SIM's phone number. This one reads the number and carrier the device reports: a Unicom SIM with
 * a number gets it masked with an access code, and that code is traded for an access token.
 * Answers are {resultCode, resultMsg, resultData{...}}, resultCode 0 on success.
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class UniAccountHelper {
    private static UniAccountHelper instance;

    private String appId;
    private String accessCode;
    private String mobile;

    public static synchronized UniAccountHelper getInstance() {
        if (instance == null) {
            instance = new UniAccountHelper();
        }
        return instance;
    }

    public void init(Context context, String appId, String appSecret) {
        this.appId = appId;
    }

    public void setTimeout(int connectTimeout, int readTimeout, int totalTimeout) {
    }

    public void getLoginPhone(Context context, ResultListener listener) {
        if (appId == null || appId.length() == 0) {
            listener.onResult(answer(80103, "SDK not inited", null));
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        String number;
        try {
            number = tm.getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        if (!("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator))
                || number == null || number.length() < 11) {
            listener.onResult(answer(80007, "not a Unicom SIM with a number", null));
            return;
        }
        mobile = number.substring(number.length() - 11);
        accessCode = UUID.randomUUID().toString();
        JSONObject data = new JSONObject();
        try {
            data.put("accessCode", accessCode)
                    .put("mobile", mobile.substring(0, 3) + "****" + mobile.substring(7))
                    .put("traceId", UUID.randomUUID().toString())
                    .put("operatorType", "CU");
        } catch (JSONException ignored) {
        }
        listener.onResult(answer(0, "success", data));
    }

    public void getLoginToken(Context context, String code, ResultListener listener) {
        if (accessCode == null || !accessCode.equals(code)) {
            listener.onResult(answer(80104, "no valid pre-login", null));
            return;
        }
        accessCode = null;
        JSONObject data = new JSONObject();
        try {
            data.put("access_token", "CU" + appId + ":" + mobile)
                    .put("traceId", UUID.randomUUID().toString())
                    .put("expires_in", 600);
        } catch (JSONException ignored) {
        }
        listener.onResult(answer(0, "success", data));
    }

    private static String answer(int code, String msg, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", code).put("resultMsg", msg);
            if (data != null) {
                json.put("resultData", data);
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
