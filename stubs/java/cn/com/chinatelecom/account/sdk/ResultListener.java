/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.sdk), a vendor library
 * that can't be had: the callback that gets each answer as JSON.
 */
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String json);
}
