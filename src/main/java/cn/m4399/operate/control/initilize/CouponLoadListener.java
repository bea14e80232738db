/*
 * When a coupon arrives, builds a GetCouponDialog on the manager filled with the title, amount,
 * minimum-recharge message and expiry, and wires its success and close listeners. A fetch failure
 * does nothing.
 */
package cn.m4399.operate.control.initilize;

import android.app.Activity;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.coupon.Coupon;
import cn.m4399.operate.control.coupon.CouponFetcher;
import cn.m4399.operate.control.coupon.GetCouponDialog;

class CouponLoadListener implements CouponFetcher.CouponCallback {
    final Activity activity;
    final InitDialogManager manager;

    CouponLoadListener(InitDialogManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Coupon coupon) {
        // Same guard as for announcements: no second dialog while one is showing.
        if (manager.couponDialog == null || !manager.couponDialog.isShowing()) {
            manager.couponDialog = new GetCouponDialog(activity);
            manager.couponDialog.setTitleText(ResourceUtils.getString(
                    "m4399_ope_coupon_dialog_title"));
            manager.couponDialog.setMoneyText(String.valueOf(
                    coupon.getQuota()));
            // The resource is a format string, and the coupon's minimum recharge is substituted
            // into it.
            manager.couponDialog.setMessageText(String.format(ResourceUtils.getString
                            ("m4399_ope_coupon_pay_success_can_use"),
                    coupon.getMinRecharge()));
            // Expiry text is the label resource followed directly by the raw expire-time value,
            // with no separator added.
            manager.couponDialog.setValidityText(ResourceUtils.getString(
                    "m4399_ope_coupon_expire_time") + coupon.getExpireTime());
            manager.couponDialog.setSuccessListener(
                    new CouponGetListener(this));
            manager.couponDialog.setCloseListener(
                    new CouponCloseListener(this));
            manager.couponDialog.show();
        }

    }

    @Override
    public void onFailure() {

    }
}
