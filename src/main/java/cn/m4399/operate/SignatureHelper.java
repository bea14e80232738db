package cn.m4399.operate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * The MD5 of the app's signing certificate, as payment requests send it. init clears the value
 * kept from the last sign.
 */
public final class SignatureHelper {
    private static String signature;

    public static synchronized void init() {
        signature = null;
    }

    @SuppressWarnings("deprecation")
    public static synchronized String sign(Context context) {
        if (signature == null) {
            try {
                Signature[] signatures = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                signature = signatures == null || signatures.length == 0 ? ""
                        : ParseUtils.md5(signatures[0].toCharsString());
            } catch (PackageManager.NameNotFoundException e) {
                signature = "";
            }
        }
        return signature;
    }
}
