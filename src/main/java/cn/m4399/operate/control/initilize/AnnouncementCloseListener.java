/*
 * Closes the announcement dialog, tells the server to stop showing this notice if the "don't
 * remind" box was ticked, and then starts the coupon fetch, so the coupon offer follows the
 * announcement.
 */
package cn.m4399.operate.control.initilize;

class AnnouncementCloseListener implements AbsBaseDialog.CloseClickListener {

    final AnnouncementLoadListener loadListener;
    /**
     * One-element array shared with the dialog's check listener, so a box state set after
     * construction is still seen here.
     */
    final boolean[] checked;
    final AnnouncementInfo info;

    AnnouncementCloseListener(final AnnouncementLoadListener loadListener,
                              final boolean[] checked, final AnnouncementInfo info) {
        this.loadListener = loadListener;
        this.checked = checked;
        this.info = info;
    }


    @Override
    public void onClose() {
        loadListener.manager.announcementDialog.dismiss();

        if (checked[0]) {
            loadListener.manager.closeAnnouncement(info.getNoticeId());
        }
        loadListener.manager.loadCoupon(loadListener.activity);
    }
}
