package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A link of the anti-addiction popups: its text and web address, the paragraph and page title
 * that go with it, and the game-hub post it may point to instead.
 */
public class LinkEntity {
    private String text = "";
    private String url = "";
    private String content = "";
    private String label = "";
    private int postId;
    private int forumId;

    public LinkEntity parse(JSONObject json) {
        if (json != null) {
            text = json.optString("text");
            url = json.optString("url");
            content = json.optString("content");
            label = json.optString("label");
            postId = json.optInt("post_id");
            forumId = json.optInt("forum_id");
        }
        return this;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public int getPostId() {
        return postId;
    }

    public int getForumId() {
        return forumId;
    }

    @Override
    public String toString() {
        return "Link{text='" + text + "', url='" + url + "', postId=" + postId + "}";
    }
}
