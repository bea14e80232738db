/*
 * Builds one device-info record from the SDK info string, MAC address and Android ID, stamps it
 * with an Adler-32 checksum of its fields, and caches it for the process. getInfo returns the
 * cached record once a build has succeeded. When buildInfo returns null, for a null context or
 * empty SDK info, nothing is cached and the next call with a context tries again.
 */
package cn.m4399.operate;

import android.content.Context;
import android.text.TextUtils;

import java.util.zip.Adler32;

/**
 * Builds and caches the device information.
 */
public class DeviceInfoCache {
    static final Object lock = new Object();
    private static CachedDeviceInfo info;

    /**
     * Make a checksum over the fields of the device info.
     *
     * @param deviceInfo The device information.
     * @return The checksum, or 0 if the info is null or its fields are empty.
     */
    static long checksum(CachedDeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            // The fields are joined without separators, so timestamp 1700 with sdk "a" hashes the
            // same as timestamp 170 with sdk "0a".
            String string = String.format("%s%s%s%s%s",
                    deviceInfo.getTimestamp(), deviceInfo.getSdkInfo(), deviceInfo.getMac(),
                    deviceInfo.getAndroidId(), deviceInfo.getDeviceId());
            if (!TextUtils.isEmpty(string)) {
                Adler32 adler32 = new Adler32();
                adler32.reset();
                adler32.update(string.getBytes());
                return adler32.getValue();
            }
        }

        return 0L;
    }

    private static CachedDeviceInfo buildInfo(Context context) {
        if (context != null) {
            synchronized (lock) {
                String sdk = AppInfoProvider.getInstance(context).getSdkInfo();
                if (TextUtils.isEmpty(sdk)) {
                    return null;
                }

                // Drops one trailing newline from the SDK info before it is stored and hashed.
                if (sdk.endsWith("\n")) {
                    sdk = sdk.substring(0, sdk.length() - 1);
                }

                CachedDeviceInfo deviceInfo = new CachedDeviceInfo();
                long epoch = System.currentTimeMillis();
                String mac = DeviceIdHelper.getMacAddress(context);
                String androidId = DeviceIdHelper.getAndroidId(context);
                deviceInfo.setMac(mac);
                // The MAC address doubles as the device id.
                deviceInfo.setDeviceId(mac);
                deviceInfo.setTimestamp(epoch);
                deviceInfo.setAndroidId(androidId);
                deviceInfo.setSdkInfo(sdk);

                // The checksum is set last so that it covers every field set above.
                deviceInfo.setChecksum(checksum(deviceInfo));
                return deviceInfo;
            }
        }

        return null;
    }

    public static synchronized CachedDeviceInfo getInfo(Context context) {
        if (info != null) {
            return info;
        }

        if (context != null) {
            info = buildInfo(context);
        }

        return info;
    }

}
