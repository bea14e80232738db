package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The real-name form shown inside the anti-addiction popup: its texts, the close button and the
 * account row (the actions run by the form's two other ways out), the links, and the tips.
 */
public class AuthConfig {
    private boolean onlyFirst;
    private String name = "";
    private String title = "";
    private String nameLabel = "";
    private String identifyLabel = "";
    private String nameHint = "";
    private String identifyHint = "";
    private String tip = "";
    private String copyContent = "";
    private String copyClick = "";
    private final DialogButton close = new DialogButton();
    private final DialogButton account = new DialogButton();
    private final DialogButton commit = new DialogButton();
    private final LinkEntity link = new LinkEntity();
    private final LinkEntity foreign = new LinkEntity();
    private final LinkEntity wapTip = new LinkEntity();

    public void parse(JSONObject json) {
        onlyFirst = json.optInt("only_first") == 1;
        name = json.optString("name");
        title = json.optString("title");
        nameLabel = json.optString("name_label");
        identifyLabel = json.optString("idcard_label");
        nameHint = json.optString("name_hint");
        identifyHint = json.optString("idcard_hint");
        tip = json.optString("tip");
        copyContent = json.optString("copy_content");
        copyClick = json.optString("copy_click");
        close.parse(json.optJSONObject("close"));
        account.parse(json.optJSONObject("account"));
        commit.parse(json.optJSONObject("commit"));
        link.parse(json.optJSONObject("link"));
        foreign.parse(json.optJSONObject("foreign"));
        wapTip.parse(json.optJSONObject("wap_tip"));
    }

    public boolean isOnlyFirst() {
        return onlyFirst;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getNameLabel() {
        return nameLabel;
    }

    public String getIdentifyLabel() {
        return identifyLabel;
    }

    public String getNameHint() {
        return nameHint;
    }

    public String getIdentifyHint() {
        return identifyHint;
    }

    public String getTip() {
        return tip;
    }

    public String getCopyContent() {
        return copyContent;
    }

    public String getCopyClick() {
        return copyClick;
    }

    public DialogButton getClose() {
        return close;
    }

    public DialogButton getNegativeAction() {
        return close;
    }

    public DialogButton getAccount() {
        return account;
    }

    public DialogButton getPositiveAction() {
        return account;
    }

    public DialogButton getCommit() {
        return commit;
    }

    public LinkEntity getLink() {
        return link;
    }

    public LinkEntity getForeign() {
        return foreign;
    }

    public LinkEntity getWapTip() {
        return wapTip;
    }

    @Override
    public String toString() {
        return "AuthConfig{name='" + name + "', title='" + title + "', onlyFirst=" + onlyFirst + "}";
    }
}
