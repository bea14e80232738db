package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A tip popup of the anti-addiction chain: title, the text about what is lost, the tip (HTML)
 * and two buttons, each with the action it runs.
 */
public class AntiTipInfo {
    private String title = "";
    private String destroyText = "";
    private String tip = "";
    private DialogButton[] buttons = new DialogButton[0];

    public void parse(JSONObject json) {
        title = json.optString("title");
        destroyText = json.optString("destroy_text");
        tip = json.optString("tip");
        JSONArray jButtons = json.optJSONArray("buttons");
        if (jButtons != null) {
            buttons = new DialogButton[jButtons.length()];
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new DialogButton().parse(jButtons.optJSONObject(i));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDestroyText() {
        return destroyText;
    }

    public String getTip() {
        return tip;
    }

    public DialogButton[] getButtons() {
        return buttons;
    }

    public DialogButton[] getActions() {
        return buttons;
    }
}
