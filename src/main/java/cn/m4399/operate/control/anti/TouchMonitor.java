/*
 * Callback that receives raw touch events from anti dialogs.
 */
package cn.m4399.operate.control.anti;

import android.view.MotionEvent;

/**
 * Receives the touch events of the anti dialogs.
 */
public interface TouchMonitor {
    void onTouch(MotionEvent event);
}
