/*
 * Rebuilds the name dialog when the cancel tip dialog is cancelled, filling it with the values
 * held in the callback.
 */
package cn.m4399.operate.ui.widget;

import android.content.DialogInterface;

class ReopenCancelListener implements DialogInterface.OnCancelListener {

    final CancelResultCallback callback;

    ReopenCancelListener(CancelResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when the original dialog has no context, or when an earlier reopened copy is
     * still showing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback.dialog.context == null ||
                callback.dialog.reopenedDialog != null &&
                        callback.dialog.reopenedDialog.isShowing()) {
            return;
        }
        // The new dialog is stored on the original dialog, so the next cancel can see whether it
        // is still open.
        callback.dialog.reopenedDialog = new NameAuthenticationDialog(callback.dialog.context,
                callback.dialog.canReopen,
                callback.dialog.authSuccessListener, callback.realName, callback.idCard,
                callback.dialog.textProvider);
        callback.dialog.reopenedDialog.show();
    }
}
