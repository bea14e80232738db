package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A button label sent by the server; an absent button reads as empty text.
 */
public class ButtonInfo {
    private String text = "";

    public ButtonInfo parse(JSONObject json) {
        if (json != null) {
            text = json.optString("text");
        }
        return this;
    }

    public String getText() {
        return text;
    }
}
