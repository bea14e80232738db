/*
 * Handles the under-age lookup started from a submit click. When the tip text loads, it swaps the
 * name dialog for an under-age dialog, then disables the SDK. When the lookup fails, it binds the
 * entered name and ID number directly.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;

import cn.m4399.operate.AntiAuthInfo;
import cn.m4399.operate.NameAuthApi;
import cn.m4399.operate.SdkContext;

class AuthResultCallback implements NameAuthApi.NameAuthListener {

    /**
     * The entered values are kept so that either outcome reuses exactly what was submitted.
     */
    final String realName;
    final String idCard;
    final SubmitClickListener listener;

    AuthResultCallback(SubmitClickListener listener, String realName, String idCard) {
        this.listener = listener;
        this.realName = realName;
        this.idCard = idCard;
    }

    /**
     * The new dialog gets the owning dialog's context, reopen flag, binder, listener and texts. It
     * also gets the entered values and the loaded info.
     */
    @Override
    public void onUnderAgeLoaded(AntiAuthInfo antiAuthInfo) {
        Dialog dlg = new UnderAgeDialog(listener.dialog.context, listener.dialog.canReopen,
                listener.dialog.accountController,
                listener.dialog.authSuccessListener,
                realName, idCard, listener.dialog.textProvider, antiAuthInfo);
        // Only dialogs built with secondLevel true register the under-age dialog with the
        // anti-fraud manager under the "second_level_dialog" key.
        if (listener.dialog.secondLevel) {
            SdkContext.getInstance().getAntiFraudManager().putDialog("second_level_dialog", dlg);
        }
        dlg.show();
        listener.dialog.dismiss();
        // With the SDK disabled, a later submit in SubmitClickListener skips this lookup and binds
        // at once.
        SdkContext.getInstance().setEnabled(false);
    }

    /**
     * The name dialog is still showing here, so the progress and result handling in
     * startAuthentication apply as usual.
     */
    @Override
    public void onUnderAgeFailed() {
        listener.dialog.startAuthentication(realName,
                idCard);
    }
}
