package cn.m4399.common.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Asks Android for runtime permissions on behalf of the SDK. Permissions already held are
 * granted at once; the others are asked through AuthActivity, which reports to the callback.
 */
public class PermissionHelper {
    private static PermissionCallback pending;

    public boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public void request(Context context, PermissionCallback callback, String rationale, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= hasPermission(context, permission);
        }
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }
        pending = callback;
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(AuthActivity.EXTRA_PERMISSIONS, permissions);
        intent.putExtra(AuthActivity.EXTRA_RATIONALE, rationale);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void requestPermissions(Context context, PermissionCallback callback, String rationale, String... permissions) {
        request(context, callback, rationale, permissions);
    }

    /**
     * Hands the waiting callback to AuthActivity once, when Android has answered.
     */
    static PermissionCallback takePending() {
        PermissionCallback callback = pending;
        pending = null;
        return callback;
    }
}
