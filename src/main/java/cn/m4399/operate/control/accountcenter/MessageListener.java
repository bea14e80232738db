/*
 * Callback through which one text message is handed to a listener.
 */
package cn.m4399.operate.control.accountcenter;

public interface MessageListener {
    public void onMessage(final String message);
}
