package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.control.anti.PopupType;

/**
 * A button of an anti-addiction popup: its label, whether it shows, and the action it runs
 * ("type", see {@link PopupType}); a "new_popups" action names the next popup in "popup_key".
 */
public class DialogButton extends ButtonInfo {
    private String type = "";
    private String popupKey = "";
    private boolean visible;

    @Override
    public DialogButton parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            type = json.optString("type");
            popupKey = json.optString("popup_key");
            visible = json.optBoolean("show");
        }
        return this;
    }

    public String getLabel() {
        return getText();
    }

    public PopupType getType() {
        return PopupType.fromValue(type);
    }

    public String getPopupKey() {
        return popupKey;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "DialogButton{text='" + getText() + "', type='" + type + "', popupKey='" + popupKey + "'}";
    }
}
