package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post of the game's circle shown on the user center's index page (recommended or question),
 * with its id, title, web page and whether the player has not opened it yet.
 */
public class CirclePost {
    private final int id;
    private final String title;
    private final String url;
    private boolean isNew;

    private CirclePost(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        url = json.optString("url");
        isNew = json.optInt("is_new") == 1;
    }

    public static List<CirclePost> parseList(JSONArray json) {
        List<CirclePost> posts = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.optJSONObject(i);
                if (item != null) {
                    posts.add(new CirclePost(item));
                }
            }
        }
        return posts;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
