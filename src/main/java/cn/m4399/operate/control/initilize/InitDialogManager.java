/*
 * Process-wide singleton that runs the startup dialog chain. showAnnouncement fetches a notice for
 * the current activity, and closing that dialog or a 10605 failure leads on to loadCoupon. The
 * package-private dialog fields are shared with the listener classes, which use them to dismiss
 * dialogs and to skip duplicates.
 */
package cn.m4399.operate.control.initilize;

import android.app.Activity;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.control.coupon.CouponFetcher;
import cn.m4399.operate.control.coupon.GetCouponDialog;

public class InitDialogManager {
    private static InitDialogManager instance;
    AnnouncementDialog announcementDialog;
    GetCouponDialog couponDialog;

    private InitDialogManager() {
    }

    public static InitDialogManager getInstance() {
        // Locking on the class makes concurrent first calls create only one instance.
        synchronized (InitDialogManager.class) {
            if (instance == null) {
                instance = new InitDialogManager();
            }

            return (instance);
        }
    }

    /**
     * Uses the activity SdkContext reports as current when called, which may differ from the one
     * the announcement was built for.
     */
    final void showCoupon() {
        Activity activity = SdkContext.getInstance().getCurrentActivity();
        loadCoupon(activity);
    }

    private void loadAnnouncement(final Activity activity) {
        AnnouncementFetcher.fetchAnnouncement(new AnnouncementLoadListener(this, activity));
    }

    /**
     * The empty callback means a confirmed close causes nothing further locally.
     */
    void closeAnnouncement(int noticeId) {
        AnnouncementCloser.closeAnnouncement(new AnnouncementCloser.CloseCallback() {
                                                 @Override
                                                 public void onClosed() {

                                                 }
                                             }
                , noticeId);
    }

    final void loadCoupon(final Activity activity) {
        CouponFetcher.fetch(new CouponLoadListener(this, activity));
    }

    public void showAnnouncement() {
        Activity activity = SdkContext.getInstance().getCurrentActivity();
        loadAnnouncement(activity);
    }
}
