/*
 * Reads a dialog description from a JSON object into fields that the getters return. Call parse
 * first, because until then every field holds its Java default.
 */
package cn.m4399.operate;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogEntity implements Entity {
    private boolean onlyFirst;
    private String content;
    private String tips;
    private LinkEntity link;
    private DialogButton buttons[];
    private DialogButton closeButton;
    private String id;
    private boolean must;

    public void parse(JSONObject json) {
        // Both flags are true only when the value is exactly 1. A missing key reads as 0, so it
        // gives false.
        onlyFirst = json.optInt("only_first") == 1;
        must = json.optInt("must") == 1;
        // With org.json, optString returns an empty string for a missing key, so these three
        // fields are never null after parse.
        content = json.optString("content");
        tips = json.optString("tips");
        id = json.optString("id");

        JSONObject jLink;
        if ((jLink = json.optJSONObject("link")) != null) {
            link = new LinkEntity();
            link.parse(jLink);
        }

        JSONArray jButtons;
        if ((jButtons = json.optJSONArray("buttons")) != null) {
            // The array is sized from the JSON array. If "buttons" is absent, the field is left as
            // it was, which is null on a first parse.
            buttons = new DialogButton[jButtons.length()];
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new DialogButton();
                buttons[i].parse(jButtons.optJSONObject(i));
            }
        }

        JSONObject close;
        // A close button is built only when "close_button" is an object whose "show" is true. In
        // any other case the method returns early and leaves closeButton unset.
        if (!((close = json.optJSONObject("close_button")) != null && close.optBoolean("show"))) {
            return;
        }

        closeButton = new DialogButton();
        closeButton.parse(json.optJSONObject("close_button"));
    }

    public String getContent() {
        return content;
    }

    public String getTips() {
        return tips;
    }

    public LinkEntity getLink() {
        return link;
    }

    public DialogButton[] getButtons() {
        return buttons;
    }

    public boolean isOnlyFirst() {
        return onlyFirst;
    }

    public boolean isMust() {
        return must;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "DialogEntity{" +
                "content='" + content + '\'' +
                ", tips='" + tips + '\'' +
                ", link=" + link +
                ", buttons=" + Arrays.toString(buttons) +
                ", closeButton=" + closeButton +
                ", onlyFirst=" + onlyFirst +
                ", must=" + must +
                ", id='" + id + '\'' +
                '}';
    }
}
