/*
 * Receives the outcome of the silent user revalidation that BindPhoneWebCallback starts after the
 * bind-phone web page reports success. On success it shows a long toast and refreshes the phone
 * row of the owning PersonalSettingFragment through the stored callback. On failure it shows a
 * not-logged-in toast, but only while that fragment is still attached.
 */
package cn.m4399.operate.ui.fragment;

import android.widget.Toast;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.UserValidator;

class BindPhoneValidateCallback implements UserValidator.ValidateListener {

    final BindPhoneWebCallback callback;

    BindPhoneValidateCallback(BindPhoneWebCallback callback) {
        this.callback = callback;
    }

    @Override
    public void validated(User user) {
        Toast.makeText(SdkContext.getInstance().getContext(), ResourceUtils.getString("m4399_ope_usercenter_action_bind_phone_success"), Toast.LENGTH_LONG).show();
        callback.fragment.updatePhoneItem();
    }

    @Override
    public void invalidated(int reason, String msg, String data) {
        if (callback.fragment.getActivity() != null) {
            Toast.makeText(callback.fragment.getActivity(), ResourceUtils.getString("m4399_ope_error_unlogin"), Toast.LENGTH_SHORT).show();
        }
    }
}
