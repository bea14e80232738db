/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api.util), a vendor
 * library that can't be had: a helper of its HttpRequester, whether the device is on Wi-Fi, and the SDK's server
 * host (system property ct.account.host).
 */
package cn.com.chinatelecom.account.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getHost() {
        return System.getProperty("ct.account.host", "ct-account.example");
    }
}
