/*
 * Stores per-prefix flags for the floating ball through SdkContext string preferences: whether it
 * was clicked or dragged, whether this is the first start, and a click counter kept per calendar
 * day. Booleans are written as "true" or "false" strings and parsed back, with the default string
 * used when a key is absent. setPrefix lets the same instance address a different set of keys.
 */
package cn.m4399.operate.ui.widget.ball;

import cn.m4399.operate.SdkContext;

import java.util.Calendar;

public class BallStateStore {
    /*
     * Prefix prepended to every stored key.
     */
    private String prefix;

    public BallStateStore(String prefix) {
        this.prefix = prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void markBallClicked() {
        SdkContext.getInstance().putPref(prefix + "CLICK_BALL", "true");
    }

    public boolean isBallClicked() {
        return Boolean.parseBoolean(SdkContext.getInstance().getPref(
                prefix + "CLICK_BALL", "false"));
    }

    public void markBallDragged() {
        SdkContext.getInstance().putPref(prefix + "DRAG_BALL", "true");
    }

    public boolean isBallDragged() {
        return Boolean.parseBoolean(SdkContext.getInstance().getPref(
                prefix + "DRAG_BALL", "false"));
    }

    public void clearFistStart() {
        SdkContext.getInstance().putPref(prefix + "FIST_START", "false");
    }

    public boolean isFistStart() {
        return Boolean.parseBoolean(SdkContext.getInstance().getPref(
                prefix + "FIST_START", "true"));
    }

    /**
     * The key joins the year, Calendar.MONTH (zero-based) and the day, so the count starts again
     * each calendar day; after three increments on the same day this returns false.
     */
    public boolean isClickClockAvailable() {
        // 获取当前时间
        Calendar cal = Calendar.getInstance();
        String keyTime = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DATE);
        // 获取当天已经点击的次数，小于3时返回 true
        int clickTime = Integer.parseInt(SdkContext.getInstance().getPref(prefix+"CLICK_CLOCK_SATE" + keyTime, "0"));
        if(clickTime < 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads today's stored count, with "0" when absent, and writes back the count plus one under
     * the same dated key.
     */
    public void incrementClickClock() {
        // 获取当前时间
        Calendar cal = Calendar.getInstance();
        String keyTime = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DATE);
        // 获取当天已经点击的次数并加一
        int clickTime = Integer.parseInt(SdkContext.getInstance().getPref(prefix+"CLICK_CLOCK_SATE" + keyTime, "0"));
        clickTime++;
        SdkContext.getInstance().putPref(prefix+"CLICK_CLOCK_SATE" + keyTime, clickTime + "");
    }
}
