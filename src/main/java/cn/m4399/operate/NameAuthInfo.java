/*
 * Holds display text parsed from a server JSON object: title, legal text, two field labels, demo
 * tips, two input placeholders, two buttons and a link. parse fills every field in one pass and
 * returns this, and the getters only read the results.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class NameAuthInfo {

    private String title;

    private String lawContent;

    private String labelName;

    private String labelIdcard;

    private DemoTips demoTips;

    private DemoTips namePlaceholder;

    private DemoTips idcardPlaceholder;

    private ButtonInfo cancelButton;

    private ButtonInfo okButton;

    private LinkEntity autLink;


    public NameAuthInfo parse(JSONObject json) {
        // Missing text keys become empty strings, since optString is used.
        title = json.optString("title");
        lawContent = json.optString("law_content");
        labelName = json.optString("label_name");
        labelIdcard = json.optString("label_idcard");
        // DemoTips.parse accepts null, so these three fields are never null after parse.
        demoTips = new DemoTips().parse(json.optJSONObject("demo_tips"));
        namePlaceholder = new DemoTips().parse(json.optJSONObject("input_name_placeholder"));
        idcardPlaceholder = new DemoTips().parse(json.optJSONObject("input_idcard_placeholder"));
        cancelButton = new ButtonInfo().parse(json.optJSONObject("btn_cancel"));
        okButton = new ButtonInfo().parse(json.optJSONObject("btn_ok"));
        // The link object is always created but only filled when aut_link is present, so
        // getAutLink never returns null after parse.
        autLink = new LinkEntity();
        JSONObject linkJson = json.optJSONObject("aut_link");
        if (linkJson != null) {
            autLink.parse(linkJson);
        }
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getLawContent() {
        return lawContent;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLabelIdcard() {
        return labelIdcard;
    }

    public DemoTips getDemoTips() {
        return demoTips;
    }

    public DemoTips getNamePlaceholder() {
        return namePlaceholder;
    }

    public DemoTips getIdcardPlaceholder() {
        return idcardPlaceholder;
    }

    public ButtonInfo getCancelButton() {
        return cancelButton;
    }

    public ButtonInfo getOkButton() {
        return okButton;
    }

    public LinkEntity getAutLink() {
        return autLink;
    }

    /**
     * Four text values read from the add, update, demo_realname and demo_idcard keys. One type
     * serves the demo tips and both placeholders.
     */
    public static class DemoTips {

        private String add;
        private String update;
        private String demoRealname;
        private String demoIdcard;

        public DemoTips() {
        }

        public DemoTips parse(JSONObject jsonObject) {
            // A null object yields a new empty instance instead of this, leaving the receiver
            // unfilled. Its fields stay null rather than empty strings.
            if (jsonObject == null) {
                return new DemoTips();
            }
            add = jsonObject.optString("add");
            update = jsonObject.optString("update");
            demoRealname = jsonObject.optString("demo_realname");
            demoIdcard = jsonObject.optString("demo_idcard");
            return this;
        }

        public String getAdd() {
            return add;
        }

        public String getUpdate() {
            return update;
        }

        public String getDemoRealname() {
            return demoRealname;
        }

        public String getDemoIdcard() {
            return demoIdcard;
        }
    }
}
