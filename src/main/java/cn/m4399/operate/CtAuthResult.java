package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Telecom SDK's answer from its login page: {result, msg, data{accessCode, authCode}}; result
 * 0 is a login, 80200 a cancel.
 */
class CtAuthResult {
    private long code = ResultCode.ERROR_ABNORMAL_RESPONSE;
    private String message = "";
    String accessCode;
    String authCode;

    static CtAuthResult parse(String data) {
        CtAuthResult result = new CtAuthResult();
        try {
            JSONObject json = new JSONObject(data);
            result.code = json.optLong("result", ResultCode.ERROR_ABNORMAL_RESPONSE);
            result.message = json.optString("msg");
            JSONObject body = json.optJSONObject("data");
            if (body != null) {
                result.accessCode = body.optString("accessCode");
                result.authCode = body.optString("authCode");
            }
        } catch (JSONException e) {
            result.message = e.getMessage();
        }
        return result;
    }

    boolean isSuccess() {
        return code == ResultCode.SUCCESS;
    }

    long getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }
}
