/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api), a vendor library
 * that can't be had: the timeouts of a request, in milliseconds.
 */
package cn.com.chinatelecom.account.api;

public class CtSetting {
    private final int connTimeout;
    private final int readTimeout;
    private final int totalTimeout;

    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }

    public static int getConnTimeout(CtSetting setting) {
        return setting == null ? 3000 : setting.connTimeout;
    }

    public static int getReadTimeout(CtSetting setting) {
        return setting == null ? 3000 : setting.readTimeout;
    }

    public static int getTotalTimeout(CtSetting setting) {
        return setting == null ? 5000 : setting.totalTimeout;
    }
}
