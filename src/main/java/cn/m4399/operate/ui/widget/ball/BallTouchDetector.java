/*
 * Turns MotionEvents on the ball into TouchAction events for a TouchListener, which AssistManager
 * attaches. onTouchEvent sends Touch when the finger goes down and notes whether the finger moved
 * more than 35 on either axis. When the finger lifts, it sends Drop after such a move, or Click
 * when the Touch was rejected. onDragEvent sends Drag with raw screen coordinates and then a final
 * Drop. The dragged and touchAccepted fields carry state across the calls of one gesture, so
 * attach must happen before any events arrive.
 */
package cn.m4399.operate.ui.widget.ball;

import android.os.Handler;
import android.view.MotionEvent;

public class BallTouchDetector implements StateAttachable {

    private TouchListener listener;
    private float downX;
    private float downY;
    private boolean dragged;
    private boolean touchAccepted;

    @Override
    public void attach(TouchListener listener, Handler mainHandler) {
        // The handler is ignored; only the listener is kept.
        this.listener = listener;
    }

    /**
     * Returns true once the gesture has moved past the threshold. dragged is cleared only by
     * onDragEvent's up event.
     */
    protected boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchAccepted = listener.onEvent(TouchAction.Touch);
                // Do not return here
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: finger down at (100,100), move to (130,140): dy is 40 > 35, so the
                // gesture is dragged. A move to (130,130) is not.
                if (Math.abs(x - downX) > 35 || Math.abs(y - downY) > 35) {
                    this.dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragged) {
                    // Drop the ball
                    listener.onEvent(TouchAction.Drop);
                    break;
                }
                // Treat any touch action as a click, perform the click operation
                // if onEvent(Touch) that was once dispatched had no effect
                // on the state.
                if (!touchAccepted) {
                    // onLongPress also sets touchAccepted, so an accepted long press holds back
                    // the click as well.
                    listener.onEvent(TouchAction.Click);
                }
                break;
            default:
                break;
        }
        return this.dragged;
    }

    /**
     * Reports raw screen coordinates, which AssistManager checks against the close area bounds and
     * passes to moveTo and dropAt. Always returns false.
     */
    protected boolean onDragEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int rawX1 = (int) motionEvent.getRawX();
                int rawY1 = (int) motionEvent.getRawY();
                listener.onEvent(TouchAction.Drag.withCoords(rawX1, rawY1));
                break;
            case MotionEvent.ACTION_UP:
                this.dragged = false;
                int rawX = (int) motionEvent.getRawX();
                int rawY = (int) motionEvent.getRawY();
                listener.onEvent(TouchAction.Drop.withCoords(rawX, rawY));
                break;
            default:
                break;
        }

        return false;
    }

    protected void onLongPress() {
        touchAccepted = listener.onEvent(TouchAction.LongPress);
    }

    /**
     * Touch Listener
     */
    public interface TouchListener {
        boolean onEvent(BallTouchDetector.TouchAction action);
    }

    /**
     * Touch action for the ball
     */
    public enum TouchAction {
        /**
         * This class never sends Timeout.
         */
        Click, Touch, Drag, Drop, LongPress, Timeout;

        /**
         * The coordinates live on the single enum constant, so each withCoords call overwrites
         * them for every holder of that constant.
         */
        int coordX;
        int coordY;

        public TouchAction withCoords(int dx, int dy) {
            coordX = dx;
            coordY = dy;
            return this;
        }

        public int getX() {
            return coordX;
        }

        public int getY() {
            return coordY;
        }
    }
}
