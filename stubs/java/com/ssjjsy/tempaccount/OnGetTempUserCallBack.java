/*
 * Stand-in for the temp-account SDK (com.ssjjsy.tempaccount), a vendor library that can't be had:
 * the callback that receives the device's temporary user.
 */
package com.ssjjsy.tempaccount;

public interface OnGetTempUserCallBack {
    /** The temporary user was found or made. */
    void a(TempUser tempUser);

    /** No temporary user: an error code and its message. */
    void a(int code, String message);

    void onCancel();
}
