package cn.m4399.operate.control.onekey.api;

import android.view.View;

import cn.m4399.operate.LogUtil;
import cn.m4399.operate.ResourceUtils;

/**
 * Maintains the resource ids used for building UI.
 * <p>
 * The following layout resources are used in the SDK and will be overridden by what are
 * offered here:
 * <p>
 * <ul> <li>{@link #loginActivityLayout(int)} matching the login page,</li> <li>{@link
 * #privacyConfirmDialogLayout(int)} matching how to confirm the privacy, and</li> <li>{@link
 * #privacyContentActivityLayout(int)} matching how to present the privacy</li> </ul>
 */
public class LoginUiModel {

    private int appLogo;
    private int appNameRes;
    private String appNameText;
    private int loginActivityLayout;
    private int startEnterAnimation;
    private int startExitAnimation;
    private int finishEnterAnimation;
    private int finishExitAnimation;
    private int privacyConfirmDialogLayout;
    private int privacyContentActivityLayout;
    private ExtendViewHolder[] extendViewHolders;

    public LoginUiModel() {
        appNameRes = ResourceUtils.getStringId("ct_account_default_app_name");
        loginActivityLayout = ResourceUtils.getLayoutId("ct_account_auth_activity");
        privacyConfirmDialogLayout = ResourceUtils.getLayoutId("ct_account_privacy_dialog");
        privacyContentActivityLayout =
                ResourceUtils.getLayoutId("ct_account_privacy_webview_activity");
    }

    public LoginUiModel appLogo(int res) {
        appLogo = res;
        return this;
    }

    public LoginUiModel appName(int res) {
        appNameRes = res;
        return this;
    }

    public LoginUiModel appName(String text) {
        appNameText = text;
        return this;
    }

    public LoginUiModel loginActivityLayout(int res) {
        loginActivityLayout = res;
        return this;
    }

    /**
     * @param enterAnim Starting enter animation.
     * @param exitAnim  Starting exit animation.
     */
    public LoginUiModel startActivityAnimation(int enterAnim, int exitAnim) {
        this.startEnterAnimation = enterAnim;
        this.startExitAnimation = exitAnim;
        return this;
    }

    /**
     * @param enterAnim Finishing enter animation.
     * @param exitAnim  Finishing exit animation.
     */
    public LoginUiModel finishEnterAnimation(int enterAnim, int exitAnim) {
        this.finishEnterAnimation = enterAnim;
        this.finishExitAnimation = exitAnim;
        return this;
    }

    /**
     * @param enterAnim Finishing enter animation.
     * @param exitAnim  Finishing exit animation.
     */
    public LoginUiModel finishActivityAnimation(int enterAnim, int exitAnim) {
        this.finishEnterAnimation = enterAnim;
        this.finishExitAnimation = exitAnim;
        return this;
    }

    public LoginUiModel privacyConfirmDialogLayout(int res) {
        privacyConfirmDialogLayout = res;
        return this;
    }

    public LoginUiModel privacyContentActivityLayout(int res) {
        privacyContentActivityLayout = res;
        return this;
    }

    public LoginUiModel extendView(ExtendViewHolder... holders) {
        if (holders != null && holders.length > 3) {
            LogUtil.warn("Only 3 extended view supported, ignore the excess");
        }
        extendViewHolders = holders;
        return this;
    }

    public int appNameRes() {
        return appNameRes;
    }

    public String appNameText() {
        return appNameText;
    }

    public int appLogo() {
        return appLogo;
    }

    public int loginActivityLayout() {
        return loginActivityLayout;
    }

    public int startEnterAnimation() {
        return startEnterAnimation;
    }

    public int startExitAnimation() {
        return startExitAnimation;
    }

    public int finishEnterAnimation() {
        return finishEnterAnimation;
    }

    public int finishExitAnimation() {
        return finishExitAnimation;
    }

    public int privacyConfirmDialogLayout() {
        return privacyConfirmDialogLayout;
    }

    public int privacyContentActivityLayout() {
        return privacyContentActivityLayout;
    }

    public ExtendViewHolder[] extendViewHolders() {
        return extendViewHolders;
    }

    /**
     * Holds the initiation data of the new views.
     */
    public static final class ExtendViewHolder {
        public final int view;
        public final View.OnClickListener listener;

        public ExtendViewHolder(int view, View.OnClickListener listener) {
            this.view = view;
            this.listener = listener;
        }
    }
}
