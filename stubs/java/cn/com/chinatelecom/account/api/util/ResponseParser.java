/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api.util), a vendor
 * library that can't be had: a helper of its HttpRequester, reads the service's code, message, status and redirect
 * method from the response headers (resp-code, resp-msg, status, method-flag).
 */
package cn.com.chinatelecom.account.api.util;

import android.content.Context;

import java.net.HttpURLConnection;

import cn.com.chinatelecom.account.api.http.ResponseInfo;

public class ResponseParser {
    public static ResponseInfo parse(Context context, HttpURLConnection connection, boolean isSign) {
        if (connection.getHeaderField("resp-code") == null) {
            return null;
        }
        return parseHeaders(connection);
    }

    public static ResponseInfo parseHeaders(HttpURLConnection connection) {
        ResponseInfo info = new ResponseInfo();
        info.code = toInt(connection.getHeaderField("resp-code"));
        info.message = connection.getHeaderField("resp-msg");
        info.status = toInt(connection.getHeaderField("status"));
        info.methodFlag = connection.getHeaderField("method-flag");
        return info;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
