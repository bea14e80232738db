/*
 * Callback for three outcomes: a JSON result, an error code with a message, or a cancel.
 */
package cn.m4399.operate;

public interface ResultCallback {

    void onResult(String json);

    void onError(int code, String msg);

    void onCancel();
}
