/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.sdk), a vendor library
 * that can't be had: the login page's layout, its views' ids, the extra views and transitions.
 */
package cn.com.chinatelecom.account.sdk;

import android.view.View;

public class AuthPageConfig {
    int layoutId;
    int returnId;
    int phoneId;
    int brandId;
    int loginId;
    int otherLoginId;
    int checkboxId;
    int[] extendIds = new int[3];
    View.OnClickListener[] extendListeners = new View.OnClickListener[3];

    public static class Builder {
        private final AuthPageConfig config = new AuthPageConfig();

        public Builder setAuthActivityLayoutId(int layoutId) {
            config.layoutId = layoutId;
            return this;
        }

        public Builder setAuthActivityViewIds(int returnId, int phoneId, int brandId, int loginId, int loadingId,
                                              int loginTextId, int otherLoginId, int checkboxId, int privacyTextId) {
            config.returnId = returnId;
            config.phoneId = phoneId;
            config.brandId = brandId;
            config.loginId = loginId;
            config.otherLoginId = otherLoginId;
            config.checkboxId = checkboxId;
            return this;
        }

        public Builder setPrivacyDialogLayoutId(int layoutId) {
            return this;
        }

        public Builder setPrivacyDialogViewIds(int privacyId, int cancelId, int confirmId) {
            return this;
        }

        public Builder setWebviewActivityLayoutId(int layoutId) {
            return this;
        }

        public Builder setWebviewActivityViewIds(int returnId, int progressId, int webviewId) {
            return this;
        }

        public Builder setExtendView1(int viewId, View.OnClickListener listener) {
            return extend(0, viewId, listener);
        }

        public Builder setExtendView2(int viewId, View.OnClickListener listener) {
            return extend(1, viewId, listener);
        }

        public Builder setExtendView3(int viewId, View.OnClickListener listener) {
            return extend(2, viewId, listener);
        }

        private Builder extend(int i, int viewId, View.OnClickListener listener) {
            config.extendIds[i] = viewId;
            config.extendListeners[i] = listener;
            return this;
        }

        public Builder setStartActivityTransition(int enterAnim, int exitAnim) {
            return this;
        }

        public Builder setFinishActivityTransition(int enterAnim, int exitAnim) {
            return this;
        }

        public AuthPageConfig build() {
            return config;
        }
    }
}
