package cn.m4399.operate;

/**
 * Outcome of a server call: its code, whether it succeeded and the server's message.
 */
public class ApiResult {
    private final int code;
    private final boolean success;
    private final String message;

    public ApiResult(int code, boolean success, String message) {
        this.code = code;
        this.success = success;
        this.message = message;
    }

    // The server's result value, e.g. the pay mark of a locked coupon.
    private String data;

    public ApiResult(int code, boolean success, String message, String data) {
        this(code, success, message);
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", success=" + success + ", message='" + message + "'}";
    }
}
