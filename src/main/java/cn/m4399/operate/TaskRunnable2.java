package cn.m4399.operate;

public final class TaskRunnable2 implements Runnable {

    final Action task;
    public TaskRunnable2(Action task){
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            task.perform();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
