/*
 * Abstract facade for the anti-addiction mechanism, and create always returns AntiControllerImpl.
 * The base constructor runs before the subclass and clears stored counters once per day: if
 * today's key reads 0, every AntiPrefs value is cleared and the key is saved as 1.
 */
package cn.m4399.operate.control.anti;

import android.app.Dialog;

import java.util.Map;

/**
 * Facade of whole anti mechanism, start/suspend/restart watcher for current
 * anti data.
 */
public abstract class AntiController {
    public static AntiController create() {
        return new AntiControllerImpl();
    }

    /**
     * For example, the first creation on a new day finds the key absent (0), clears everything and
     * saves 1; a second creation the same day sees 1 and keeps what has accumulated.
     */
    AntiController() {
        String todayKey = AntiUtils.getTodayKey();
        if (AntiPrefs.getInt(todayKey) == 0) {
            AntiPrefs.clearAll();
            AntiPrefs.saveInt(todayKey, 1);
        }
    }

    /**
     * 启动计时。
     */
    public abstract void start();

    /**
     * 销毁数据。
     */
    public abstract void destroy();

    /**
     * 清除心跳 UID。
     */
    public abstract void clearHeartbeatUid();

    /**
     * 执行重启。
     * <p/>
     * 等价于 {@link #destroy()} 后 {@link #start()}。
     */
    public abstract void restart();

    /**
     * 释放当前计时后重新开始监控。
     */
    public abstract void suspend();

    /**
     * 标识用户是否被屏蔽。
     */
    public abstract boolean isBlocked();

    /**
     * 公告显示
     */
    public abstract void initSdk();

    /**
     * Stores a dialog under its type; a second dialog of the same type replaces the first.
     */
    public abstract void putDialog(String type, Dialog dialog);

    public abstract Map<String, Dialog> getDialogs();

    // The names the SDK's other parts call, each handing on to the member above that does it.

    /** A user logged in: starts timing for the user. */
    public void onLogin() {
        start();
    }

    /** The user logged out. */
    public void onLogout() {
        destroy();
    }

    /** A logout is on its way: closes the dialogs and forgets the last user. */
    public void onLogoutRequested() {
        clearHeartbeatUid();
    }

    /** The user center is about to switch the user. */
    public void collect() {
        clearHeartbeatUid();
    }

    /** Another user took over. */
    public void onUserSwitched() {
        restart();
    }

    /** The saved session was validated at init. */
    public void reset() {
        restart();
    }

    /** The user's ID info changed: the server judges the user again. */
    public void onIdInfoUpdated() {
        suspend();
    }

    /** The user's identity was checked on the foreign page. */
    public void onUserValidated() {
        suspend();
    }

    /** The real-name form of the anti popup succeeded, as the popup's own real-name button does. */
    public void onNameAuthSuccess() {
        initSdk();
    }

    /** An anti popup holds the user. */
    public boolean isRunning() {
        return isBlocked();
    }
}
