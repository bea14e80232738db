/*
 * Reports the outcome of a real-name binding back to the form that started it, reaching the
 * fragment through the SubmitClickListener that created this callback. It restores the button and
 * inputs, then either closes the screen and runs the follow-up step, or shows the error text.
 */
package cn.m4399.operate.ui.fragment;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.control.accountcenter.RealNameBinder;

class BindResultCallback implements RealNameBinder.IdBindCallback {
    final SubmitClickListener clickListener;

    BindResultCallback(SubmitClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onResult(boolean result, String title) {
        // Stops here if the fragment is no longer attached, because every step below needs its
        // activity.
        if (clickListener.fragment.getActivity() == null) return;
        // Undoes what SubmitClickListener did before the request (loading state and disabled
        // inputs), on success and on failure alike.
        clickListener.fragment.submitButton.showButton();
        clickListener.fragment.enableInputs();
        if (result) {
            ToastUtils.show(clickListener.fragment.getActivity(),
                    ResourceUtils.getString("m4399_ope_bind_id_success"));
            clickListener.fragment.getActivity().finish();

            // Activate user if needed
            UserInfo user = SdkContext.getInstance().getUserInfo();
            // On success there is at most one follow-up: open the security center when activation
            // was requested and the user is not yet activated; otherwise, only for a VIP state of
            // 2, mark the SDK ready and refresh the float ball.
            if (clickListener.fragment.shouldActivate && !user.isActivated()) {
                AccountCenterLauncher.startSecurityCenter(clickListener.fragment.getActivity());
            } else if (user.getVipState() == 2) {
                SdkContext.getInstance().setReady(true);
                SdkContext.getInstance().getFloatBall().refresh();
            }
        } else {
            // On failure, title is shown to the user as the error message.
            ToastUtils.show(clickListener.fragment.getActivity(), title);
        }
    }
}
