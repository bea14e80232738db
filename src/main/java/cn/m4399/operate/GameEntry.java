/*
 * Builds a list of game entries from a JSON array. Each entry keeps the fields VideoInfo parses
 * and adds a download link and a detail URL, and getUrl returns that detail URL.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameEntry extends VideoInfo {
    private String downloadLink;
    private String detailUrl;

    private GameEntry(JSONObject json) {
        super(json);

        downloadLink = json.optString("download_link");
        detailUrl = json.optString("detail_url");
    }

    /**
     * Takes at most length items, so length 3 over 5 items gives 3 entries and length 5 over 2
     * items gives 2. A null or empty array, or a length of zero or less, gives an empty list.
     */
    public static List<GameEntry> parseList(JSONArray json, int length) {
        List<GameEntry> games = new ArrayList<>();

        if (null != json && json.length() > 0) {
            for (int i = 0; i < length && i < json.length(); i++) {
                games.add(new GameEntry(json.optJSONObject(i)));
            }
        }

        return games;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getUrl() {
        return getDetailUrl();
    }
}
