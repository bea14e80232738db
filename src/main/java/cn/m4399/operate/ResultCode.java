package cn.m4399.operate;

public class ResultCode {

    /**
     * Return code for success or ok.
     */
    public static final long SUCCESS = 0;
    public static final long OK = 0;

    /**
     * The code for failed of request.
     */

    public static final long FAILED = 3;

    /**
     * Failed to bind with current Activity.
     */
    static final long ERROR_INVALID_ACTIVITY = 1;
    /**
     * Failed to register the listener.
     */
    static final long ERROR_INVALID_LISTENER = 2;

    /**
     * Handle internal error for apis.
     */
    static final long ERROR_INVALID_NEGOTIATION = 4;

    /**
     * Current User has logged in.
     */
    public static final long ERROR_MULTI_USER = 100001;
    /**
     * The entry point has been destroyed.
     */
    public static final long ERROR_OBJECT_DEAD = 100002;

    /**
     * 剩余额度不支持
     */
    public static final long ERROR_OVER_LIMIT = -10008;

    /**
     * 在调用其他接口的时候，如果没有执行过init接口，会返回这个code
     */
    public static final long ERROR_NOT_INITED = 80103;

    /**
     * 在调用其他接口的时候，如果没有执行过preLogin接口，会返回这个code
     */
    public static final long ERROR_NOT_PRE_LOGIN = 80104;

    /**
     * 在接口请求过程中，有可能出现异常，会返回这个code
     */
    public static final long ERROR_ABNORMAL_RESPONSE = 80101;
}
