package cn.m4399.operate;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The carriers of the one-key login, with the logo and privacy wording of each. The current one
 * is the SIM's carrier.
 */
public enum Carrier {
    Unicom("unicom"),
    Telecom("telecom");

    private final String key;

    Carrier(String key) {
        this.key = key;
    }

    /**
     * The SIM's carrier, or null when it has no one-key login (no SIM, China Mobile, others).
     */
    public static Carrier current() {
        TelephonyManager tm = (TelephonyManager) AppContextHolder.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
            return Unicom;
        }
        if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            return Telecom;
        }
        return null;
    }

    public int logoRes() {
        return ResourceUtils.getDrawableId("m4399_login_logo_" + key);
    }

    public int getPrivacyNameRes() {
        return ResourceUtils.getStringId(key + "_link_privacy_name");
    }

    public int getPrivacyUrlRes() {
        return ResourceUtils.getStringId("m4399_login_privacy_protocol_" + key);
    }
}
