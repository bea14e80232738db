/*
 * Stand-in for the recharge part of the SDK's backend (not the real payment service): the game
 * config (the game's operate_config, kept in ApiServer.games, and its pay channels), order tokens,
 * coupons, pay orders with their pay pages, order status and Youbi balance.
 * Orders stay unpaid: nothing here pays; only a test's own code may mark an order paid (paid = true).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RechargeApi {

    /** One order: made by the order-token request, given a pay type when a pay method creates it. */
    public static class Order {
        public final String id;
        public final String uid;
        public final String mark;
        public final String money;
        public String payType = "";
        public String captcha = "";
        public boolean paid;

        Order(String id, String uid, String mark, String money) {
            this.id = id;
            this.uid = uid;
            this.mark = mark;
            this.money = money;
        }
    }

    /** Orders by id (order token, then pay order id). */
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Coupons of each uid, as the server lists them. */
    public static final Map<String, List<JSONObject>> coupons = new ConcurrentHashMap<>();
    /** Youbi balance of each uid. */
    public static final Map<String, String> youbi = new ConcurrentHashMap<>();
    /** Pay channels of the config: id → [name, allowed money, amounts offered (when not the allowed money)]. */
    public static final Map<String, String[]> channels = new ConcurrentHashMap<>();

    static {
        channels.put("54", new String[]{"微信", "1-5000"});
        channels.put("39", new String[]{"QQ钱包", "1-5000"});
        channels.put("160", new String[]{"充值卡", "10,20,30,50,100"});
        channels.put("80", new String[]{"话费验证码支付", "1-100", "10,20,30,50,100"});
        channels.put("79", new String[]{"短信", "1-10", "1,2,5,10"});
        channels.put("77", new String[]{"网银", "1-50000"});
        channels.put("136", new String[]{"网页支付", "1-500"});
        channels.put("149", new String[]{"话费支付", "1-500", "10,20,30,50,100"});
        channels.put("126", new String[]{"游币", "1-50000"});
    }

    public static void install(final ApiServer server) {
        orders.clear();
        coupons.clear();
        youbi.clear();
        server.route("/openapiv2/game-config.html", p -> {
            JSONObject game = server.games.get(p.get("gamekey"));
            if (game == null) {
                return ApiServer.reply(404, "unknown game key", null);
            }
            JSONObject payChannels = new JSONObject();
            int rank = 0;
            for (Map.Entry<String, String[]> channel : channels.entrySet()) {
                payChannels.put(channel.getKey(), new JSONObject().put("name", channel.getValue()[0])
                        .put("sdk_name", channel.getValue()[0]).put("sdk_rank", ++rank).put("sdk_pay_type", 1).put("stat", 0)
                        .put("sdk_allow_money", channel.getValue()[1]).put("sdk_hand_money", channel.getValue()[channel.getValue().length - 1])
                        .put("ico_url", server.baseUrl() + "icons/" + channel.getKey() + ".png"));
            }
            return ApiServer.reply(200, "ok", new JSONObject()
                    .put("operate_config", game)
                    .put("pay_channels", payChannels)
                    .put("pay_config", new JSONObject().put("version", 1).put("rate", 10).put("unit", "元宝")));
        });
        // Order token for a recharge: 606 without a session, 58 when the mark is already paid.
        server.route("/openapiv2/pay-order.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            if (account == null) {
                return ApiServer.reply(606, "not logged in", null);
            }
            for (Order order : orders.values()) {
                if (order.uid.equals(account.uid) && order.mark.equals(p.get("mark")) && order.paid) {
                    return ApiServer.reply(58, "order " + order.mark + " already paid", null);
                }
            }
            Order order = new Order(newId(), account.uid, p.get("mark"), p.get("pay_money"));
            orders.put(order.id, order);
            return ApiServer.reply(200, "ok", new JSONObject().put("token", order.id));
        });
        server.route("/openapiv2/gbcoupon-query.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            if (account == null) {
                return ApiServer.reply(606, "not logged in", null);
            }
            JSONArray list = new JSONArray();
            for (JSONObject coupon : couponsOf(account.uid)) {
                list.put(coupon);
            }
            return ApiServer.reply(200, "ok", new JSONObject().put("coupon_url", server.baseUrl() + "coupons.html")
                    .put("coupon_list", list).put("coupon_delay", new JSONArray()));
        });
        // The coupon picker's list for an amount: status 1 usable, 5 when the amount is too small.
        server.route("/openapiv2/gbcoupon-payList.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            if (account == null) {
                return ApiServer.reply(606, "not logged in", null);
            }
            int money = Integer.parseInt(String.valueOf(p.get("money")));
            JSONArray list = new JSONArray();
            for (JSONObject coupon : couponsOf(account.uid)) {
                list.put(new JSONObject().put("id", coupon.optString("coupon_id")).put("name", "coupon " + coupon.optString("coupon_id"))
                        .put("quota", coupon.optString("coupon_amount")).put("min_recharge", coupon.optInt("coupon_limit"))
                        .put("status", coupon.optInt("coupon_limit") <= money ? 1 : 5));
            }
            return ApiServer.reply(200, "ok", list);
        });
        server.route("/openapiv2/gbcoupon-lock.html", p -> lock(server, p, true));
        server.route("/openapiv2/gbcoupon-unlock.html", p -> lock(server, p, false));
        // A pay method's order: 4002 when the mark is already paid. Pay type 80 with porder and
        // captcha checks the captcha "sent" to the phone (kept in the order).
        server.route("/openapiv2/pay-create.html", p -> {
            if (p.containsKey("porder")) {
                Order order = orders.get(p.get("porder"));
                return order != null && order.captcha.equals(p.get("captcha"))
                        ? ApiServer.reply(200, "ok", null) : ApiServer.reply(5, "wrong captcha", null);
            }
            for (Order order : orders.values()) {
                if (order.uid.equals(p.get("uid")) && order.mark.equals(p.get("mark")) && order.paid) {
                    return ApiServer.reply(4002, "mark repeated", null);
                }
            }
            Order order = new Order(newId(), String.valueOf(p.get("uid")), String.valueOf(p.get("mark")),
                    String.valueOf(p.get("money")));
            order.payType = String.valueOf(p.get("pay_type"));
            order.captcha = String.valueOf(1000 + orders.size());
            orders.put(order.id, order);
            String page = server.baseUrl() + "sdk_pay_notify.php?ac=pay&order=" + order.id + "&pay_type=" + order.payType;
            // QQ wallet pays in the QQ app: its address opens the app on the pay page.
            String url = order.payType.equals("39") ? "mqqapi://forward/url?src_type=web&version=1&url_prefix="
                    + java.util.Base64.getEncoder().encodeToString(page.getBytes("UTF-8")) : page;
            return new JSONObject().put("code", 200).put("message", "ok").put("order", order.id).put("url", url)
                    .put("sms_number", "10658").put("sms_content", "PAY " + order.id);
        });
        // ac=pay: the pay page; ac=display: the order's status; ac=amount: the Youbi balance.
        server.route("/sdk_pay_notify.php", p -> {
            String ac = String.valueOf(p.get("ac"));
            if (ac.equals("amount")) {
                // The balance of the session's user (its token is "t" + the session's state); none set is 0.
                ApiServer.Account account = server.sessions.get(String.valueOf(p.get("token")).replaceFirst("^t", ""));
                return account == null || !account.uid.equals(p.get("uid")) ? ApiServer.reply(606, "not logged in", null)
                        : new JSONObject().put("code", 200).put("amount", new JSONObject()
                                .put("u_avallable_amount", youbi.getOrDefault(account.uid, "0.00")));
            }
            Order order = orders.get(String.valueOf(ac.equals("pay") ? p.get("order") : p.get("porder")));
            if (order == null) {
                return new JSONObject().put("stat", "fail").put("msg", "no such order");
            }
            if (ac.equals("pay")) {
                // WeChat pays in the WeChat app: its page sends the browser on to weixin://.
                String wechat = order.payType.equals("54") ? "<meta http-equiv=\"refresh\" content=\"0;url=weixin://wap/pay?prepayid="
                        + order.id + "\">" : "";
                return "<html><head>" + wechat + "</head><body><p>" + order.money + "</p><a href=\"" + server.baseUrl()
                        + "sdk_pay_notify.php?ac=display&porder=" + order.id + "\">done</a></body></html>";
            }
            return new JSONObject().put("stat", order.paid ? "success" : "fail")
                    .put("order_stat", order.paid ? "1" : "0").put("upstat", order.paid ? 1 : 0);
        });
    }

    /** Order numbers as the pay service gives them: the time, then a serial (22 digits). */
    private static String newId() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
                + String.format("%08d", orders.size() + 1);
    }

    private static List<JSONObject> couponsOf(String uid) {
        List<JSONObject> list = coupons.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            coupons.put(uid, list);
        }
        return list;
    }

    private static JSONObject lock(ApiServer server, Map<String, String> p, boolean lock) throws Exception {
        ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
        if (account == null) {
            return ApiServer.reply(606, "not logged in", null);
        }
        for (JSONObject coupon : couponsOf(account.uid)) {
            if (coupon.optString("coupon_id").equals(p.get("coupon_id"))) {
                coupon.put("coupon_locked", lock);
                return ApiServer.reply(200, "ok", p.get("pay_mark"));
            }
        }
        return ApiServer.reply(404, "no such coupon", null);
    }
}
