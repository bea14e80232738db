/*
 * Holds a pre-login result code, the operator type and a masked phone number. The constructor
 * turns the operator string into one of four int constants.
 */
package cn.m4399.operate.control.onekey.api;

import android.support.annotation.NonNull;

public class PreLoginStatus {
    public static final int Mobile = 0;
    public static final int Unicom = 1;
    public static final int Telecom = 2;
    public static final int Other = 3;

    private final long code;
    private final int operatorType;
    private final String desensitisedPhone;

    public PreLoginStatus(long code, String operatorCode, String desensitisedPhone) {
        this.code = code;
        this.desensitisedPhone = desensitisedPhone;
        this.operatorType = toOperatorCode(operatorCode);
    }

    /**
     * "CM" maps to Mobile (0), "CU" to Unicom (1) and "CT" to Telecom (2). Anything else,
     * including null, maps to Other (3), because equals is called on the literal.
     */
    private static int toOperatorCode(String operatorCode) {
        if ("CM".equals(operatorCode)) {
            return Mobile;
        } else if ("CU".equals(operatorCode)) {
            return Unicom;
        } else if ("CT".equals(operatorCode)) {
            return Telecom;
        }
        return Other;
    }

    public long code() {
        return code;
    }

    public int operatorType() {
        return operatorType;
    }

    public String desensitisedPhone() {
        return desensitisedPhone;
    }

    @NonNull
    @Override
    public String toString() {
        // Includes the masked phone number as given.
        return "PreLoginStatus{" +
                "code=" + code +
                ", operatorType=" + operatorType +
                ", desensitisedPhone='" + desensitisedPhone + '\'' +
                '}';
    }
}
