package cn.m4399.operate;

import java.util.concurrent.Future;

/**
 * This interface declare a method to submit asynchronous task.
 */
public interface TaskExecutor {
    /**
     * Submit a task for asynchronous execution, and return a <tt>Future</tt>
     * respresenting pending completion of the task.
     */
    Future<Payload> submit(BaseRequest task);
}
