/*
 * Holds a video's name and cover image URL, read once from a JSON object.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 视频关于实体.
 */
public class VideoInfo {

    /**
     * 视频名字
     */
    private String name;

    /**
     * 视频封面
     */
    private String pictureUrl;

    /**
     * Missing keys give empty strings, because optString falls back to "".
     */
    public VideoInfo(JSONObject data) {
        name = data.optString("name");
        pictureUrl = data.optString("picture_url");
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getImageUrl() {
        return getPictureUrl();
    }

    /**
     * The item's name is the title of the page that opens it.
     */
    public String getTitle() {
        return getName();
    }
}
