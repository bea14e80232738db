/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api), a vendor library
 * that can't be had: a helper of its HttpRequester, the IP to reach the SDK's host by, when one is set
 * (system property ct.account.ip); null lets the host name resolve as usual.
 */
package cn.com.chinatelecom.account.api.http;

public class IpProvider {
    public static String getIp() {
        return System.getProperty("ct.account.ip");
    }
}
