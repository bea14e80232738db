/*
 * Value holder for one past payment record, built with either the current time or a given time
 * string as payTime. The integer state passed in is turned into a PayState on construction.
 * toArray returns the fields in a fixed twelve-slot order that ends with the state's code.
 */
package cn.m4399.recharge.model;

/**
 * 历史订单封装类
 */
public final class HistoryOrder {
    private String uid, uname, gname, gunion, server, ctype, mark, money, subject,
            porder, payTime;
    private PayState state;

    public HistoryOrder() {
    }

    /**
     * payTime is the current epoch milliseconds as a string, and the integer state is turned into
     * a PayState by PayState.fromCode.
     */
    public HistoryOrder(String uid, String uname, String gname, String gunion,
                        String server, String ctype, String mark, String money, String subject,
                        String porder, int state) {
        this.uid = uid;
        this.uname = uname;
        this.gname = gname;
        this.gunion = gunion;
        this.server = server;
        this.ctype = ctype;
        this.mark = mark;
        this.money = money;
        this.subject = subject;
        this.payTime = String.valueOf(System.currentTimeMillis());
        this.porder = porder;
        this.state = PayState.fromCode(state);
    }

    /**
     * HistoryOrder 的构造方法，使用给定的充值时间构造 HistoryOrder 对象
     *
     * @param payTime 充值时间字符串
     */
    public HistoryOrder(String uid, String uname, String gname, String gunion,
                        String server, String ctype, String mark, String money, String subject,
                        String payTime, String porder, int state) {
        // Delegates first and then overwrites the generated payTime with the given one. Note that
        // payTime comes before porder in this parameter list.
        this(uid, uname, gname, gunion, server, ctype, mark, money, subject,
                porder, state);
        this.payTime = payTime;
    }

    public String getMoney() {
        return money;
    }


    public String getPorder() {
        return porder;
    }

    public String getPayTime() {
        return payTime;
    }


    public PayState getState() {
        return state;
    }

    /**
     * The slot order follows the parameter order of the constructor that takes a payTime. Slot 9
     * is payTime and slot 10 is porder, and slot 11 holds the state code rather than the PayState
     * object.
     */
    public Object[] toArray() {
        Object[] array = new Object[12];
        array[0] = uid;
        array[1] = uname;
        array[2] = gname;
        array[3] = gunion;
        array[4] = server;
        array[5] = ctype;
        array[6] = mark;
        array[7] = money;
        array[8] = subject;
        array[9] = payTime;
        array[10] = porder;
        array[11] = state.getCode();
        return array;
    }

    @Override
    public String toString() {
        return "HistoryOrder [uid=" + uid + ", uname=" + uname + ", gname="
                + gname + ", gunion=" + gunion + ", server=" + server
                + ", ctype=" + ctype + ", mark=" + mark + ", money=" + money
                + ", subject=" + subject + ", ptime=" + payTime + ", porder="
                + porder + ", state=" + state + "]";
    }
}
