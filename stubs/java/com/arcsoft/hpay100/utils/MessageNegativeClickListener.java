/*
 * Stand-in for a button listener of the ArcSoft HPay library (not available): the message dialog's
 * negative button does what the payment dialog's NegativeClickListener does.
 */
package com.arcsoft.hpay100.utils;

class MessageNegativeClickListener extends NegativeClickListener {

    MessageNegativeClickListener(HPayDialogBuilder builder, HPayCustomDialog dialog) {
        super(builder, dialog);
    }
}
