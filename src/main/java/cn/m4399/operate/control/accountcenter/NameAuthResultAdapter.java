/*
 * Relays name-auth dialog outcomes to the caller's listener. On success it dismisses the
 * controller's current dialog and then forwards the result. Cancel is forwarded without
 * dismissing.
 */
package cn.m4399.operate.control.accountcenter;

import cn.m4399.operate.OperateCenter;

class NameAuthResultAdapter implements OperateCenter.NameAuthSuccessListener {
    final NameAuthDialogCallback callback;

    NameAuthResultAdapter(NameAuthDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthSuccess(int result) {
        if (callback.controller.nameAuthDialog != null) {
            callback.controller.nameAuthDialog.dismiss();
        }
        callback.listener.onAuthSuccess(result);
    }

    @Override
    public void onCancel() {
        callback.listener.onCancel();
    }
}
