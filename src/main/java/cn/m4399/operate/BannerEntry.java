package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A bubble banner: its content (HTML), the link it offers, and the countdown of its "final"
 * part, whose text shows the seconds left in place of %d (-1: no countdown).
 */
public class BannerEntry {
    private String id = "";
    private String content = "";
    private LinkEntity link = new LinkEntity();
    private long finalTime = -1;
    private String finalText = "";

    public void parse(JSONObject json) {
        id = json.optString("id");
        content = json.optString("content");
        link.parse(json.optJSONObject("link"));
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public LinkEntity getLink() {
        return link;
    }

    public LinkEntity getAction() {
        return link;
    }

    public long getCountdown() {
        return finalTime;
    }

    public String getText() {
        return finalText;
    }

    public void setFinalTime(long finalTime) {
        this.finalTime = finalTime;
    }

    public void setFinalText(String finalText) {
        this.finalText = finalText;
    }

    @Override
    public String toString() {
        return "BannerEntry{id='" + id + "', content='" + content + "', finalTime=" + finalTime + "}";
    }
}
