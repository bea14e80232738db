/*
 * Shows the one-tap login screen for a phone number that the carrier SDK has already fetched, and
 * reports the outcome through the callback held by the active WoOneKeyService. onCreate reads the
 * masked phone and access code from the launching intent, and takes the UI model and callback from
 * the service, so the service must set both up before it starts this activity. The login button
 * asks UniAccountHelper for a token, either straight away when the privacy checkbox is ticked or
 * through the agree action of PrivacyDialog. onLoginResult then restores the button, turns the
 * parsed reply into a TaskResult and finishes. Back, the return button and the other-login button
 * each report a failed result with their own code instead.
 */
package cn.m4399.operate.control.onekey.wo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Carrier;
import cn.m4399.operate.LoginManager;
import cn.m4399.operate.LogUtil;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.TaskCallback;
import cn.m4399.operate.TaskResult;
import cn.m4399.operate.control.onekey.api.LoginUiModel;

import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

public class WoLoginActivity extends FragmentActivity {
    /**
     * Masked phone number shown on screen; a default resource string replaces it when the intent
     * carries none or an empty one.
     */
    private String desensitisedPhone;
    /**
     * Access code from pre-login, passed unchanged to getLoginToken; it stays null when the intent
     * lacks the extra.
     */
    private String accessCode;
    /**
     * Read from WoOneKeyService in readIntentData; setContentView, setupViews, openPrivacyPage and
     * finish all dereference it, so readIntentData must run first.
     */
    private LoginUiModel uiModel;
    /**
     * Same instance the service created in launchLoginActivity; when it is null, a login result is
     * shown as a toast and cancel reports are dropped.
     */
    private TaskCallback<String> loginCallback;

    /**
     * Reports code 80200 as a failed result, with a string resource id as its message; the callers
     * finish the activity themselves.
     */
    private void reportCancel() {
        if (loginCallback != null) {
            loginCallback.onResult(new TaskResult<>(80200L,
                    false,
                    ResourceUtils.getStringId("unicom_message_80200")));
        }
    }

    /**
     * Unlike reportCancel, this finishes the activity itself, but only inside the null check, so
     * with no callback the screen stays open.
     */
    private void reportOtherLogin() {
        if (loginCallback != null) {
            loginCallback.onResult(new TaskResult<>(80201L,
                    false,
                    ResourceUtils.getStringId("unicom_message_80201")));
            finish();
        }
    }

