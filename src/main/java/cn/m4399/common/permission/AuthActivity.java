package cn.m4399.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.screenshot.ScreenshotHelper;

/**
 * A window-less activity that asks Android for what the SDK needs: runtime permissions (for
 * PermissionHelper), or, with "screenshot_request", the screen capture whose picture goes to the
 * share dialog (which finishes this activity when it closes).
 */
public class AuthActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";
    private static final int PERMISSION_REQUEST = 10085;
    private static final int CAPTURE_REQUEST = 10086;

    private ScreenshotHelper screenshotHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("screenshot_request", false)) {
            screenshotHelper = new ScreenshotHelper(this);
            screenshotHelper.getCapturer().requestPermission(this);
            return;
        }
        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        String rationale = intent.getStringExtra(EXTRA_RATIONALE);
        if (!TextUtils.isEmpty(rationale)) {
            ToastUtils.show(this, rationale);
        }
        requestPermissions(permissions, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = PermissionHelper.takePending();
        finish();
        if (callback == null) {
            return;
        }
        if (grantResults.length == 0) {
            callback.onCancelled();
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permissions[i])) {
                    callback.onDenied();
                } else {
                    callback.onPermanentlyDenied();
                }
                return;
            }
        }
        callback.onGranted();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_REQUEST && resultCode == RESULT_OK && screenshotHelper != null) {
            screenshotHelper.startCapture(resultCode, data);
        } else {
            finish();
        }
    }
}
