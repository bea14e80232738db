/*
 * Click handler for the under-age dialog's cancel button. When a binder is present and the name
 * and ID card are both non-empty, it shows a processing dialog and starts the real-name bind.
 * AuthResultListener closes both dialogs when the result arrives. Otherwise the click does
 * nothing.
 */
package cn.m4399.operate.ui.widget;

import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

class CancelClickListener implements View.OnClickListener {

    final UnderAgeDialog dialog;

    CancelClickListener(UnderAgeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.accountController != null && !TextUtils.isEmpty(dialog.userName) && !TextUtils.isEmpty(dialog.idCard)) {
            final FtnnProgressDialog loading = new FtnnProgressDialog(dialog.context);
            loading.updateAndShow(ResourceUtils.getString("m4399_rec_on_processing"));
            dialog.accountController.bindRealName(dialog, dialog.userName, dialog.idCard, new AuthResultListener(this, loading));
        }
    }

}
