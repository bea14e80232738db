package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One entry of the game's assist list in the config (a banner with a title, a picture and the
 * page it opens).
 */
public class AssistEntry {
    private final String title;
    private final String picture;
    private final String url;

    private AssistEntry(String title, String picture, String url) {
        this.title = title;
        this.picture = picture;
        this.url = url;
    }

    /**
     * Returns null for an entry without a page to open.
     */
    public static AssistEntry parse(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("url"))) {
            return null;
        }
        return new AssistEntry(json.optString("title"), json.optString("pic"), json.optString("url"));
    }

    @Override
    public String toString() {
        return "AssistEntry{title='" + title + "', picture='" + picture + "', url='" + url + "'}";
    }
}
