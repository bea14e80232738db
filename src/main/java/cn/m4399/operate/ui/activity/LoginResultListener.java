/*
 * Receives the quick-login support answer and picks the UI. Any nonzero result falls back to web
 * login, while zero builds a LoginUiModel with three extra views and starts
 * LoginNonPassword.login. The click listeners reach the activity through this object's activity
 * field.
 */
package cn.m4399.operate.ui.activity;

import cn.m4399.operate.control.onekey.api.LoginNonPassword;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;

class LoginResultListener implements OnResultListener {
    final LoginActivity activity;

    LoginResultListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(long result, String msg) {
        Logger.info("When LoginNonPassword supported: " + LoginNonPassword.getPreLoginStatus());
        Logger.debug("quick login test 4 LOGIN_TYPE_WAP code :" + result);
        // For example, a result of 1 or -1 opens web login from the intent URLs, with no view to
        // finish.
        if (result != 0) {
            activity.loadLogin(true, null);
        } else {
            LoginUiModel uiModel = new LoginUiModel()
                    .extendView(new LoginUiModel.ExtendViewHolder(ResourceUtils.getId("m4399_ope_id_tv_other_login"),
                                    new OtherLoginClickListener(this)),
                            new LoginUiModel.ExtendViewHolder(ResourceUtils.getId("m4399_ope_id_tv_account_login"),
                                    new AccountLoginClickListener(this)),
                            new LoginUiModel.ExtendViewHolder(ResourceUtils.getId("m4399_ope_id_tv_agreement"),
                                    new PrivacyClickListener(this))
                    );
            // The activity fills the first three arguments.
            LoginNonPassword.login(activity, activity, activity, uiModel);
        }
    }
}
