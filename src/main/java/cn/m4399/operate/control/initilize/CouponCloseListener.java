/*
 * Dismisses the manager's current coupon dialog when its close button is pressed, and does nothing
 * else.
 */
package cn.m4399.operate.control.initilize;

class CouponCloseListener implements AbsBaseDialog.CloseClickListener {

    final CouponLoadListener couponLoadListener;

    CouponCloseListener(CouponLoadListener couponLoadListener) {
        this.couponLoadListener = couponLoadListener;
    }

    @Override
    public void onClose() {
        couponLoadListener.manager.couponDialog.dismiss();
    }
}
