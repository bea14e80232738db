/*
 * Dialog with the default theme and no content or behavior of its own.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;

public class FtnnSmsDialog extends Dialog {

    public FtnnSmsDialog(Context context) {
        super(context);
    }
}
