/*
 * Intercepts the back key on a NormalPayWebDialog and asks the user to confirm before leaving the
 * payment page. The prompt's cancel button only dismisses the prompt. Its confirm button hands off
 * to CancelConfirmListener, which closes the page and reports the cancel.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.ResourceUtils;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final NormalPayWebDialog dialog;

    BackKeyListener(NormalPayWebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release of a back press that is not a repeat opens the prompt, so holding the
        // key does not stack alerts. Once the page is closed, false is returned and the key gets
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event
                .getRepeatCount() == 0 && !this.dialog.closed) {
            BaseDialog.Builder builder = new BaseDialog.Builder(
                    this.dialog.getActivity());
            Dialog alert = builder.setTitle(ResourceUtils.getString("m4399_rec_pay_web_promot"))
                    .setCancelable(false)
                    .setMessage(ResourceUtils.getString("m4399_rec_pay_web_message"))
                    .setNegativeButton(ResourceUtils.getString("m4399_rec_pay_web_cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(ResourceUtils.getString("m4399_rec_pay_web_ok"), new CancelConfirmListener
                            (this, dialog)).create();
            alert.show();

            return true;
        }

        return false;
    }
}
