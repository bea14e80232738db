package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A reply of the one-key login's server that reads itself from the reply's JSON.
 */
public interface ResponseParser {
    boolean isSuccess(int status, JSONObject json);

    void parseResponse(JSONObject json);
}
