/*
 * Runs the anti-addiction play timer. AntiBroadcast reports background state; each foreground
 * report adds interval seconds to timeLast and, while watching, to a per-uid AntiPrefs counter,
 * sending a heartbeat through HeartbeatManager each time timeLast crosses a multiple of
 * heartbeatInterval. Server replies come back through the AntiListener methods, which show bubbles
 * or dialogs through AntiDialogView or start a CountdownTask. The flags timeout, paused and
 * watching are shared by these paths; after destroy or release they stay set until start or
 * restartWatch resets them.
 */
package cn.m4399.operate.control.anti;

import android.app.Dialog;
import android.text.TextUtils;

import cn.m4399.operate.AuthConfig;
import cn.m4399.operate.BannerEntry;
import cn.m4399.operate.DialogEntity;
import cn.m4399.operate.CountdownConfig;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TaskHandler;
import cn.m4399.operate.control.initilize.InitDialogManager;

import java.util.HashMap;
import java.util.Map;

public class AntiControllerImpl extends AntiController implements AntiListener {

    /**
     * true: 不再显示浮标和弹窗。
     */
    private boolean timeout;
    /**
     * 是否处于后台。
     */
    private boolean paused;
    /**
     * 是否记录计时并发送心跳。
     */
    private boolean watching = true;

    /**
     * 计时周期
     */
    private int interval = 5;

    /**
     * Runs the tick and countdown tasks; start and restartWatch reset it, dropping anything still
     * pending.
     */
    private final TaskHandler handler = new TaskHandler();

    /**
     * Only one countdown exists at a time; onCountdownStart cancels the previous one.
     */
    private CountdownTask countdown;
    private final AntiBroadcast broadcast;

    /**
     * 从进入游戏至今的时间。
     */
    private int timeLast = 1;

    private final HeartbeatManager timeWatcher;
    private final AntiView dialogWatcher;

    private volatile Map<String, Dialog> dialogs;

    /**
     * The broadcast check is posted here, 5 seconds after construction, and its result arrives in
     * onBackgroundChanged.
     */
    AntiControllerImpl() {
        dialogWatcher = new AntiDialogView(this);
        timeWatcher = new HeartbeatManager(this);
        broadcast = new AntiBroadcast(this);
        broadcast.scheduleHeartbeat();

        dialogs = new HashMap<>();
    }

    /**
     * Posted to the handler rather than called directly, so heartbeats run in order with countdown
     * ticks.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            timeWatcher.sendHeartbeat(timeLast);
        }
    };

    /**
     * Stops any further bubbles and dialogs and sends one last heartbeat with the elapsed time.
     */
    private void markTimeout() {
        timeout = true;

        handler.post(tickTask);
    }

    /**
     * Cancels the countdown, stops watching, marks the session timed out and sets timeLast to -1;
     * only start or restartWatch clears these flags.
     */
    @Override
    public void destroy() {
        AntiLog.log("anti destroy");
        if (countdown != null) countdown.cancel();
        onPause();
        timeout = true;
        timeLast = -1;
        timeWatcher.reset();
    }

    /**
     * Same as destroy except that it calls clearPending on the heartbeat manager instead of reset.
     */
    public void release() {
        AntiLog.log("anti destroy");
        if (countdown != null) countdown.cancel();
        onPause();
        timeout = true;
        timeLast = -1;
        timeWatcher.clearPending();
    }

    @Override
    public void clearHeartbeatUid() {
        dialogWatcher.dismissDialogs();
        // Overwrites the stored last heartbeat uid with an empty string after closing any open
        // dialogs.
        SdkContext.getInstance().putPref("last_heartbeat_uid", "");
    }

    @Override
    public void restart() {
        // start still returns early when hasUidChanged is false, so a restart for the same uid
        // stops after destroy.
        destroy();
        start();
    }

    @Override
    public void suspend() {
        // Unlike restart, this goes through restartWatch, which skips the uid check and always
        // resumes watching.
        dialogWatcher.dismissDialogs();
        release();
        restartWatch();
    }

    @Override
    public boolean isBlocked() {
        // Mirrors the heartbeat manager's handled flag.
        return timeWatcher.handled;
    }

