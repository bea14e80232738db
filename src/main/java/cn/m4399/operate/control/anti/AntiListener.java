/*
 * Callback interface through which the anti-addiction parts report events to the controller.
 * AntiControllerImpl implements it and hands itself to AntiBroadcast, HeartbeatManager and
 * AntiDialogView.
 */
package cn.m4399.operate.control.anti;

import java.util.Map;

import cn.m4399.operate.AuthConfig;
import cn.m4399.operate.BannerEntry;
import cn.m4399.operate.DialogEntity;
import cn.m4399.operate.CountdownConfig;

/**
 * 防沉迷事件回调接口
 */
interface AntiListener {
    /**
     * App屏幕前后台切换通知
     *
     * @param bg false/切换到前台，true/切换到后台
     */
    void onBackgroundChanged(boolean bg);

    /**
     * 显示广告浮标
     *
     * @param bubble BannerEntry {@link BannerEntry}
     */
    void onBubbleShow(BannerEntry bubble);

    /**
     * 显示防沉迷弹窗
     *
     * @param dialog 防沉迷弹窗{@link DialogEntity}
     */
    void onDialogShow(DialogEntity dialog);

    /**
     * Like onDialogShow, but for an AuthConfig dialog whose data map is passed through to the
     * view.
     */
    void onDialogShowWithData(final AuthConfig dialog, final Map<String, Object> mDataJson);
    /**
     * 防沉迷倒计时事件回调。
     *
     * @param dialog 倒计时结束时显示的弹窗
     * @param callback 倒计时期间用于获取浮标{@link CountdownConfig}
     * @param remaining 剩余时间
     */
    void onCountdownStart(DialogEntity dialog, CountdownConfig callback, int remaining);

    /**
     * 终止倒计时并停止计时。
     */
    void onPause();

    /**
     * 重置计时。
     */
    void resetTimer();

    /**
     * 唤起挂起的窗口。
     */
    void onResume();

    /**
     * 销毁防沉迷数据。
     */
    void onDestroy();

    /**
     * Reports seconds that were not counted; the implementation adds them to the elapsed time and
     * sends a heartbeat at once.
     */
    void onDirtyTime(int dirtyTime);
}
