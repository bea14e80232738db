/*
 * Holds one recharge order, usually through a shared singleton that fromMap refills from the
 * game's key/value map. From that order it builds the signature and a history record. getPayAmount
 * combines the face amount in je with the best coupon from payType and the chosen pay option in
 * payDetail. createSign signs that payable amount, so setPayDetail has to run before signing.
 * clone makes a copy with its own coupon helper, for use apart from the singleton.
 */
package cn.m4399.recharge.model;

import android.util.Base64;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.RechargeSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 接收并处理从游戏传来的订单信息，支持单例模式或者新建单例
 */
public class Order {
    /**
     * Shared order returned by getInstance and overwritten by fromMap; fromMap writes here, not
     * into the object it is called on.
     */
    private static Order instance;
    private String token;
    private String uname;
    private String uid;
    private String server;
    private String mark;
    private String je;

    private String subject;  // 订单标题
    // 业务回调地址
    private String notifyUrl;
    private String appId;
    private String remark;
    private String channel;
    private String extra;

    // 限定充值方式
    private PayIco payDetail;

    /**
     * Coupon lookup built from je; fromMap and clone rebuild it, but setJe does not, so after
     * setJe it still reflects the old amount.
     */
    private CouponHelper payType;
    private boolean valid = true;

    /**
     * Starts every text field at "" and builds the coupon helper from that empty amount; notifyUrl
     * and payDetail stay null until they are set.
     */
    private Order() {
        this.token = "";
        this.uname = "";
        this.uid = "";
        this.server = "";
        this.mark = "";
        this.je = "";
        this.subject = "";
        this.appId = "";
        this.remark = "";
        this.channel = "";
        this.extra = "";
        payType = new CouponHelper(je);
        payDetail = null;
    }

    /**
     * Used only by clone; it goes through the setters, so setNotifyUrl here also writes into the
     * shared instance.
     */
    private Order(String token, String uname, String uid, String server, String mark, String je, String subject,
            String notifyUrl, String appId, String remark, String channel, String extra) {
        setToken(token);
        setUname(uname);
        setUid(uid);
        setServer(server);
        setMark(mark);
        setJe(je);
        setSubject(subject);
        setNotifyUrl(notifyUrl);
        setAppId(appId);
        setRemark(remark);
        setChannel(channel);
        setExtra(extra);
    }

    public static Order getInstance() {
        if (instance == null) {
            instance = new Order();
        }
        return instance;
    }

    /**
     * Always fills the static instance, creating it if needed, and returns it; keys missing from
     * the map become null. appId comes from the settings' game name, not from the map. notifyUrl,
     * remark, channel and extra keep their earlier values. The coupon helper is rebuilt for the
     * new je and the previous pay option is cleared.
     */
    public Order fromMap(HashMap<String, String> order) {
        if (instance == null) {
            instance = new Order();
        }
        instance.token = order.get("token");
        instance.uname = order.get("uname"); // 用户名
        instance.uid = order.get("uid"); // 用户ID

        instance.server = order.get("server");

        instance.mark = order.get("mark"); // 游戏订单号
        instance.je = order.get("je"); // 充值金额
        instance.subject = order.get("subject");
        instance.appId = RechargeSettings.getInstance().getGameName();
        instance.valid = true;
        instance.payType = new CouponHelper(instance.je);
        instance.payDetail = null;

        return instance;
    }

    /**
     * Builds a history entry from the current fields with an empty icon URL; status 3 is the code
     * PayState uses for PROCESSING, and the face amount je is recorded rather than the discounted
     * one.
     */
    public HistoryOrder buildRequest(String ctype, String payDateTime) {
        String gameName = RechargeSettings.getInstance().getGameName();
        String gameTag = RechargeSettings.getInstance().getGameUnion();
        String iconUrl = "";
        int status = 3;

        return new HistoryOrder(uid, uname, gameName, gameTag, server, ctype,
                mark, je, subject, payDateTime, status);
    }