    /**
     * getStringExtra returns null for a missing key, so accessCode can stay null while the phone
     * falls back to a default label.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            desensitisedPhone = intent.getStringExtra("UnicomLoginActivity.KEY_DESENSITISED_PHONE_NO");
            accessCode = intent.getStringExtra("UnicomLoginActivity.KEY_DESENSITISED_ACCESS_CODE");
        }

        if (TextUtils.isEmpty(desensitisedPhone)) {
            desensitisedPhone = ResourceUtils.getString("ct_account_label_desensitise_phone_no_default");
        }

        // The cast requires the current login core to be a WoOneKeyService; any other provider
        // would throw ClassCastException here.
        WoOneKeyService service = (WoOneKeyService) LoginManager.getInstance().getLoginCore();
        uiModel = service.getUiModel();
        loginCallback = service.getLoginCallback();
    }

    /**
     * Every id looked up here must exist in the layout from uiModel, since bindClick and the
     * setters dereference the found view directly.
     */
    private void setupViews() {
        // Bind click listener for return button
        bindClick(ResourceUtils.getViewId("ct_account_nav_return"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportCancel();
                finish();
            }
        });
        // Bind click listener for other login way button
        bindClick(ResourceUtils.getViewId("ct_account_other_login_way"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportOtherLogin();
            }
        });

        // Set the app logo.
        ImageView logoView = findViewById(ResourceUtils.getViewId("ct_account_app_logo"));
        // A non-zero logo resource from the UI model wins; otherwise the layout's own drawable is
        // kept, and the default logo is applied only when the layout supplied none.
        if (uiModel.appLogo() != 0) {
            logoView.setImageResource(uiModel.appLogo());
        } else {
            if (logoView.getDrawable() == null) {
                logoView.setImageResource(Carrier.current().logoRes());
            }
        }

        // Set the desensitised phone
        TextView phoneView = findViewById(ResourceUtils.getViewId("ct_account_insensitive_phone"));
        phoneView.setText(desensitisedPhone);

        // Set brand
        TextView brandView = findViewById(ResourceUtils.getViewId("ct_account_brand_view"));
        brandView.setText(ResourceUtils.getString("unicom_label_service_provider"));

        // Bind click listener for login button
        bindClick(ResourceUtils.getViewId("ct_account_login_btn"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox is looked up on each click, so its state at the moment of
                        // the tap decides between starting login and showing the dialog.
                        CheckBox checkbox = findViewById(ResourceUtils.getViewId("ct_auth_privacy_checkbox"));
                        if (checkbox.isChecked()) {
                            startLogin();
                        } else {
                            showPrivacyDialog();
                        }
                    }
                }
        );

        // Privacy
        final TextView privacyPrompt = findViewById(ResourceUtils.getViewId("ct_auth_privacy_text"));
        // The prompt is formatted with the privacy name, and PrivacyLinkHelper then finds that
        // same name inside the formatted text to make it clickable.
        final PrivacyLinkHelper prompter = new PrivacyLinkHelper(privacyPrompt);
        String unicomPrivacyName = ResourceUtils.getString("unicom_link_privacy_name");
        prompter.setLinkText(
                getString(ResourceUtils.getStringId("al_formatter_privacy_prompt"), unicomPrivacyName),
                PrivacyLinkHelper.createLink(unicomPrivacyName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrivacyPage(ResourceUtils.getStringId("m4399_login_privacy_protocol_unicom"));
                    }
                }));

        // Add extend views.
        bindExtendViews(uiModel.extendViewHolders());
    }

    /**
     * Only attaches each holder's click listener; holders whose view id is not in the current
     * layout are skipped silently.
     */
    private void bindExtendViews(LoginUiModel.ExtendViewHolder... holders) {
        if (holders == null || holders.length <= 0) {
            return;
        }
        for (LoginUiModel.ExtendViewHolder holder : holders) {
            View root = findViewById(holder.view);
            if (root != null) {
                root.setOnClickListener(holder.listener);
            }
        }
    }

    /**
     * The agree action here only calls startLogin and leaves the checkbox untouched; the other two
     * actions open the matching privacy page.
     */
    private void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog(this) {
            @Override
            void onAgree() {
                startLogin();
            }

            @Override
            void onUnicomPrivacy() {
                openPrivacyPage(ResourceUtils.getStringId("m4399_login_privacy_protocol_unicom"));
            }

            @Override
            void on4399Privacy() {
                openPrivacyPage(ResourceUtils.getStringId("m4399_login_privacy_protocol_4399"));
            }
        };
        dialog.show();
    }

    /**
     * The argument is a string resource id, not a URL; WoPrivacyContentActivity resolves it with
     * getString.
     */
    private void openPrivacyPage(int privacyUrl) {
        Intent intent = new Intent(this,
                WoPrivacyContentActivity.class);
        intent.putExtra("WoPrivacyContentActivity.KEY_PRIVACY_URL", privacyUrl);
        startActivity(intent);
        overridePendingTransition(
                uiModel.startEnterAnimation(),
                uiModel.startExitAnimation());
    }

    /**
     * The button stays disabled until onLoginResult enables it again, so repeated taps cannot
     * start a second token request meanwhile.
     */
    private void startLogin() {
        showLoading();
        UniAccountHelper.getInstance().getLoginToken(this, accessCode, new ResultListener() {
            @Override
            public void onResult(String data) {
                WoLoginResult result = WoLoginResult.parse(data);
                onLoginResult(result);
                LogUtil.info("====== 3.3 Login-Wo callback: %s", result.resultCode == 0);
                LogUtil.error("****** 3.3 Login-Wo callback: %s", result);
            }
        });
    }

    /**
     * Disables the button, hides its label and shows the loading image; onLoginResult later clears
     * the loading image's animation and hides it.
     */
    private void showLoading() {
        findViewById(ResourceUtils.getViewId("ct_account_login_btn")).setEnabled(false);
        findViewById(ResourceUtils.getViewId("ct_account_login_text")).setVisibility(View.GONE);
        findViewById(ResourceUtils.getViewId("ct_account_login_loading")).setVisibility(View.VISIBLE);
    }

    /**
     * resultCode 0 becomes a success carrying the access token. Any other code, including the
     * 80104 default left when the reply is not valid JSON, becomes code 3 with an empty data
     * string; for example, a reply with resultCode 1 yields TaskResult(3, false, ...).
     */
    private void onLoginResult(WoLoginResult result) {
        findViewById(ResourceUtils.getViewId("ct_account_login_btn")).setEnabled(true);
        findViewById(ResourceUtils.getViewId("ct_account_login_text")).setVisibility(View.VISIBLE);
        ImageView loading = findViewById(ResourceUtils.getViewId("ct_account_login_loading"));
        loading.clearAnimation();
        loading.setVisibility(View.GONE);
        if (loginCallback == null) {
            Toast.makeText(this, ResourceUtils.getString("m4399_login_error_no_login_listener"), Toast.LENGTH_SHORT).show();
        } else if (result.resultCode == 0x0) {
            loginCallback.onResult(new TaskResult<>(0L, true, "success", result.accessToken));
        } else {
            loginCallback.onResult(new TaskResult<String>(3L,
                    false,
                    ResourceUtils.getStringId("m4399_login_error_normal"),
                    ""));
        }
        // Finishes in every branch, so the screen closes even when no callback was registered.
        finish();
    }

    /**
     * Forces the view clickable and focusable, so plain text or image views can receive the
     * listener's clicks.
     */
    private void bindClick(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getLoginOrientation());
        // Must come before setContentView, because the layout id comes from uiModel, which this
        // call fills in.
        readIntentData();
        setContentView(uiModel.loginActivityLayout());
        setupViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every finish path, including the ones from callbacks, plays the exit animation from uiModel,
     * so uiModel must be non-null by then.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(
                uiModel.finishEnterAnimation(),
                uiModel.finishExitAnimation());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports a cancel before closing, so the caller learns that the user left,
        // and the event is marked as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reportCancel();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
