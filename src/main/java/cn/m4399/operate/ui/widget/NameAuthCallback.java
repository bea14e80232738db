/*
 * Receives the result of the under-age text fetch started by AntiAuthDialog's commit, keeping the
 * name and id code for later submission. On success it shows AntiAuthUnderAgeDialog, registers it
 * with the anti-fraud manager and disables SdkContext; on failure it submits the stored details
 * directly.
 */
package cn.m4399.operate.ui.widget;

import cn.m4399.operate.AntiAuthInfo;
import cn.m4399.operate.NameAuthApi;
import cn.m4399.operate.SdkContext;

class NameAuthCallback implements NameAuthApi.NameAuthListener {
  final AntiAuthDialog owner;
  final String realName;
  final String id;

  NameAuthCallback(AntiAuthDialog owner, String realName, String id) {
    this.owner = owner;
    this.realName = realName;
    this.id = id;
  }

  @Override
  public void onUnderAgeLoaded(AntiAuthInfo authInfo) {
    AntiAuthUnderAgeDialog dialog = new AntiAuthUnderAgeDialog(owner.getContext(), authInfo,
        new RetryListener(this), new ReopenListener(this));

    SdkContext.getInstance().getAntiFraudManager().putDialog("second_level_dialog", dialog);

    dialog.show();
    owner.dismiss();
    // Once disabled, later commits skip the under-age branch and submit at once.
    SdkContext.getInstance().setEnabled(false);
  }

  @Override
  public void onUnderAgeFailed() {
    owner.submitRealName(owner, realName, id);
  }
}
