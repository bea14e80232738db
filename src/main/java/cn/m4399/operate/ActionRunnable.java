/*
 * Runs an Action's perform call as a Runnable and hands any thrown Exception to ErrorReporter.
 */
package cn.m4399.operate;

public final class ActionRunnable implements Runnable {

    final Action task;
    public ActionRunnable(Action task){
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            task.perform();
        } catch (Exception e) {
            // Exceptions end here instead of reaching the thread that called run.
            ErrorReporter.report(e);
        }
    }
}
