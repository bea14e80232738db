/*
 * Declares a callback type with one onDone method that takes no arguments and returns nothing.
 */
package cn.m4399.operate.control.accountcenter;

public interface SimpleCallback {
    void onDone();
}
