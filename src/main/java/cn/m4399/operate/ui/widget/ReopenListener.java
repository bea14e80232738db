/*
 * Handles the under-age dialog's confirm button: dismisses that dialog and opens a new
 * AntiAuthDialog with the original config and builder.
 */
package cn.m4399.operate.ui.widget;

import android.content.DialogInterface;

class ReopenListener implements DialogInterface.OnClickListener {
  final NameAuthCallback callback;

  ReopenListener(NameAuthCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();

    new AntiAuthDialog(callback.owner.getContext(), callback.owner.authInfo,
        callback.owner.builder).show();
  }
}
