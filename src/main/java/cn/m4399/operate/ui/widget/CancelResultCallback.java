/*
 * Handles the tip lookup made when the name dialog is cancelled. A loaded tip opens a dialog whose
 * cancel reopens the name dialog with the same values. A failed lookup ends the flow through the
 * listener's onCancel.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;

import cn.m4399.operate.AntiAuthInfo;
import cn.m4399.operate.NameAuthApi;

class CancelResultCallback implements NameAuthApi.NameAuthListener {

    final String realName;
    final String idCard;
    final NameAuthenticationDialog dialog;

    CancelResultCallback(NameAuthenticationDialog dialog, String realName,
            String idCard) {
        this.dialog = dialog;
        this.realName = realName;
        this.idCard = idCard;
    }

    /**
     * The tip dialog receives the success listener, so it can report through the same channel as
     * the name dialog.
     */
    @Override
    public void onUnderAgeLoaded(AntiAuthInfo antiAuthInfo) {
        Dialog unPerfectDialog = new UnPerfectTipDialog(dialog.context, antiAuthInfo,
                dialog.authSuccessListener);
        // ReopenCancelListener reads this callback's dialog and entered values to build the
        // reopened name dialog.
        unPerfectDialog
                .setOnCancelListener(new ReopenCancelListener(this));
        unPerfectDialog.show();
    }

    /**
     * The listener can be null only if set that way, because the null-listener constructors never
     * create a dialog that reaches onCancel.
     */
    @Override
    public void onUnderAgeFailed() {
        if (dialog.authSuccessListener != null) {
            dialog.authSuccessListener.onCancel();
        }
    }
}
