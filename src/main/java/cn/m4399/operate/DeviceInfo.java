package cn.m4399.operate;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device as the server sees it. The channel id stays null until the game center has answered.
 */
public class DeviceInfo {
    private final String deviceId;
    private String channelId;
    private String udid = "";

    public DeviceInfo(Context context) {
        deviceId = ClipboardUtils.getDeviceId(context);
    }

    public static String getOsName() {
        return "android";
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getModelVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("DEVICE_IDENTIFIER", deviceId).put("OS", getOsName())
                .put("MODEL", getModel()).put("SYSTEM_VERSION", getModelVersion())
                .put("UDID", udid).put("CHANNEL", channelId == null ? "" : channelId);
    }
}
