/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api.util), a vendor
 * library that can't be had: a helper of its HttpRequester, the device's id (ANDROID_ID).
 */
package cn.com.chinatelecom.account.api.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
