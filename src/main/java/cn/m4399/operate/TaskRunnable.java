/*
 * Worker loop that drains its owner's task list from front to back and tells the owner when it
 * stops.
 */
package cn.m4399.operate;

final class TaskRunnable implements Runnable {

    final TaskQueue owner;

    TaskRunnable(TaskQueue owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            while (!owner.tasks.isEmpty()) {
                Runnable runnable;
                // The head is read and removed together under the owner's lock.
                synchronized (owner) {
                    runnable = owner.tasks.get(0);
                    owner.tasks.remove(0);
                }
                if (runnable != null) {
                    try {
                        // A failing task is logged, and the loop moves on to the next one.
                        runnable.run();
                    } catch (Exception e) {
                        Logger.warn("queued task failed", e);
                    }
                }
            }
        } catch (Exception ignore) {
        } finally {
            // Runs however the loop ends, so the owner is notified every time the worker stops.
            owner.onWorkerFinished();
        }
    }
}
