package cn.m4399.operate;

import android.net.Uri;
import android.util.Base64;

import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.TreeMap;

/**
 * Turns a parameter map into request params with a "sign" field, signed the way the SDK signs its
 * other requests: md5(base64(data)).substr(8,16), where data is the request path followed by the
 * values in key order.
 */
public class RequestSigner {

    public static RequestParams sign(Map<String, String> params, String url) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        StringBuilder data = new StringBuilder(String.valueOf(Uri.parse(url).getPath()));
        for (String value : sorted.values()) {
            data.append(value == null ? "" : value);
        }
        RequestParams requestParams = new RequestParams(sorted);
        requestParams.put("sign", ParseUtils.md5(Base64.encodeToString(data.toString().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP)).substring(8, 24));
        return requestParams;
    }
}
