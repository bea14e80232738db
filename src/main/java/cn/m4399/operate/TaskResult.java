package cn.m4399.operate;

/**
 * The outcome of one step of the one-key login: a code, whether it succeeded, a message and the
 * data it produced. Code 0, and CACHED (a still valid earlier result reused), are successes.
 */
public class TaskResult<T> {
    public static final long CACHED = 1L;

    private final long code;
    private final boolean success;
    private final String message;
    private final T data;

    public TaskResult(long code) {
        this(code, code == ResultCode.SUCCESS || code == CACHED, "", null);
    }

    public TaskResult(long code, boolean success, String message) {
        this(code, success, message, null);
    }

    public TaskResult(long code, boolean success, int messageRes) {
        this(code, success, AppContextHolder.getString(messageRes), null);
    }

    public TaskResult(long code, boolean success, int messageRes, T data) {
        this(code, success, AppContextHolder.getString(messageRes), data);
    }

    public TaskResult(long code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TaskResult{code=" + code + ", success=" + success + ", message='" + message + "', data=" + data + '}';
    }
}
