package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A video of the user center's index page: its name, cover and the page that plays it.
 */
public class VideoEntry extends VideoInfo {
    private String url;

    private VideoEntry(JSONObject json) {
        super(json);
        url = json.optString("url");
    }

    /**
     * At most max videos, in the order the server sent them.
     */
    public static List<VideoEntry> parseVideos(JSONArray json, int max) {
        List<VideoEntry> videos = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < max && i < json.length(); i++) {
                JSONObject item = json.optJSONObject(i);
                if (item != null) {
                    videos.add(new VideoEntry(item));
                }
            }
        }
        return videos;
    }

    public String getUrl() {
        return url;
    }
}
