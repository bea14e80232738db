/*
 * Builds the two configuration objects that the account SDK's one-key login screens take, both
 * from a LoginUiModel. buildPageConfig turns the model's layouts, the resource view IDs, up to
 * three extra views and the activity transitions into an AuthPageConfig. buildViewConfig inflates
 * the model's login and dialog layouts off-screen only to read sizes, colours and text sizes. It
 * then sets the logo, the privacy prompt and the dialog text, with their link ranges, on an
 * AuthViewConfig. Privacy names and URLs come from a Carrier that is fetched once and then cached.
 */
package cn.m4399.operate;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.m4399.operate.control.onekey.api.LoginUiModel;

class AuthConfigFactory {
    /**
     * Filled lazily by getStrings from Carrier.current() and then reused, so a change of carrier
     * after first use is not seen by this factory instance.
     */
    private Carrier textProvider;
    /**
     * Used only to inflate layouts for reading view properties; the inflated views get a null
     * parent and are never shown.
     */
    private final LayoutInflater inflater;

    AuthConfigFactory(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Each ID list is positional, in the order the builder's setter declares, so swapping two
     * names would bind the SDK to the wrong views.
     */
    AuthPageConfig buildPageConfig(LoginUiModel model) {
        AuthPageConfig.Builder builder = new AuthPageConfig.Builder()
                .setAuthActivityLayoutId(model.loginActivityLayout())
                .setAuthActivityViewIds(
                        ResourceUtils.getId("ct_account_nav_return"),
                        ResourceUtils.getId("ct_account_insensitive_phone"),
                        ResourceUtils.getId("ct_account_brand_view"),
                        ResourceUtils.getId("ct_account_login_btn"),
                        ResourceUtils.getId("ct_account_login_loading"),
                        ResourceUtils.getId("ct_account_login_text"),
                        ResourceUtils.getId("ct_account_other_login_way"),
                        ResourceUtils.getId("ct_auth_privacy_checkbox"),
                        ResourceUtils.getId("ct_auth_privacy_text"))
                .setPrivacyDialogLayoutId(model.privacyConfirmDialogLayout())
                .setPrivacyDialogViewIds(
                        ResourceUtils.getId("ct_account_dialog_privacy"),
                        ResourceUtils.getId("ct_account_dialog_cancel"),
                        ResourceUtils.getId("ct_account_dialog_confirm"))
                .setWebviewActivityLayoutId(model.privacyContentActivityLayout())
                .setWebviewActivityViewIds(
                        ResourceUtils.getId("ct_account_webview_return"),
                        ResourceUtils.getId("ct_account_progressbar_gradient"),
                        ResourceUtils.getId("ct_account_webview"));

        setupExtendViews(builder, model);

        builder
                .setStartActivityTransition(model.startEnterAnimation(), model.startExitAnimation())
                .setFinishActivityTransition(model.finishEnterAnimation(), model.finishExitAnimation());

        return builder.build();
    }

    /**
     * A null array sets nothing, null entries are skipped and holders past index 2 are ignored;
     * for example, a two-element array fills extend views 1 and 2 and leaves view 3 unset.
     */
    private void setupExtendViews(AuthPageConfig.Builder builder, LoginUiModel model) {
        LoginUiModel.ExtendViewHolder[] holders = model.extendViewHolders();
        if (holders == null) return;

        LoginUiModel.ExtendViewHolder holder;
        if ((holder = getExtendHolder(holders, 0)) != null) {
            builder.setExtendView1(holder.view, holder.listener);
        }
        if ((holder = getExtendHolder(holders, 1)) != null) {
            builder.setExtendView2(holder.view, holder.listener);
        }
        if ((holder = getExtendHolder(holders, 2)) != null) {
            builder.setExtendView3(holder.view, holder.listener);
        }
    }

    private LoginUiModel.ExtendViewHolder getExtendHolder(
            LoginUiModel.ExtendViewHolder[] holders, int i) {
        // Same test as i < holders.length, so a short array yields null instead of throwing.
        return holders.length >= (i + 1) ? holders[i] : null;
    }

    public AuthViewConfig buildViewConfig(LoginUiModel model) {
        // The layout is inflated again here, separate from the SDK's own screen, only to read the
        // logo size, link colour and text sizes that it declares.
        ViewGroup layout = (ViewGroup) inflater.inflate(model.loginActivityLayout(), null);
        AuthViewConfig.Builder builder = new AuthViewConfig.Builder();

        setupLogo(builder, model, layout);
        setupPrivacyText(builder, model, layout);
        setupDialog(builder, model);

        return builder
                .build();
    }

    private void setupLogo(AuthViewConfig.Builder builder, LoginUiModel model, ViewGroup layout) {
        // The logo size always comes from the layout's own layout params, whichever image is used.
        ImageView logo = layout.findViewById(ResourceUtils.getId("ct_account_app_logo"));
        ViewGroup.LayoutParams p = logo.getLayoutParams();
        // Logo set by developer
        if (model.appLogo() != 0) {
            builder.setLogoView(ResourceUtils.getId("ct_account_app_logo"),
                    model.appLogo(), p.width, p.height, false, 0);
        } else if (logo.getDrawable() == null) {
            builder.setLogoView(ResourceUtils.getId("ct_account_app_logo"),
                    getStrings().logoRes(), p.width, p.height, false, 0);
        }
    }

    /**
     * Nests the privacy name in the link-span format and then nests that clause in the prompt
     * format, so the link covers only the clause inside the full sentence.
     */
    private void setupPrivacyText(
            AuthViewConfig.Builder builder, LoginUiModel model, ViewGroup layout) {
        String privacyTextClause = AppContextHolder.getString(
                ResourceUtils.getStringId("ct_account_fmt_link_privacy_span"),
                AppContextHolder.getString(getStrings().getPrivacyNameRes()));
        String privacyText = AppContextHolder.getString(
                ResourceUtils.getStringId("al_formatter_privacy_prompt"), privacyTextClause);

        TextView privacyTv = layout.findViewById(ResourceUtils.getId("ct_auth_privacy_text"));
        // The value read from the text view by getLinkColor is passed as the last argument of the
        // link call.
        int gravity = TextLayoutUtils.getLinkColor(privacyTv);
        // The link range starts at the fixed offset 5 and spans the clause length, so it lines up
        // only when the prompt format puts the clause at that index; for example, a 6-character
        // clause gives the range 5 to 11.
        int privacy = 5;
        int privacyLen = privacyTextClause.length();

        builder.setPrivacyTextView(ResourceUtils.getId("ct_auth_privacy_text"),
                privacyText, privacyTv.getCurrentTextColor(), toDp(privacyTv))
                .setCtAccountPrivacyProtocolLink(privacy, privacy + privacyLen, gravity);
    }

    /**
     * Builds the dialog text from two clauses, the carrier privacy clause and the 4399 agreement
     * name, and sets a separate link for each at the position where it appears.
     */
    private void setupDialog(AuthViewConfig.Builder builder, LoginUiModel model) {
        String privacyTextClause = AppContextHolder.getString(
                ResourceUtils.getStringId("ct_account_fmt_link_privacy_span"),
                AppContextHolder.getString(getStrings().getPrivacyNameRes()));
        String account4399ProtocolName = ResourceUtils.getString("m4399_ope_quick_auth_agreement");
        String dialogPrivacyText = AppContextHolder.getString(
                ResourceUtils.getStringId("al_two_formatter_privacy_prompt"),
                privacyTextClause, account4399ProtocolName);

        ViewGroup dialogView = (ViewGroup) inflater
                .inflate(model.privacyConfirmDialogLayout(), null);
        TextView dialogPrivacyTv = dialogView
                .findViewById(ResourceUtils.getId("ct_account_dialog_privacy"));
        int dialogPrivacyLinkColor = TextLayoutUtils.getLinkColor(dialogPrivacyTv);

        TextView dialogConfirmTv = dialogView
                .findViewById(ResourceUtils.getId("ct_account_dialog_confirm"));
        // The range is found by searching the formatted text, not by a fixed offset; if the clause
        // were absent, indexOf would give -1 and the range would run from -1 to length - 1.
        int startPrivacy = dialogPrivacyText.indexOf(privacyTextClause);
        int endPrivacy = startPrivacy + privacyTextClause.length();

        builder.setDialogView(ResourceUtils.getId("ct_account_dialog_layout"),
                ResourceUtils.getDrawableId("ct_account_dialog_conner_bg"),
                dialogPrivacyLinkColor, toDp(dialogConfirmTv))
                .setDialogPrivacyText(
                        ResourceUtils.getId("ct_account_dialog_privacy"),
                        dialogPrivacyText, dialogPrivacyTv.getCurrentTextColor(),
                        toDp(dialogPrivacyTv))
                .setDialogCtAccountPrivacyProtocolLink(startPrivacy, endPrivacy, dialogPrivacyLinkColor)
                .setDialogCustomPrivacyProtocolLink(startPrivacy, endPrivacy, dialogPrivacyLinkColor,
                        AppContextHolder.getString(getStrings().getPrivacyUrlRes()), privacyTextClause);

        // A second custom link for the agreement name, found the same way, pointing at the URL
        // string from m4399_login_privacy_protocol_4399.
        int start4399 = dialogPrivacyText.indexOf(account4399ProtocolName);
        int end4399 = start4399 + account4399ProtocolName.length();
        builder.setDialogCustomPrivacyProtocolLink(
                start4399, end4399, dialogPrivacyLinkColor,
                ResourceUtils.getString("m4399_login_privacy_protocol_4399"),
                account4399ProtocolName);
    }

    /**
     * Converts the pixel text size to scaled units, rounded to the nearest integer by adding 0.5
     * before truncating; for example, 44 px at scaledDensity 3.0 gives 14.67 + 0.5, which becomes
     * 15.
     */
    private int toDp(TextView textView) {
        float scale = AppContextHolder.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (textView.getTextSize() / scale + 0.5f);
    }

    private Carrier getStrings() {
        if (textProvider == null) textProvider = Carrier.current();
        return textProvider;
    }
}
