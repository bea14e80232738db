/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api), a vendor library
 * that can't be had: a helper of its HttpRequester, a URL's host as an IPv4 address, and that address as
 * the int ConnectivityManager.requestRouteToHost takes (first byte lowest).
 */
package cn.com.chinatelecom.account.api.http;

import java.net.InetAddress;
import java.net.URL;

public class AddressUtils {
    public static String resolve(String url) {
        try {
            return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static int toInt(String ip) {
        if (ip == null) {
            return -1;
        }
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        int address = 0;
        for (int i = 3; i >= 0; i--) {
            address = (address << 8) | (Integer.parseInt(parts[i]) & 0xff);
        }
        return address;
    }
}