    @Override
    public void initSdk() {
        InitDialogManager.getInstance().showAnnouncement();
    }

    @Override
    public void putDialog(String type, Dialog dialog) {
        dialogs.put(type, dialog);
    }

    @Override
    public Map<String, Dialog> getDialogs() {
        return dialogs;
    }

    /**
     * 处理APP前后切换
     *
     * @param bg 前后台状态，false 在前台，true 在后台
     */
    @Override
    public void onBackgroundChanged(boolean bg) {
        // 记录前后台状态，处于后台时倒计时不运行
        paused = bg;
        // Nothing is counted in the background or once the heartbeat manager has handled the user.
        // timeLast still advances when not watching, but the stored counter and heartbeat do not.
        if (bg || timeWatcher.handled) return;
        timeLast += interval;
        if (!watching) return;
        // Per-uid seconds kept in prefs; the base constructor clears them once a day.
        AntiPrefs.addInt(timeWatcher.getUid(), interval);
        AntiLog.log("timeLast=%s,interval=%s,offset=%s", timeLast, timeWatcher.heartbeatInterval, interval);

        // Sends a heartbeat when timeLast crosses a multiple of heartbeatInterval; with
        // heartbeatInterval 60 and interval 5, timeLast runs 1, 6, …, 61, and 61 % 60 = 1 < 5
        // triggers one, while 66 gives 6 and does not.
        if (timeLast % timeWatcher.heartbeatInterval < interval) {
            handler.post(tickTask);
        }
    }

    /**
     * Does not cancel CountdownTask, which checks only cancelled and paused, not watching.
     */
    @Override
    public void onPause() {
        // 终止倒计时
        timeWatcher.setCountdownActive(false);
        // 停止计时和心跳
        watching = false;
    }

    @Override
    public void onResume() {
        // 唤起pending窗口
        timeWatcher.flushPending();
    }

