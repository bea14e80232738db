/*
 * Receives the result of an account switch started from the bind screen. It always restores the
 * switch button, then takes either the success path or the failure path.
 */
package cn.m4399.operate.ui.fragment;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.AccountCenterController;

class SwitchLoginListener implements OperateCenter.OnLoginFinishedListener {
    final SwitchAccountClickListener clickListener;

    SwitchLoginListener(SwitchAccountClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onLoginFinished(boolean success, int code, User user) {
        clickListener.fragment.switchAccountButton.setClickable(true);
        if (success) {
            // The activity is closed only if the fragment is still attached, but the account
            // notifications below run either way.
            if (clickListener.fragment.getActivity() != null) {
                clickListener.fragment.getActivity().finish();
            }
            SdkContext.getInstance().getAccountManager().onAccountSwitched();
            OperateCenter.OnInitGloabListener onInitGloabListener = OperateCenter.getInstance().getOnInitGloabListener();
            if (onInitGloabListener != null) {
                // The global listener, when one is registered, gets false as the first argument
                // together with the new user.
                onInitGloabListener.onSwitchUserAccountFinished(false, user);
            }
        } else {
            // On failure, the saved user info is restored and the account center is put into
            // offline mode.
            SdkContext.getInstance().getUserInfo().restoreBackup();
            AccountCenterController.setOffline(true);
        }
    }
}
