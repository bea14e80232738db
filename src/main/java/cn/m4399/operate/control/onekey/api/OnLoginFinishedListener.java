package cn.m4399.operate.control.onekey.api;

/**
 * The listener for {@link LoginNonPassword#login}.
 */
public interface OnLoginFinishedListener {
    /**
     * When the login result is ready.
     *
     * @param result Result code of the login.
     * @param msg    Message describing the login result.
     * @param user   The user info if the login is successful.
     */
    void onLoginFinished(long result, String msg, User user);
}