    @Override
    public void resetTimer() {
        // Back to 1, the same value start uses, so the modulo check in onBackgroundChanged
        // realigns.
        timeLast = 1;
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    /**
     * For example, timeLast 61 plus d 30 gives 91, which is sent at once; later modulo checks
     * count from the shifted value.
     */
    @Override
    public void onDirtyTime(int d) {
        // 漏时，加上取到的数
        timeLast += d;
        // 发起一次心跳
        handler.post(tickTask);
        AntiLog.log("dirtyTime=%s,timeLast=%s", d, timeLast);
    }

    /**
     * 处理广告浮标显示。
     *
     * @param bubble 浮标信息
     */
    @Override
    public void onBubbleShow(BannerEntry bubble) {
        // 广告有效且未超时时显示浮标
        AntiLog.log("onBubbleShow->isTimeOut=%s,%s", bubble, timeout);
        // Bubbles with empty content, or any bubble after timeout, are dropped.
        if (TextUtils.isEmpty(bubble.getContent()) || timeout) {
            return;
        } else {
            dialogWatcher.showBubble(bubble);
        }
    }

    /**
     * 处理防沉迷错误码弹窗。
     *
     * @param dialog 错误码
     */
    @Override
    public void onDialogShow(DialogEntity dialog) {
        // A timed-out session also stops watching, so no more time is counted.
        if (timeout) {
            AntiLog.log("onDialogShow->dialog show but timeout is true");
            watching = false;
            return;
        }

        boolean show = true;
        // Only-first dialogs are shown once per uid: the key "<uid>_FIRST_INSTALL" is set true on
        // the first check, so later checks skip showing.
        if (dialog.isOnlyFirst()) {
            String firstInstallKey = SdkContext.getInstance().getUserInfo().getUid() + "_FIRST_INSTALL";
            show = !SdkContext.getInstance().getBooleanPref(firstInstallKey, false);
            SdkContext.getInstance().putBooleanPref(firstInstallKey, true);
        }

        AntiLog.log("onDialogShow->show=%s,dialog=%s", show, dialog);
        if (show) {
            dialogWatcher.showDialog(dialog);
        } else {
            // A skipped dialog still flushes pending windows so they are not left waiting.
            timeWatcher.flushPending();
        }
    }


    @Override
    public void onDialogShowWithData(final AuthConfig dialog, final Map<String, Object> mDataJson) {
        // Follows the same timeout and show-once-per-uid rules as onDialogShow.
        if (timeout) {
            AntiLog.log("onDialogShow->dialog show but timeout is true");
            watching = false;
            return;
        }

        boolean show = true;
        if (dialog.isOnlyFirst()) {
            String firstInstallKey = SdkContext.getInstance().getUserInfo().getUid() + "_FIRST_INSTALL";
            show = !SdkContext.getInstance().getBooleanPref(firstInstallKey, false);
            SdkContext.getInstance().putBooleanPref(firstInstallKey, true);
        }

        AntiLog.log("onDialogShow->show=%s,dialog=%s", show, dialog);
        if (show) {
            dialogWatcher.showAuthDialog(dialog, mDataJson);
        } else {
            timeWatcher.flushPending();
        }
    }

    /**
     * 处理防沉迷错误码显示后的倒计时。
     *
     * @param dialog   错误码
     * @param bubble   记录浮标信息
     * @param remaining 记录倒计时剩余时间
     */
    @Override
    public void onCountdownStart(DialogEntity dialog, CountdownConfig bubble, int remaining) {
        // The new task first runs 5000 ms later.
        if (countdown != null) {
            countdown.cancel();
        }
        countdown = new CountdownTask(dialog, bubble, remaining);
        handler.postDelayed(countdown, 5000);
    }

    /**
     * Each run takes 5 seconds off remaining and picks a bubble or the final dialog; the handler's
     * postDelayed runs it every 5000 ms until it is cancelled.
     */
    private class CountdownTask implements Runnable {

        private boolean cancelled;

        private final CountdownConfig bubble;
        private final DialogEntity dialog;
        private int remaining;

        CountdownTask(DialogEntity dialog, CountdownConfig bubble, int secs) {
            this.bubble = bubble;
            this.dialog = dialog;
            this.remaining = secs;
        }

        /**
         * Removing it from the handler drops a pending run; the cancelled flag covers a run
         * already taken from the queue.
         */
        void cancel() {
            cancelled = true;
            remaining = 0;
            handler.remove(this);
        }

        @Override
        public void run() {
            // A paused run returns without subtracting; the handler runs it again 5000 ms later.
            if (cancelled || paused) return;// Exit if cancelled or paused.

            remaining -= 5;
            AntiLog.log("count down remain =%s", remaining);

            // A positive threshold shows that threshold's banner if one exists; 0 means time is
            // up, so the final dialog is shown, the task is cancelled and the session is marked as
            // timed out; a negative result does nothing.
            int threshold = AntiUtils.findThreshold(remaining, bubble.getThresholds());
            if (threshold > 0) {
                BannerEntry banner = bubble.getBanner(threshold);
                if (banner != null) {
                    dialogWatcher.showBubble(banner);
                }

            } else if (threshold == 0) {
                dialogWatcher.showDialog(dialog);
                cancelled = true;

                markTimeout();
            }
        }
    }

    @Override
    public void start() {
        // 当前用户和最近一次心跳的uid 如果一致不需要重置，直接return
        if (!timeWatcher.hasUidChanged()) {
            return;
        }
        AntiLog.log("start watch");
        // Registers the receiver once, drops pending handler tasks, closes dialogs and restores
        // the flags, then sends a heartbeat with timeLast 1.
        broadcast.register();
        handler.reset();

        dialogWatcher.dismissDialogs();

        timeLast = 1;
        timeout = false;
        watching = true;
        timeWatcher.setCountdownActive(false);

        // 立即发起一次心跳
        handler.post(tickTask);
    }

    // 释放掉资源，再启动
    public void restartWatch() {
        // Same reset as start but with no uid check.
        broadcast.register();
        handler.reset();

        dialogWatcher.dismissDialogs();

        timeLast = 1;
        timeout = false;
        watching = true;
        timeWatcher.setCountdownActive(false);

        handler.post(tickTask);
    }
}
