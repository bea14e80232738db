/*
 * Holds one process-wide set of identifier strings (apdid, token, client key, tid, umid) and a
 * keyed token map, all in static fields that start empty. The setters, putToken and the two
 * restore overloads fill them. The getters and getSnapshot read them, and getSnapshot bundles the
 * five strings into an ApdidSnapshot. clear resets everything to empty strings, and isTokenStale
 * judges a token's age from ApdidCache timestamps.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Store for apdid tokens.
 */
public final class ApdidStore {
    /**
     * Keys are stored with the "apdidTokenCache" prefix, which getToken and putToken both add, so
     * callers pass the bare key.
     */
    private static Map<String, String> tokenCache = new HashMap<>();
    private static String apdid = "";
    private static String token = "";
    private static String clientKey = "";
    private static String tid = "";
    private static String umid = "";

    public static synchronized void init() {
        // no-op
    }

    /**
     * Returns true when the time since ApdidCache's last update for this key exceeds the maximum
     * interval. The parameter is the lookup key passed to ApdidCache, not the static token field.
     * Any failure is reported and counted as stale, so callers refresh rather than reuse.
     */
    public static synchronized boolean isTokenStale(Context context, String token) {
        try {
            // maximum age of a token in milliseconds, one day by default.
            long maxInterval = 86400000;
            try {
                maxInterval = ApdidCache.getMaxInterval(context);

                if (maxInterval < 0) {
                    maxInterval = 86400000;
                }
            } catch (Throwable e) {
                // keep the default
            }

            final long lastUpdateTime = ApdidCache.getLastUpdateTime(context, token);
            final long current = System.currentTimeMillis();
            // Math.abs makes a last-update time in the future count as age too: with the stored
            // time 5000 ms ahead of now, the delta is 5000.
            final long deltaInterval = Math.abs(current - lastUpdateTime);

            return deltaInterval > maxInterval;
        } catch (Throwable ex) {
            ErrorReporter.report(ex);
            return true;
        }
    }

    /**
     * Returns an empty string when the key is absent or when its stored value fails
     * StringUtils.isNotEmpty.
     */
    public static synchronized String getToken(String tokenKey) {
        String result = "";
        tokenKey = "apdidTokenCache" + tokenKey;
        if (tokenCache.containsKey(tokenKey)) {
            String oldToken = tokenCache.get(tokenKey);
            if (StringUtils.isNotEmpty(oldToken)) {
                result = oldToken;
            }
        }

        return result;
    }

    public static synchronized String getApdid() {
        return apdid;
    }

    public static synchronized String getApdidToken() {
        return token;
    }

    public static synchronized String getTid() {
        return tid;
    }

    public static synchronized String getUmid() {
        return umid;
    }

    public static synchronized String getClientKey() {
        return clientKey;
    }

    public static synchronized ApdidSnapshot getSnapshot() {
        ApdidSnapshot apdidModel = new ApdidSnapshot(
                apdid,
                token,
                clientKey,
                tid,
                umid
        );
        return apdidModel;
    }

    public static synchronized void putToken(String tokenKey, String token) {
        tokenKey = "apdidTokenCache" + tokenKey;
        if (tokenCache.containsKey(tokenKey)) {
            tokenCache.remove(tokenKey);
        }
        tokenCache.put(tokenKey, token);
    }

    public static void setApdid(String apdid) {
        ApdidStore.apdid = apdid;
    }

    public static void setApdidToken(String token) {
        ApdidStore.token = token;
    }

    public static void setClientKey(String s) {
        clientKey = s;
    }

    public static void setTid(String s) {
        tid = s;
    }

    public static void setUmid(String s) {
        umid = s;
    }

    /**
     * Restore tokens from a snapshot.
     *
     * @param snapshot A copy of tokens; ignored if null.
     */
    public static synchronized void restore(ApdidSnapshot snapshot) {
        if (snapshot != null) {
            apdid = snapshot.getApdid();
            token = snapshot.getToken();
            tid = snapshot.getTid();
            umid = snapshot.getUmid();
            clientKey = snapshot.getClientKey();
        }
    }

    /**
     * Restore tokens from a token info.
     *
     * @param info A copy of tokens; ignored if null.
     */
    public static synchronized void restore(ApdidTokenInfo info) {
        // Only apdid, token and client key are replaced; tid and umid keep their current values.
        if (info != null) {
            apdid = info.getApdid();
            token = info.getToken();
            clientKey = info.getClientKey();
        }
    }

    public static synchronized void clear() {
        tokenCache.clear();
        apdid = "";
        token = "";
        tid = "";
        umid = "";
        clientKey = "";
    }
}
