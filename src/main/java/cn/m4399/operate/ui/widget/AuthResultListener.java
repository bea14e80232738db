/*
 * Callback for the real-name bind started by CancelClickListener. It always hides the progress
 * dialog first and dismisses the under-age dialog last. In between it reports success with the
 * current game info, or reports a cancel and shows the returned message as a toast on failure.
 */
package cn.m4399.operate.ui.widget;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.RealNameBinder;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

class AuthResultListener implements RealNameBinder.IdBindCallback {

    final CancelClickListener outer;
    final FtnnProgressDialog progressDialog;

    AuthResultListener(CancelClickListener outer, FtnnProgressDialog progressDialog) {
        this.outer = outer;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResult(boolean isSuccess, String msg) {
        progressDialog.dismiss();
        if (isSuccess) {
            if (outer.dialog.authListener != null) {
                // The listener gets the ID card state of the current user from the SDK context.
                outer.dialog.authListener.onAuthSuccess(SdkContext.getInstance().getUserInfo().getIdcardState());
            }

        } else {
            if (outer.dialog.authListener != null) {
                outer.dialog.authListener.onCancel();
            }
            ToastUtils.show(SdkContext.getInstance().getContext(), msg);
        }
        outer.dialog.dismiss();
    }
}
