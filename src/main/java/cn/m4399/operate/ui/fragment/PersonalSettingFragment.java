/*
 * Builds the account settings screen inside UserCenterActivity: rows for personal info, phone
 * binding, ID verification, password change and logout, plus a production/test environment switch.
 * Row taps check the activity, record a tracking event and then push a native fragment, request a
 * link shown in a CustomWebFragment, fetch real-name info for a dialog, or confirm logout. Web
 * results come back through WebResultListener: phone binding revalidates the user and redraws the
 * phone row, while a password change closes the screen and forces logout. The cached userInfo and
 * hasBoundPhone fields are shared state that the update methods and helper callback classes read
 * and redraw.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.m4399.operate.ActionTracker;
import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NameAuthHelper;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.User;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.control.accountcenter.AccountJsHandler;
import cn.m4399.operate.control.accountcenter.AccountJsListener;
import cn.m4399.operate.control.accountcenter.LogoutHelper;
import cn.m4399.operate.control.accountcenter.UserValidator;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.UserCenterItemView;

public class PersonalSettingFragment extends Fragment implements UserCenterActivity.ReloadListener, View.OnClickListener {
    private UserCenterItemView personalInfoItem;
    private UserCenterItemView bindPhoneItem;
    private UserCenterItemView bindIdItem;
    private UserCenterItemView changePwdItem;
    private UserCenterItemView logoutItem;

    /**
     * Snapshot taken from SdkContext in initItems. updatePhoneItem, updateBindIdItem and onReload
     * read it, so it must be set before they run.
     */
    private UserInfo userInfo;
    /**
     * Set only by updatePhoneItem. onClick reads it to refuse a second binding with a toast
     * instead of opening the web page.
     */
    private boolean hasBoundPhone;

    private CommonNavView navView;

    private RadioGroup environRadioGroup;
    private RadioButton productRadio;
    private RadioButton testRadio;
    /**
     * Package-visible so NameAuthDialogCallback can create and show it and NameAuthSuccessCallback
     * can dismiss it. It stays null until the first real-name fetch after an ID row tap returns.
     */
    NameAuthenticationDialog nameAuthDialog;

    private void initEnvironSwitch(View layView) {
        environRadioGroup = (RadioGroup) layView.findViewById(ResourceUtils.getId("environ_switch"));
        productRadio = (RadioButton) layView.findViewById(ResourceUtils.getId("product_radio"));
        testRadio = (RadioButton) layView.findViewById(ResourceUtils.getId("test_radio"));

        // Radio state is set from ApiUrls.TEST_ENV before the listener below is attached, so this
        // initial selection neither saves an environment nor shows the toast.
        if (ApiUrls.TEST_ENV) {
            testRadio.setChecked(true);
            productRadio.setChecked(false);
        } else {
            testRadio.setChecked(false);
            productRadio.setChecked(true);
        }

        // Switches between production and test environment; takes effect after a restart
        environRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known radio ids save a value; any other id still reaches the toast.
                if (checkedId == ResourceUtils.getId("product_radio")) {
                    ClipboardUtils.saveServerEnv(getActivity(), false);
                } else if (checkedId == ResourceUtils.getId("test_radio")) {
                    ClipboardUtils.saveServerEnv(getActivity(), true);
                }

                ToastUtils.show(getActivity(), "重启游戏才生效~");
            }
        });
    }

    private void initItems() {
        userInfo = SdkContext.getInstance().getUserInfo();

        personalInfoItem.setTitle(ResourceUtils.getString("m4399_ope_perfect_info_title"));
        bindPhoneItem.setTitle(ResourceUtils.getString("m4399_ope_usercenter_action_bind_phone"));
        bindIdItem.setTitle(ResourceUtils.getString("m4399_ope_setting_id_bind"));
        changePwdItem.setTitle(ResourceUtils.getString("m4399_ope_usercenter_action_change_pwd"));
        logoutItem.setTitle(ResourceUtils.getString("m4399_ope_usercenter_action_logout"));

        // A non-zero VIP state makes the personal info row visible; otherwise its visibility is
        // left as the layout set it.
        if (userInfo.getVipState() != 0) {
            ((LinearLayout) personalInfoItem).setVisibility(View.VISIBLE);
        }

        // Both calls depend on userInfo, which is assigned at the top of this method.
        updatePhoneItem();
        updateBindIdItem();
    }

    /**
     * All rows share onClick, which tells them apart by view id.
     */
    private void setClickListeners() {
        ((LinearLayout) personalInfoItem).setOnClickListener(this);
        ((LinearLayout) bindPhoneItem).setOnClickListener(this);
        ((LinearLayout) bindIdItem).setOnClickListener(this);
        ((LinearLayout) changePwdItem).setOnClickListener(this);
        ((LinearLayout) logoutItem).setOnClickListener(this);
    }

    /**
     * Asks for confirmation before logging out. The right button dismisses the dialog and then
     * calls logout; the left one only dismisses it.
     */
    private void showLogoutDialog() {
        final DialogCommon dialog = new DialogCommon(getActivity());
        DialogCommon.DialogParams mode = new DialogCommon.DialogParams();
        mode.title = ResourceUtils.getString("m4399_ope_warnning");
        mode.message = ResourceUtils.getString("m4399_ope_usercenter_logout_warnning_msg");
        mode.buttonTexts = new String[]{
                ResourceUtils.getString("m4399_ope_cancel"),
                ResourceUtils.getString("m4399_ope_confirm")};
        dialog.setupDialog(mode, new DialogCommon.OnRightClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                logout();
            }
        }, new DialogCommon.OnLeftClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Pushes a CustomWebFragment into the framelayout container, showing url under the given
     * title, and wires its JS bridge and page events; callback may be null.
     */
    private void openWebPage(final String url, final String redirectUrl, String title, final WebResultListener callback) {
        // Only one web page is shown at a time: while a CustomWebFragment is active, further
        // requests are dropped.
        if (CustomWebFragment.isActive()) {
            return;
        }

        CustomWebFragment customWebFragment = new CustomWebFragment();
        customWebFragment.setNavTitle(title);
        customWebFragment.setUrl(url);
        customWebFragment.setContainerId(ResourceUtils.getId("framelayout"));
        AccountCenterNavigator.addFragment(getActivity(), customWebFragment);

        // The page's script calls into this handler under the name TimeoutCheck. A web error or a
        // login failure closes the page and shows the message as a long toast.
        AccountJsHandler accountJsHandler = new AccountJsHandler();
        accountJsHandler.setListener(new AccountJsListener() {
            @Override
            public void onWebError(String message) {
                AccountCenterNavigator.popFragment(getActivity());
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoginFailed(String message) {
                AccountCenterNavigator.popFragment(getActivity());
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
        customWebFragment.addJsInterface(accountJsHandler, "TimeoutCheck");
        customWebFragment.setListener(new WebViewListener() {
            @Override
            public void onCloseWebView(CustomWebFragment fragment) {
                super.onCloseWebView(fragment);
                AccountCenterNavigator.popFragment(getActivity());
            }

            @Override
            public void onPageFinished(CustomWebFragment fragment, WebView view, String url) {
                // After each load, the page body is passed to TimeoutCheck.checkResponse so the
                // handler above can inspect the response.
                view.loadUrl("javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);");
                super.onPageFinished(fragment, view, url);

                if (url.indexOf("result=success") > 0 && callback != null) {
                    callback.onWebResult(fragment, view, url);
                }
            }

            @Override
            public void onReceivedError(CustomWebFragment fragment, WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(fragment, view, errorCode, description, failingUrl);

                // Falls back to redirectUrl only when the failing URL is the page originally
                // requested and redirectUrl is non-empty and different. A failing redirect
                // therefore does not reload itself in a loop.
                if (failingUrl.equals(url) && !TextUtils.isEmpty(redirectUrl) && !redirectUrl.equals(url)) {
                    view.loadUrl(redirectUrl);
                }
            }
        });
    }

    /**
     * Finishes the host activity before asking LogoutHelper to log out.
     */
    private void logout() {
        getActivity().finish();
        LogoutHelper.logout(true, false);
    }

    /**
     * Acts only for a user whose ID is real-verified. When editable, the row reads click-to-update
     * and stays tappable; otherwise it reads verified, hides its arrow and is disabled, matching
     * the verified cases of updateBindIdItem. It then revalidates the user silently; the result is
     * only logged and failures are ignored.
     */
    @Override
    public void onReload() {
        if (SdkContext.getInstance().getUserInfo().isIdCheckedReal()) {
            bindIdItem.setRightContent(userInfo.isIdcardEditable() ? ResourceUtils.getString("m4399_ope_setting_click_upd") : ResourceUtils.getString("m4399_ope_setting_has_checked"));
            bindIdItem.setArrowVisible(userInfo.isIdcardEditable() ? View.VISIBLE : View.INVISIBLE);
            ((LinearLayout) bindIdItem).setEnabled(SdkContext.getInstance().getUserInfo().isIdcardEditable());

            new UserValidator().validateSilently(getActivity(), true, new UserValidator.ValidateListener() {
                @Override
                public void validated(User user) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Logger.log("reValidateUser finished");
                    } else {
                        Logger.log("PersonalSettingFragment is finished!");
                    }
                }

                @Override
                public void invalidated(int code, String msg, String data) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With an invalid activity, nothing is inflated or wired and the base implementation's
        // view is returned.
        if (ActivityGuard.isInvalid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View layView = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_personal_setting"), container, false);
        personalInfoItem = (UserCenterItemView) layView.findViewById(ResourceUtils.getId("personal_info"));
        bindPhoneItem = (UserCenterItemView) layView.findViewById(ResourceUtils.getId("personal_bind_phone"));
        bindIdItem = (UserCenterItemView) layView.findViewById(ResourceUtils.getId("personal_bind_id"));
        changePwdItem = (UserCenterItemView) layView.findViewById(ResourceUtils.getId("personal_pwd"));
        logoutItem = (UserCenterItemView) layView.findViewById(ResourceUtils.getId("personal_logout"));

        // The left nav action pops the back stack; the right one, labelled back to game, finishes
        // the host activity.
        navView = (CommonNavView) layView.findViewById(ResourceUtils.getId("personal_nav"));
        navView.setLeftText(ResourceUtils.getString("m4399_ope_usercenter_nav_title"));
        navView.setRightButton(ResourceUtils.getString("m4399_ope_usercenter_back_to_game"));
        navView.setINavListener(new CommonNavView.NavListener() {
            @Override
            public void onClickLeft() {
                getActivity().getSupportFragmentManager().getFragments();
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onClickRight() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        ((UserCenterActivity) getActivity()).setResultListener(this);

        // Order matters here: the row views found above must exist before initItems sets their
        // titles. The host was cast to UserCenterActivity above, so hosting this fragment in any
        // other activity throws, and that cast registers this fragment as the host's reload
        // listener.
        initItems();
        setClickListeners();
        initEnvironSwitch(layView);

        return layView;
    }

    /**
     * Called from initItems and from BindPhoneValidateCallback after a successful bind. A null or
     * empty bound phone shows the not-bound text in one colour; otherwise the number itself is
     * shown in the right-content colour, and hasBoundPhone is kept in step.
     */
    public void updatePhoneItem() {
        if (TextUtils.isEmpty(userInfo.getBindedPhone())) {
            hasBoundPhone = false;

            bindPhoneItem.setRightContent(ResourceUtils.getString("m4399_ope_usercenter_no_bind"),
                    SdkContext.getInstance().getContext().getResources().getColor(ResourceUtils.getColorId("m4399_ope_ball_tv_in")));
        } else {
            hasBoundPhone = true;

            bindPhoneItem.setRightContent(userInfo.getBindedPhone(),
                    SdkContext.getInstance().getContext().getResources().getColor(ResourceUtils.getColorId("m4399_ope_right_content_color")));
        }
    }

    /**
     * The row text depends on two flags. Editable and verified gives click-to-update, editable but
     * unverified gives click-to-complete, verified but not editable gives the verified text, and
     * neither leaves it empty. The arrow and enabled state follow editability alone, so a
     * non-editable row cannot be tapped.
     */
    public void updateBindIdItem() {
        if (userInfo.isIdcardEditable()) {
            bindIdItem.setRightContent(userInfo.isIdCheckedReal() ? ResourceUtils.getString("m4399_ope_setting_click_upd") : ResourceUtils.getString("m4399_ope_setting_click_perfect"));
        } else {
            bindIdItem.setRightContent(userInfo.isIdCheckedReal() ? ResourceUtils.getString("m4399_ope_setting_has_checked") : "");
        }

        bindIdItem.setArrowVisible(userInfo.isIdcardEditable() ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) bindIdItem).setEnabled(userInfo.isIdcardEditable());
    }

    /**
     * Every branch except logout first returns if the activity is invalid, then records a tracking
     * event before acting.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId("personal_info")) {
            if (ActivityGuard.isInvalid(getActivity())) {
                return;
            }

            ActionTracker.track(26);
            AccountCenterNavigator.addFragment(getActivity(), new PerfectInfoFragment());
        } else if (v.getId() == ResourceUtils.getId("personal_bind_phone")) {
            if (ActivityGuard.isInvalid(getActivity())) {
                return;
            }

            ActionTracker.track(22);
            if (hasBoundPhone) {
                ToastUtils.show(getActivity(), ResourceUtils.getString("m4399_ope_usercenter_action_bind_phone_exist"));
            } else {
                // The navigator passes back a url and a baseUrl. bindPhone opens the first and
                // uses the second as the fallback when the page fails to load.
                AccountCenterNavigator.requestLink(getActivity(),
                        ApiUrls.ACCOUNT_BASE_URL,
                        ApiUrls.BIND_PHONE_URL,
                        new AccountCenterNavigator.ResultCallback() {
                            @Override
                            public void onResult(String url, String baseUrl) {
                                bindPhone(url, baseUrl);
                            }
                        });
            }
        } else if (v.getId() == ResourceUtils.getId("personal_bind_id")) {
            if (ActivityGuard.isInvalid(getActivity())) {
                return;
            }

            ActionTracker.track(25);
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The fetched real-name info arrives in NameAuthDialogCallback, which shows the
                // verification dialog.
                NameAuthHelper.fetchInfo(null, new NameAuthDialogCallback(this));
            }
        } else if (v.getId() == ResourceUtils.getId("personal_pwd")) {
            if (ActivityGuard.isInvalid(getActivity())) {
                return;
            }

            ActionTracker.track(23);
            // Uses the same link flow as phone binding, ending in changePassword.
            AccountCenterNavigator.requestLink(getActivity(), ApiUrls.ACCOUNT_BASE_URL,
                    ApiUrls.CHANGE_PWD_URL,
                    new AccountCenterNavigator.ResultCallback() {
                        @Override
                        public void onResult(String url, String baseUrl) {
                            changePassword(url, baseUrl);
                        }
                    });
        } else if (v.getId() == ResourceUtils.getId("personal_logout")) {
            ActionTracker.track(24);
            showLogoutDialog();
        }
    }

    /**
     * After the password page reports success, the user center activity is finished and a dialog
     * with a single confirm button is shown. The dialog cannot be cancelled, so confirming is the
     * only way out, and it logs the user out.
     */
    public void changePassword(String url, String baseUrl) {
        String title = ResourceUtils.getString("m4399_ope_usercenter_action_change_pwd");

        openWebPage(url, baseUrl, title, new WebResultListener() {
            @Override
            public void onWebResult(CustomWebFragment fragment, WebView view, String url) {
                if (getActivity() != null) {
                    getActivity().finish();
                }

                // The dialog is attached to SdkContext's current activity because this fragment's
                // own activity was just finished.
                final DialogCommon dialog = new DialogCommon(SdkContext.getInstance().getCurrentActivity());
                DialogCommon.DialogParams mode = new DialogCommon.DialogParams();
                mode.title = ResourceUtils.getString("m4399_ope_warnning");
                mode.message = ResourceUtils.getString("m4399_ope_usercenter_change_pwd_warnning_msg");
                mode.buttonTexts = new String[]{
                        ResourceUtils.getString("m4399_ope_confirm")};
                dialog.setupDialog(mode, new DialogCommon.OnRightClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        LogoutHelper.logout(true, false);
                    }
                }, null);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Success on the bind page leads to BindPhoneWebCallback, which revalidates the user and then
     * refreshes the phone row.
     */
    public void bindPhone(String url, String baseUrl) {
        String title = ResourceUtils.getString("m4399_ope_usercenter_action_bind_phone");

        openWebPage(url, baseUrl, title, new BindPhoneWebCallback(this));
    }

    /**
     * Called by openWebPage only when a finished page's URL carries the success marker.
     */
    interface WebResultListener {
        void onWebResult(CustomWebFragment fragment, WebView view, String url);
    }
}
