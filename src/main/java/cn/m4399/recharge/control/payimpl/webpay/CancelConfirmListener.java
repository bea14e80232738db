/*
 * Confirm handler for the leave-page prompt: it dismisses the prompt, cancels the payment dialog
 * and reports onCancel to the dialog's callback.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.content.DialogInterface;

class CancelConfirmListener implements DialogInterface.OnClickListener {
    final BackKeyListener keyListener;
    final DialogInterface keyDialog;

    CancelConfirmListener(BackKeyListener keyListener, DialogInterface keyDialog) {
        this.keyListener = keyListener;
        this.keyDialog = keyDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        keyDialog.cancel();

        if (keyListener.dialog.callback != null)
            keyListener.dialog.callback.onCancel();
        // Setting closed makes the WebView client stop later loads and makes
        // NormalPayWebDialog.onCancel skip its own report if it runs afterwards.
        keyListener.dialog.closed = true;
    }
}
