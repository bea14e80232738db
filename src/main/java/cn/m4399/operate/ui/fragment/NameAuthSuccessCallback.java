/*
 * Handles a completed real-name check from the dialog opened by NameAuthDialogCallback. It closes
 * that dialog, redraws the ID row, restarts the anti-fraud manager if it was running and shows a
 * success toast; cancelling does nothing.
 */
package cn.m4399.operate.ui.fragment;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;

class NameAuthSuccessCallback implements OperateCenter.NameAuthSuccessListener {

    final NameAuthDialogCallback callback;

    NameAuthSuccessCallback(NameAuthDialogCallback nameAuthDialogCallback) {
        this.callback = nameAuthDialogCallback;
    }

    @Override
    public void onAuthSuccess(int age) {
        if (callback.fragment.nameAuthDialog != null) {
            callback.fragment.nameAuthDialog.dismiss();
        }

        callback.fragment.updateBindIdItem();
        // The manager is restarted only when it is already running, so a stopped manager is not
        // started here.
        if (SdkContext.getInstance().getAntiFraudManager().isRunning()) {
            SdkContext.getInstance().getAntiFraudManager().restart();
        }
        ToastUtils.show(SdkContext.getInstance().getContext(), ResourceUtils.getString("m4399_ope_bind_id_success"));
    }

    @Override
    public void onCancel() {
    }
}
