/*
 * Stand-in for a button listener of the ArcSoft HPay library (not available): the confirm dialog's
 * positive button does what the payment dialog's PositiveClickListener does.
 */
package com.arcsoft.hpay100.utils;

class ConfirmPositiveClickListener extends PositiveClickListener {

    ConfirmPositiveClickListener(HPayDialogBuilder builder, HPayCustomDialog dialog) {
        super(builder, dialog);
    }
}
