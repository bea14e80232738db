/*
 * Receives real-name info fetched by NameAuthHelper after the ID row is tapped and shows a
 * NameAuthenticationDialog over the settings fragment. The dialog is stored in the fragment's
 * shared nameAuthDialog field so that the success callback can later dismiss it.
 */
package cn.m4399.operate.ui.fragment;

import cn.m4399.operate.NameAuthHelper;
import cn.m4399.operate.NameAuthInfo;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;

class NameAuthDialogCallback implements NameAuthHelper.NameAuthCallback {

    final PersonalSettingFragment fragment;

    NameAuthDialogCallback(PersonalSettingFragment personalSettingFragment) {
        this.fragment = personalSettingFragment;
    }

    @Override
    public void onResult(NameAuthInfo nameAuthInfo) {
        // A dialog that is already showing is kept, so repeated results do not stack dialogs; a
        // dismissed one is replaced.
        if (fragment.nameAuthDialog == null || !fragment.nameAuthDialog.isShowing()) {
            fragment.nameAuthDialog = new NameAuthenticationDialog(fragment.getActivity(), false,
                new NameAuthSuccessCallback(this), nameAuthInfo);
            fragment.nameAuthDialog.show();
        }
    }

}
