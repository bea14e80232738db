package cn.m4399.operate;

/**
 * A copy of the device tokens that ApdidStore holds.
 */
public class ApdidSnapshot {
    private final String apdid;
    private final String token;
    private final String clientKey;
    private final String tid;
    private final String umid;

    public ApdidSnapshot(String apdid, String token, String clientKey, String tid, String umid) {
        this.apdid = apdid;
        this.token = token;
        this.clientKey = clientKey;
        this.tid = tid;
        this.umid = umid;
    }

    public String getApdid() {
        return apdid;
    }

    public String getToken() {
        return token;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getTid() {
        return tid;
    }

    public String getUmid() {
        return umid;
    }
}
