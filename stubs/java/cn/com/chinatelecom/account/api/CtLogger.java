/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api), a vendor library
 * that can't be had: a helper of its HttpRequester, the SDK's log.
 */
package cn.com.chinatelecom.account.api;

import android.util.Log;

public class CtLogger {
    public static void log(String tag, String msg) {
        Log.d("CtAccount-" + tag, msg);
    }

    public static void log(String tag, String msg, Throwable e) {
        Log.d("CtAccount-" + tag, msg, e);
    }
}
