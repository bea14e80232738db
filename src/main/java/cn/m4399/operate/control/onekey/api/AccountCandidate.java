/*
 * Immutable holder for one account offered during account negotiation. Calling onSelected passes
 * the candidate itself to LoginManager as the chosen account.
 */
package cn.m4399.operate.control.onekey.api;

import cn.m4399.operate.LoginManager;

/**
 * Wraps an account candidate offered for selection.
 */
public class AccountCandidate {
    private final String uid;
    private final String username;
    private final String nick;
    private final String loginTime;
    private final String avatar;

    public AccountCandidate(String uid, String username, String nick, String loginTime,
            String avatar) {
        this.uid = uid;
        this.username = username;
        this.nick = nick;
        this.loginTime = loginTime;
        this.avatar = avatar;
    }

    public String uid() {
        return uid;
    }

    public String username() {
        return username;
    }

    public String nick() {
        return nick;
    }

    public String loginTime() {
        return loginTime;
    }

    public String avatar() {
        return avatar;
    }

    /**
     * Selection is reported back through the LoginManager singleton.
     */
    public void onSelected() {
        LoginManager.getInstance().onAccountNegotiated(this);
    }
}
