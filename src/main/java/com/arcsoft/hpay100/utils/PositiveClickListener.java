/*
 * Passes a press on the payment dialog's positive button to the builder's positiveListener with
 * the dialog and -1, DialogInterface.BUTTON_POSITIVE; it does not dismiss the dialog.
 */
package com.arcsoft.hpay100.utils;

import android.view.View;

class PositiveClickListener implements android.view.View.OnClickListener {

	final HPayDialogBuilder builder;
	private final HPayCustomDialog dialog;

	PositiveClickListener(HPayDialogBuilder builder2, HPayCustomDialog dialog2) {
		this.builder = builder2;
		this.dialog = dialog2;
	}

	@Override
	public void onClick(View v) {
		builder.positiveListener.onClick(dialog, -1);
	}

}
