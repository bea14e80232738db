package cn.m4399.operate.control.anti;

import cn.m4399.operate.AuthConfig;
import cn.m4399.operate.BannerEntry;
import cn.m4399.operate.DialogEntity;

import java.util.Map;

/**
 * View part of the anti module, supports functions as below:
 * <ul>
 * <li>Shows bubble view
 * <li>Shows alert dialog.
 * <li>Shows auth dialog.
 * <li>Fills data with view which is going to be shown.
 * </ul>
 */
interface AntiView {
    /**
     * Shows an alert dialog with specified data.
     *
     * @param callback data to update view.
     */
    void showDialog(DialogEntity callback);

    /**
     * Shows auth dialog with specified data.
     *
     * @param config data to update view.
     */
    void showAuthDialog(AuthConfig config, Map<String, Object> data);

    /**
     * Shows a bubble.
     *
     * @param bubble data to update view.
     */
    void showBubble(BannerEntry bubble);

    /**
     * Dismisses the dialog and the bubble present on screen.
     */
    void dismissDialogs();
}
