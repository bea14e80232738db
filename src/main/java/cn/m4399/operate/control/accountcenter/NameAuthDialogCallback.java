/*
 * Receives the name-auth info fetched by NameAuthHelper and shows a NameAuthenticationDialog on
 * the stored activity. The dialog is recorded in the controller's nameAuthDialog field, and a new
 * one is created only when none is showing. The dialog's results flow back through a
 * NameAuthResultAdapter that wraps this callback.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.NameAuthHelper;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.NameAuthInfo;

class NameAuthDialogCallback implements NameAuthHelper.NameAuthCallback {
    final Activity activity;
    final OperateCenter.NameAuthSuccessListener listener;
    final AccountCenterController controller;

    NameAuthDialogCallback(AccountCenterController controller, Activity activity,
            OperateCenter.NameAuthSuccessListener listener) {
        this.controller = controller;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onResult(NameAuthInfo info) {
        if (controller.nameAuthDialog == null || !controller.nameAuthDialog.isShowing()) {
            controller.nameAuthDialog = new NameAuthenticationDialog(activity,
                    true, new NameAuthResultAdapter(this), info);
            controller.nameAuthDialog.show();
        }
    }
}
