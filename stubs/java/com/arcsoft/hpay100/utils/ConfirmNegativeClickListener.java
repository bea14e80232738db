/*
 * Stand-in for a button listener of the ArcSoft HPay library (not available): the confirm dialog's
 * negative button does what the payment dialog's NegativeClickListener does.
 */
package com.arcsoft.hpay100.utils;

class ConfirmNegativeClickListener extends NegativeClickListener {

    ConfirmNegativeClickListener(HPayDialogBuilder builder, HPayCustomDialog dialog) {
        super(builder, dialog);
    }
}
