/*
 * User built from an ExchangeResult. It copies the uid, access token, refresh token and register
 * flag, and checks whether the credentials are complete.
 */
package cn.m4399.operate.control.onekey.api;

import android.text.TextUtils;

import cn.m4399.operate.ExchangeResult;

/**
 * User information provided in the login process.
 *
 * @see #accessToken()
 * @see #refreshToken()
 * @see #uid()
 */
public final class User extends ExchangeResult {
    /**
     * Returns a new instance, so later changes to source do not affect the copy.
     */
    public static User fromUserInfo(ExchangeResult source) {
        User copy = new User();
        copy.uid = source.uid();
        copy.accessToken = source.accessToken();
        copy.refreshToken = source.refreshToken();
        copy.register = source.register();

        return copy;
    }

    @Override
    public String uid() {
        return uid;
    }

    @Override
    public String accessToken() {
        return accessToken;
    }

    @Override
    public String refreshToken() {
        return refreshToken;
    }

    @Override
    public boolean register() {
        return register;
    }

    public boolean isValid() {
        // Valid only if all three strings are non-empty. The register flag is not checked.
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(uid);
    }
}
