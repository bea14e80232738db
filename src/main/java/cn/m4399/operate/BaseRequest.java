package cn.m4399.operate;

/**
 * A cancellable request held by a task.
 */
public abstract class BaseRequest {
    protected Task owner;

    private boolean cancelled = false;

    /**
     * Get the owner of the request, the task.
     *
     * @return The task that holds the request.
     */
    public final Task getOwner() {
        return owner;
    }

    public final void cancel() {
        cancelled = true;
    }

    /**
     * Return whether the request is cancelled.
     *
     * @return True for cancelled.
     */
    public final boolean isCancelled() {
        return cancelled;
    }

}
