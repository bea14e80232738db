package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The server's custom pop for the float ball, sent with the server time: what it says and the
 * page it opens.
 */
public class ServerTimeInfo {
    private final String time;
    private final String title;
    private final String content;
    private final String url;

    public ServerTimeInfo(JSONObject json) {
        time = json.optString("time");
        title = json.optString("title");
        content = json.optString("content");
        url = json.optString("url");
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
