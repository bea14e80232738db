/*
 * Holds the id, title and content of one announcement, parsed from the server's result object.
 */
package cn.m4399.operate.control.initilize;

import org.json.JSONObject;

public class AnnouncementInfo {
    private int noticeId;
    private String title;
    private String content;

    /**
     * Missing keys give 0 for the id and empty strings for the text fields; returns this for
     * chaining.
     */
    public AnnouncementInfo parseFrom(JSONObject jo) {
        noticeId = jo.optInt("id");
        title = jo.optString("title");
        content = jo.optString("content");

        return this;
    }

    /**
     * Boxes the primitive id, so the result is never null.
     */
    public Integer getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
