/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.sdk), a vendor library
 * that can't be had: how the login page's logo, privacy text and dialog look. The stand-in's
 * page keeps the layout's own look, so only the logo is taken.
 */
package cn.com.chinatelecom.account.sdk;

public class AuthViewConfig {
    int logoViewId;
    int logoRes;

    public static class Builder {
        private final AuthViewConfig config = new AuthViewConfig();

        public Builder setLogoView(int viewId, int res, int width, int height, boolean hidden, int offsetY) {
            config.logoViewId = viewId;
            config.logoRes = res;
            return this;
        }

        public Builder setPrivacyTextView(int viewId, String text, int color, int sizeDp) {
            return this;
        }

        public Builder setCtAccountPrivacyProtocolLink(int start, int end, int color) {
            return this;
        }

        public Builder setDialogView(int viewId, int backgroundRes, int color, int sizeDp) {
            return this;
        }

        public Builder setDialogPrivacyText(int viewId, String text, int color, int sizeDp) {
            return this;
        }

        public Builder setDialogCtAccountPrivacyProtocolLink(int start, int end, int color) {
            return this;
        }

        public Builder setDialogCustomPrivacyProtocolLink(int start, int end, int color, String url, String name) {
            return this;
        }

        public AuthViewConfig build() {
            return config;
        }
    }
}
