/*
 * Parses a JSON pre-login response into a result code, message, access code, expiry and operator
 * type, and judges whether the result can still be used. parse does not throw on bad JSON; it
 * keeps the 80104 default code instead. getErrorMessage maps that code to a not-pre-logged-in
 * message when no message was parsed.
 */
package cn.m4399.operate;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a pre-login request.
 */
class CtPreLoginResult {
    /**
     * 80104 stays the code until a response sets another, so an unparsed result never passes
     * isValid.
     */
    long result = 80104;
    String operatorType;
    private String message;
    private String accessCode;
    private long expiredTime;

    static CtPreLoginResult parse(final String stringResult) {
        CtPreLoginResult prelogin = new CtPreLoginResult();
        try {
            JSONObject response = new JSONObject(stringResult);
            prelogin.result = response.optLong("result", 80104);
            prelogin.message = response.optString("msg", "");
            // For code -10008 the server's message is replaced with a local over-limit string.
            if (prelogin.result == -10008) {
                prelogin.message = ResourceUtils.getString("m4399_login_error_over_limit");
            }
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                prelogin.accessCode = data.optString("accessCode");
                prelogin.expiredTime = data.optLong("expiredTime");
                prelogin.operatorType = data.optString("operatorType");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return prelogin;
    }

    boolean isValid() {
        // expiredTime is compared with the current epoch milliseconds, so a missing expiry
        // (optLong gives 0) makes even a code-0 result invalid.
        return result == 0 && System.currentTimeMillis() < expiredTime;
    }

    /**
     * Use this method to normalize the message of this prelogin error.
     *
     * @return an error message.
     */
    String getErrorMessage() {
        if (!TextUtils.isEmpty(message)) {
            return message;
        } else if (result == 80104) {
            return ResourceUtils.getString("ct_account_error_not_pre_login");
        } else {
            return "Unknown error";
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "CtPreLoginStatus{" +
                "code=" + result +
                ", message='" + message + '\'' +
                ", accessCode='" + accessCode + '\'' +
                ", expiredTime=" + expiredTime +
                '}';
    }
}