    /**
     * 可以使用的充值方式
     */
    public CouponHelper getPayType() {
        return payType;
    }

    /**
     * 创建签名
     * <p/>
     * 签名规则：
     * data =  game_union || key || pay_amount || mark || uid || username || token
     * sign = md5(base64(data)).substr(8,16)
     *
     * @param key 支付密钥
     * @return 签名
     */
    public String createSign(String key) {
        // If encoding fails, the raw user name is signed instead.
        String username = uname;
        try {
            username = URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.warn("URLEncode use name failed: %s", e.getMessage());
        }
        StringBuffer buffer = new StringBuffer();
        // The order of the pieces is part of the signature; the amount is the payable one, so je
        // "100" with a 10 coupon signs "90".
        buffer.append(RechargeSettings.getInstance().getGameUnion()).append(key).append(getPayAmount())
                .append(mark).append(uid).append(username).append(token);
        // Bytes use the platform default charset and are Base64-encoded URL-safe without line
        // breaks; the sign is the digest's characters 8 to 23, sixteen in all.
        return ParseUtils.md5(Base64.encodeToString(buffer.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP))
                .substring(8, 24);
    }

    @Override
    public Order clone() {
        Order target = new Order(this.getToken(), this.getUname(), this.getUid(),
                this.getServer(), this.getMark(), this.getJe(), this.getSubject(), this.getNotifyUrl(),
                this.getAppId(), this.getRemark(), this.getChannel(), this.getExtra());
        // valid is copied as is, and the coupon helper is copied against je so the clone's coupons
        // are its own; the payDetail object itself is shared, not copied.
        target.valid = this.valid;
        target.payType = payType.copy(this.getJe());
        target.setPayDetail(this.getPayDetail());
        return target;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }

    /**
     * 根据当前设置的限定方式，以及可使用的优惠券等动态返回此订单的实际支付金额。
     *
     * @return 订单的实际支付金额
     */
    public String getPayAmount() {
        // A discount applies only when a coupon is found and the pay option is neither recommended
        // nor special; payDetail is dereferenced whenever a coupon exists, so it must be set
        // first. Example: je "100" with a coupon of 10 gives "90"; a coupon of 100 gives 0, and an
        // unparsable je gives a negative number, so both fall back to je.
        if (getCoupon() != null && !payDetail.recommended && !payDetail.isSpecial()) {
            int amount = ParseUtils.parseIntOr(je, -1) - getCoupon().getAmount();
            return amount > 0 ? String.valueOf(amount) : je;
        }
        return je;
    }

    /**
     * 获取最匹配当前订单金额的优惠券。
     *
     * @return 当前订单金额下，找到的最匹配的优惠券，或者为 null
     */
    public Coupon getCoupon() {
        // Delegates to the coupon helper, which was built from je.
        return payType.findNoCoupon();
    }

    /**
     * 真实订单金额。
     * <p/>
     * 真实的订单金额是指没有优惠券等优惠的订单金额。
     *
     * @return 真实的订单金额
     */
    public int getAmount() {
        // Face amount before any coupon, or -1 when je is not a number.
        return ParseUtils.parseIntOr(je, -1);
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        // Also copies the URL into the shared singleton, so calling this on any Order, including
        // the one clone builds, changes the instance's notifyUrl too.
        this.instance.notifyUrl = notifyUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "Order: [" +
                token + ", " +
                uname + ", " +
                uid + ", " +
                server + ", " +
                mark + ", " +
                je + ", " +
                subject + ", " +
                appId + ", " +
                remark + ", " +
                channel + ", " +
                extra + "]";
    }

    // 点卡下单时输入的卡号与密码
    private String serial;
    private String password;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMoney(String money) {
        setJe(money);
    }

    public String getDefaultAmount() {
        return je;
    }

    public int getMinAmount() {
        return getAmount();
    }

    public PayIco getPayDetail() {
        return payDetail;
    }

    public void setPayDetail(PayIco payType) {
        this.payDetail = payType;
    }
}
