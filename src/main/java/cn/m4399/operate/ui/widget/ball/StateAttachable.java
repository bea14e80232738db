/*
 * Hands a touch listener and a main-thread Handler to ball states and to the touch detector.
 */
package cn.m4399.operate.ui.widget.ball;

import android.os.Handler;

public interface StateAttachable {

    void attach(BallTouchDetector.TouchListener listener, Handler mainHandler);
}
