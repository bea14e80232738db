package cn.m4399.common.permission;

/**
 * Hears how a permission request ended. A refusal with "don't ask again", or the request closed
 * without an answer, counts as a plain refusal unless the caller wants to tell them apart.
 */
public abstract class PermissionCallback {
    public abstract void onGranted();

    public abstract void onDenied();

    public void onPermanentlyDenied() {
        onDenied();
    }

    public void onCancelled() {
        onDenied();
    }
}
