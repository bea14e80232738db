/*
 * Passes a press on the payment dialog's negative button to the builder's negativeListener with
 * the dialog and -2, DialogInterface.BUTTON_NEGATIVE; it does not dismiss the dialog.
 */
package com.arcsoft.hpay100.utils;

import android.view.View;

class NegativeClickListener implements android.view.View.OnClickListener {

	final HPayDialogBuilder builder;
	private final HPayCustomDialog dialog;

	NegativeClickListener(HPayDialogBuilder builder2, HPayCustomDialog dialog2) {
		this.builder = builder2;
		this.dialog = dialog2;
	}

	@Override
	public void onClick(View v) {
		builder.negativeListener.onClick(dialog,-2);
	}

}
