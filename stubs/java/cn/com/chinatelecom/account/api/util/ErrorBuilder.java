/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api.util), a vendor
 * library that can't be had: a helper of its HttpRequester, an error as the SDK's answer JSON {result, msg}.
 */
package cn.com.chinatelecom.account.api.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorBuilder {
    public static String build(int code, String msg) {
        try {
            return new JSONObject().put("result", code).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{\"result\":" + code + "}";
        }
    }
}
