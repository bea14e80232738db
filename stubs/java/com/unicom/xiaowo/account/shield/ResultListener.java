/*
 * Stand-in for China Unicom's one-key login SDK (com.unicom.xiaowo.account.shield), a vendor
 * library that can't be had: the callback that gets each answer as JSON.
 */
package com.unicom.xiaowo.account.shield;

public interface ResultListener {
    void onResult(String json);
}
