package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tasks on the main thread: post runs a task once, postDelayed runs it every delay
 * milliseconds until it is removed or the handler is reset.
 */
public class TaskHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Runnable, Runnable> repeating = new HashMap<>();

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(final Runnable task, final long delayMillis) {
        remove(task);
        Runnable repeat = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, delayMillis);
                task.run();
            }
        };
        repeating.put(task, repeat);
        handler.postDelayed(repeat, delayMillis);
    }

    public void remove(Runnable task) {
        Runnable repeat = repeating.remove(task);
        if (repeat != null) {
            handler.removeCallbacks(repeat);
        }
        handler.removeCallbacks(task);
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        repeating.clear();
    }
}
