package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * What the game tells the SDK at init: its game key, its context, the screen orientation, where
 * the floating ball starts and whether the SDK runs in debug mode.
 */
public class OperateCenterConfig {
    public enum PopWinPosition {
        POS_LEFT, POS_RIGHT, POS_TOP, POS_BOTTOM
    }

    private Context appContext;
    private String gameKey;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private PopWinPosition popWinPosition = PopWinPosition.POS_LEFT;
    private boolean debugEnabled;

    public OperateCenterConfig(Context context, String gameKey) {
        this.appContext = context.getApplicationContext();
        this.gameKey = gameKey;
    }

    public OperateCenterConfig setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public OperateCenterConfig setPopWinPosition(PopWinPosition popWinPosition) {
        this.popWinPosition = popWinPosition;
        return this;
    }

    public OperateCenterConfig setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        return this;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getGameKey() {
        return gameKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getLoginOrientation() {
        return orientation;
    }

    public PopWinPosition getPopWinPosition() {
        return popWinPosition;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }
}
