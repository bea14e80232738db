/*
 * Stand-in for the dialog class of the ArcSoft HPay library (not available): a plain dialog with
 * the given theme, which HPayDialogBuilder fills.
 */
package com.arcsoft.hpay100.utils;

import android.app.Dialog;
import android.content.Context;

public class HPayCustomDialog extends Dialog {

    public HPayCustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
