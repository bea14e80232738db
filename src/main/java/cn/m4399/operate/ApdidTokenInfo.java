package cn.m4399.operate;

/**
 * Device tokens as a token request returns them: the apdid, its token and the client key.
 */
public final class ApdidTokenInfo extends ApdidSnapshot {

    public ApdidTokenInfo(String apdid, String token, String clientKey) {
        super(apdid, token, clientKey, "", "");
    }
}
