/*
 * Handles the secondary button: in cancel mode it only closes the activity; otherwise it starts an
 * account switch whose result goes to SwitchLoginListener.
 */
package cn.m4399.operate.ui.fragment;

import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkContext;

class SwitchAccountClickListener implements View.OnClickListener {
    final IDBindFragment fragment;

    SwitchAccountClickListener(IDBindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.showCancel) {
            fragment.getActivity().finish();
        } else {
            // Blocks repeated taps while a switch is in progress; SwitchLoginListener makes the
            // button clickable again whatever the outcome.
            fragment.switchAccountButton.setClickable(false);
            OperateCenter.getInstance().switchAccount(SdkContext.getInstance().getCurrentActivity(), new SwitchLoginListener(this));
        }
    }
}
