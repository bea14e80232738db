package cn.m4399.operate.control.accountcenter;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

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
            loginResponse = loginResponse.toLowerCase();
            JSONObject jsonLoginResponse = null;
            try {
                jsonLoginResponse = new JSONObject(loginResponse);
            } catch (JSONException e) {
                jsonLoginResponse = null;
            }

            if (null != jsonLoginResponse && jsonLoginResponse.has("error")
                    && jsonLoginResponse.has("error_description")) {
                try {
                    listener.onWebError(jsonLoginResponse
                            .getString("error_description"));
                    String errDesc = jsonLoginResponse
                            .getString("error_description");
                    listener.onLoginFailed(errDesc);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }

            return;
        }

    }


}
