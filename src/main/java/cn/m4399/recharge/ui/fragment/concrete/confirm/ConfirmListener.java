/*
 * Callbacks that a captcha confirmation view receives: a captcha validation result and a payment
 * confirm error.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

public interface ConfirmListener {
    /**
     * Notify View to update UI with the captcha validation result.
     */
    void onValidateResult(boolean showTips, int subcode, String tips);

    /**
     * Notify View to update UI when confirm pay incorrect.
     */
    void onConfirmError(boolean cancelable, String tips);
}
