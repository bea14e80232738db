package cn.m4399.operate;

/**
 * A place to share a screenshot to, as the share dialog lists it: the string and drawable names
 * of its label and icon.
 */
public class ShareChannel {
    private final String textKey;
    private final String iconKey;

    public ShareChannel(String textKey, String iconKey) {
        this.textKey = textKey;
        this.iconKey = iconKey;
    }

    public String getTextKey() {
        return textKey;
    }

    public String getIconKey() {
        return iconKey;
    }
}
