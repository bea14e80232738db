/*
 * Stand-in for the temp-account SDK (com.ssjjsy.tempaccount), a vendor library that can't be had:
 * a device's temporary user.
 */
package com.ssjjsy.tempaccount;

public class TempUser {
    private final String account;
    private final String suid;

    TempUser(String account, String suid) {
        this.account = account;
        this.suid = suid;
    }

    /** The account the temporary user was bound to, "" while it is unbound. */
    public String a() {
        return account;
    }

    /** The temporary user's id. */
    public String b() {
        return suid;
    }

    @Override
    public String toString() {
        return "TempUser{account=" + account + ", suid=" + suid + "}";
    }
}
