/*
 * Base for HTTP transports. create picks a subclass by platform level, and getJsonWithParams runs
 * the subclass's execute and turns a 200 response body into a JSONObject. Subclasses build
 * form-encoded request bodies from the protected params map through getBody and getContentType,
 * which share the fixed UTF-8 encoding.
 */
package cn.m4399.operate;

import android.os.Build;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpStack {

    /**
     * Read by getBody. Null or empty means no body.
     */
    protected Map<String, String> params;

    public abstract HttpResponse execute(String url, Map<String, String> headers,
            Map<String, String> postParams) throws IOException;

    public static BaseHttpStack create() {
        BaseHttpStack httpStack;
        // API level 9 and above gets the HttpURLConnection stack, and older levels get the other
        // one.
        if (Build.VERSION.SDK_INT >= 9) {
            httpStack = new HttpUrlConnectionStack();
        } else {
            httpStack = new VolleyHttpStack();
        }
        return httpStack;
    }

    public JSONObject getJson(String url) {
        return getJsonWithParams(url, null);
    }

    public JSONObject getJsonWithParams(String url, Map<String, String> postParams) {
        HttpResponse httpResponse = null;
        JSONObject jsonObject = null;

        // IO, parse and JSON failures are printed and leave the result null, so callers must check
        // for null.
        try {
            // Headers start empty, and postParams passes straight to execute.
            httpResponse = this.execute(url, new HashMap<String, String>(), postParams);
            if (httpResponse != null) {
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Only status 200 is parsed. Any other code is logged and gives null.
                if (statusCode == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    jsonObject = new JSONObject(EntityUtils.toString(httpEntity));
                } else {
                    Logger.error("Http request error with statusCode: " + statusCode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    protected String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + getEncoding();

    }

    private Map<String, String> getParams() {
        return this.params;
    }

    private String getEncoding() {
        return "UTF-8";
    }

    protected byte[] getBody() {
        // Encodes the params field, not the postParams passed to getJsonWithParams.
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParams(params, getEncoding());
        }
        return null;
    }

    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        // Each pair is URL-encoded and followed by '&', so the body keeps a trailing '&'. For
        // example, {a: "x y"} becomes "a=x+y&".
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Turns the checked encoding exception into an unchecked one.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
}
