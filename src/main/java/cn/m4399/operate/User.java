package cn.m4399.operate;

/**
 * The logged-in user as the game sees it.
 */
public class User {
    private String uid = "";
    private String suid = "";
    private String name = "";
    private String nick = "";
    private String state = "";
    private boolean activated;
    private int phoneBound = -1;
    private String bindedPhone = "";
    private int vipState;
    private boolean idCheckedReal;
    private int idcardState;
    private boolean idcardEditable;

    public User() {
    }

    public User(String uid, String suid, String name, String nick, String state, boolean activated,
                int phoneBound, String bindedPhone, int vipState, boolean idCheckedReal,
                int idcardState, boolean idcardEditable) {
        this.uid = uid;
        this.suid = suid;
        this.name = name;
        this.nick = nick;
        this.state = state;
        this.activated = activated;
        this.phoneBound = phoneBound;
        this.bindedPhone = bindedPhone;
        this.vipState = vipState;
        this.idCheckedReal = idCheckedReal;
        this.idcardState = idcardState;
        this.idcardEditable = idcardEditable;
    }

    public String getUid() {
        return uid;
    }

    public String getSuid() {
        return suid;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getState() {
        return state;
    }

    public boolean isActivated() {
        return activated;
    }

    public int getPhoneBound() {
        return phoneBound;
    }

    public String getBindedPhone() {
        return bindedPhone;
    }

    public int getVipState() {
        return vipState;
    }

    public boolean isIdCheckedReal() {
        return idCheckedReal;
    }

    public int getIdcardState() {
        return idcardState;
    }

    public boolean isIdcardEditable() {
        return idcardEditable;
    }

    @Override
    public String toString() {
        return "User{uid='" + uid + "', name='" + name + "', nick='" + nick + "', state='" + state
                + "', activated=" + activated + ", idcardState=" + idcardState + '}';
    }
}
