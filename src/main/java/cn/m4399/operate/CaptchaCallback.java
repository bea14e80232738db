package cn.m4399.operate;

/**
 * The host of a captcha page: shows progress while a captcha request runs and ends the page once
 * the captcha passed.
 */
public interface CaptchaCallback {
    void showLoading();

    void hideLoading();

    void onVerifySuccess();
}
