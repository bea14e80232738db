package cn.m4399.operate;

import android.content.Context;

/**
 * The saved times of the device-token cache, in the shared preferences "apdid_cache".
 */
public final class ApdidCache {

    public static long getMaxInterval(Context context) {
        return context.getSharedPreferences("apdid_cache", Context.MODE_PRIVATE).getLong("max_interval", -1);
    }

    public static long getLastUpdateTime(Context context, String token) {
        return context.getSharedPreferences("apdid_cache", Context.MODE_PRIVATE).getLong("update_time_" + token, 0);
    }
}
