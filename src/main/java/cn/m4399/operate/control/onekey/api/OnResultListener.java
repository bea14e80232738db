package cn.m4399.operate.control.onekey.api;

/**
 * The listener for {@link LoginNonPassword#canSupport(OnResultListener)} and {@link
 * LoginNonPassword#init(Options, Client, OnResultListener)}.
 */
public interface OnResultListener {
    /**
     * Result from the api.
     *
     * @param result Result code of the API executed.
     * @param masked Extra result text from the API.
     */
    void onResult(long result, String masked);
}
