/*
 * Reads a title, a message and up to two ButtonInfo objects out of a JSON object, with the type
 * string choosing both which message key is read and whether a cancel button is parsed.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class AntiAuthInfo {
    private ButtonInfo confirmButton;
    private ButtonInfo cancelButton;
    private String title;
    private String message;

    public String getTitle() {
        return this.title;
    }

    public AntiAuthInfo parse(JSONObject json, String type) {
        this.title = json.optString("title");
        // This exact type reads cancel_tip; any other type, null included, reads under_age_tip,
        // and a missing key yields an empty string through optString.
        if ("sdk_smrz_window_cancle".equals(type)) {
            this.message = json.optString("cancel_tip");
        } else {
            this.message = json.optString("under_age_tip");
        }
        this.confirmButton = new ButtonInfo().parse(json.optJSONObject("btn_ok"));
        // Only this type reads btn_cancel; for every other type cancelButton is not touched and
        // stays null on a fresh object.
        if ("sdk_smrz_window_ok".equals(type)) {
            this.cancelButton = new ButtonInfo().parse(json.optJSONObject("btn_cancel"));
        }
        return this;
    }

    public String getMessage() {
        return this.message;
    }

    public ButtonInfo getConfirmButton() {
        return this.confirmButton;
    }

    public ButtonInfo getCancelButton() {
        return this.cancelButton;
    }
}
