package cn.m4399.operate;

import java.util.LinkedList;

/**
 * 序列任务队列
 */
public final class TaskQueue {
    private static TaskQueue INSTANCE = new TaskQueue();
    Thread worker = null;
    LinkedList<Runnable> tasks = new LinkedList<Runnable>();

    public static TaskQueue getInstance() {
        return INSTANCE;
    }

    public synchronized final void enqueue(final Runnable runnable) {
        tasks.add(runnable);
        if (worker == null) {
            worker = new Thread(new TaskRunnable(this));
            worker.start();
        }
    }

    /**
     * Called by the worker when the queue is empty; the next enqueue starts a new worker. A task
     * added after the worker found the queue empty starts one here.
     */
    synchronized final void onWorkerFinished() {
        worker = null;
        if (!tasks.isEmpty()) {
            worker = new Thread(new TaskRunnable(this));
            worker.start();
        }
    }
}
