/*
 * Stand-in for a button listener of the ArcSoft HPay library (not available): the message dialog's
 * positive button does what the payment dialog's PositiveClickListener does.
 */
package com.arcsoft.hpay100.utils;

class MessagePositiveClickListener extends PositiveClickListener {

    MessagePositiveClickListener(HPayDialogBuilder builder, HPayCustomDialog dialog) {
        super(builder, dialog);
    }
}
