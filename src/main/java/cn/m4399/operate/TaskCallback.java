package cn.m4399.operate;

/**
 * Callback that receives a {@link TaskResult}.
 */
public abstract interface TaskCallback<T> {

    public abstract void onResult(TaskResult<T> result);

}
