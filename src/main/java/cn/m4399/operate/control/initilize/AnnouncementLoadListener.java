/*
 * Turns a fetched announcement into a dialog stored on the manager, or falls back to the coupon
 * offer on a 10605 failure.
 */
package cn.m4399.operate.control.initilize;

import android.app.Activity;

class AnnouncementLoadListener implements AnnouncementFetcher.AnnouncementCallback {
    final InitDialogManager manager;
    final Activity activity;

    AnnouncementLoadListener(InitDialogManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onNoticeLoaded(AnnouncementInfo info) {

        // A dialog that is already showing blocks a new one, so repeated fetches don't stack
        // dialogs; a dismissed dialog is replaced.
        if (manager.announcementDialog == null || !manager.announcementDialog.isShowing()) {
            // Fresh for each dialog: the check listener writes to it and the close listener reads
            // it.
            final boolean[] checked = new boolean[1];
            checked[0] = false;
            manager.announcementDialog = new AnnouncementDialog(activity);
            manager.announcementDialog.setTitleText(info.getTitle());
            manager.announcementDialog.setMessageText(info.getContent());
            manager.announcementDialog.setCloseListener(new AnnouncementCloseListener(this, checked, info));
            manager.announcementDialog.setCheckListener(
                    new AnnouncementDialog.AnnouncementCheckListener() {
                        @Override
                        public void onChecked(boolean isChecked) {
                            checked[0] = isChecked;
                        }
                    });
            manager.announcementDialog.show();
        }
    }

    @Override
    public void onNoticeFailed(int code) {
        // Only code 10605 leads on to the coupon; HTTP failures stop the chain here.
        if (code == 10605) {
            manager.showCoupon();
        }
    }
}
