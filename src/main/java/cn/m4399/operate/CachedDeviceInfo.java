package cn.m4399.operate;

/**
 * The device fields DeviceInfoCache gathers, with their checksum.
 */
public final class CachedDeviceInfo {
    private long timestamp;
    private String sdkInfo;
    private String mac;
    private String androidId;
    private String deviceId;
    private long checksum;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSdkInfo() {
        return sdkInfo;
    }

    public void setSdkInfo(String sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChecksum(long checksum) {
        this.checksum = checksum;
    }
}
