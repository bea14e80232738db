/*
 * After a successful coupon claim, shows a long toast on the activity the dialog was built for,
 * then dismisses the manager's coupon dialog.
 */
package cn.m4399.operate.control.initilize;

import android.widget.Toast;

import cn.m4399.operate.ResourceUtils;

class CouponGetListener implements AbsBaseDialog.SuccessListener {
    final CouponLoadListener couponLoadListener;

    CouponGetListener(CouponLoadListener couponLoadListener) {
        this.couponLoadListener = couponLoadListener;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(
                couponLoadListener.activity,
                ResourceUtils.getString(
                        ("m4399_ope_coupon_dialog_get_success")),
                Toast.LENGTH_LONG).show();
        couponLoadListener.manager.couponDialog.dismiss();
    }
}
