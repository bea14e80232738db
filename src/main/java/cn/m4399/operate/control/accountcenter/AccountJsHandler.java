/*
 * Receives a login response string from page JavaScript. When the JSON has both an error key and
 * an error_description key, in any letter case, the description goes to the listener, first as a
 * web error and then as a login failure. Any other input, including invalid JSON, is ignored.
 * setListener must be called before the page can report an error.
 */
package cn.m4399.operate.control.accountcenter;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JavaScript 交互：WebView
 */
public class AccountJsHandler {

    private AccountJsListener listener;

    public void setListener(AccountJsListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    @SuppressLint("DefaultLocale")
    public void checkResponse(String loginResponse) {

        if (null != loginResponse) {
            String originalResponse = loginResponse;
            // Lowercasing lets has() match the keys whatever their case. The original string is
            // kept so the description text keeps its own case.
            loginResponse = loginResponse.toLowerCase();
            JSONObject jsonLoginResponse = null;
            try {
                // Invalid JSON leaves the object null, so the error branch below is skipped
                // without a callback.
                jsonLoginResponse = new JSONObject(loginResponse);
            } catch (JSONException e) {
                jsonLoginResponse = null;
            }

            if (null != jsonLoginResponse && jsonLoginResponse.has("error")
                    && jsonLoginResponse.has("error_description")) {
                try {
                    String errDesc = getIgnoreCase(
                            new JSONObject(originalResponse), "error_description");
                    listener.onWebError(errDesc);
                    listener.onLoginFailed(errDesc);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }

            return;
        }

    }

    /**
     * Returns the value of the first key equal to name, ignoring case. Example: for
     * {"Error_Description":"Bad"} and "error_description" it returns "Bad". With no match,
     * getString(name) throws JSONException.
     */
    private static String getIgnoreCase(JSONObject json, String name) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equalsIgnoreCase(name)) {
                return json.getString(key);
            }
        }
        return json.getString(name);
    }


}
