/*
 * Handles the under-age dialog's cancel button: submits the stored name and id code and passes
 * that dialog, so a success dismisses it.
 */
package cn.m4399.operate.ui.widget;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {
  final NameAuthCallback callback;

  RetryListener(NameAuthCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    callback.owner.submitRealName(dialog, callback.realName, callback.id);
  }
}
