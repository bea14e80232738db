/*
 * Runs when the bind-phone web page finishes on a success URL. If the settings fragment still has
 * an activity, it revalidates the user silently and hands the result to a
 * BindPhoneValidateCallback that points back to this object and its fragment.
 */
package cn.m4399.operate.ui.fragment;

import android.webkit.WebView;

import cn.m4399.operate.control.accountcenter.UserValidator;

class BindPhoneWebCallback implements PersonalSettingFragment.WebResultListener {

    final PersonalSettingFragment fragment;

    BindPhoneWebCallback(PersonalSettingFragment personalSettingFragment) {
        this.fragment = personalSettingFragment;
    }

    @Override
    public void onWebResult(CustomWebFragment fragment, WebView view, String url) {
        if (this.fragment.getActivity() != null) {
            new UserValidator().validateSilently(this.fragment.getActivity(), true,
                    new BindPhoneValidateCallback(this));
        }
    }
}
