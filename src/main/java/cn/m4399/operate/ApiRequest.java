package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Implements this class if you want to define an API request.
 *
 * @param <Type> Result type after parsed.
 */
public abstract class ApiRequest<Type> {
    protected String url;
    protected RequestParams params;

    public ApiRequest(String url, RequestParams params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public RequestParams getParams() {
        return params;
    }

    public abstract Type parseResponse(JSONObject response);

    public abstract void onComplete(boolean successful, int errorCode);

}
