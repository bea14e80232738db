/*
 * Stand-in for the parts of the SDK's backend behind the user center (not the real services): the
 * index page's data, the links of the web pages it opens (message center, feedback, account pages)
 * and those pages, the circle click record, the personal info, the VIP "don't remind" switch and
 * the phone binding. Content shown on the index page is what a game published here; the game's
 * settings of the ball and the user center are in its operate_config (ApiServer.games).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UsercenterApi {
    /** Index content each game key published: entries, videos, games and circle posts. */
    public static final Map<String, JSONObject> content = new ConcurrentHashMap<>();
    /** Personal info of each uid, under the keys the SDK submits. */
    public static final Map<String, JSONObject> personalInfo = new ConcurrentHashMap<>();
    /** Bound phone of each uid. */
    public static final Map<String, String> phones = new ConcurrentHashMap<>();
    /** Circle posts opened: "uid/post id" → times. */
    public static final Map<String, Integer> circleClicks = new ConcurrentHashMap<>();
    /** Uids that closed the VIP reminder. */
    public static final Map<String, Boolean> closedAlerts = new ConcurrentHashMap<>();

    static void install(final ApiServer server) {
        content.clear();
        personalInfo.clear();
        phones.clear();
        circleClicks.clear();
        closedAlerts.clear();
        server.route("/openapiv2/usercenter-index.html", p -> {
            if (account(server, p) == null) {
                return ApiServer.reply(607, "请先登录", null);
            }
            JSONObject published = content.get(String.valueOf(p.get("gamekey")));
            return published == null ? ApiServer.reply(404, "游戏未配置用户中心", null)
                    : ApiServer.reply(200, "ok", new JSONObject(published.toString()));
        });
        // Links of the web pages, by the type the SDK asks for.
        for (String path : new String[]{"message-center", "feedback-config", "account"}) {
            server.route("/openapiv2/" + path + ".html", p -> {
                ApiServer.Account account = account(server, p);
                if (account == null) {
                    return ApiServer.reply(607, "请先登录", null);
                }
                return ApiServer.reply(200, "ok", new JSONObject().put("url",
                        server.baseUrl() + "page/" + p.get("type") + "?uid=" + account.uid));
            });
        }
        for (String type : new String[]{"message_center", "feedback", "bind_phone", "change_pwd"}) {
            server.route("/page/" + type, p -> "<html><head><title>" + type + "</title></head><body>"
                    + type + " " + p.get("uid") + "</body></html>");
        }
        // The user's newest coupon (the last one the server lists), for the ball's badge and the index entry.
        server.route("/openapiv2/gbcoupon-getNewUC.html", p -> {
            ApiServer.Account account = account(server, p);
            if (account == null) {
                return ApiServer.reply(607, "请先登录", null);
            }
            java.util.List<JSONObject> coupons = RechargeApi.coupons.get(account.uid);
            if (coupons == null || coupons.isEmpty()) {
                return ApiServer.reply(404, "没有新的优惠券", null);
            }
            JSONObject coupon = coupons.get(coupons.size() - 1);
            return ApiServer.reply(200, "ok", new JSONObject().put("id", coupon.optString("coupon_id"))
                    .put("name", "coupon " + coupon.optString("coupon_id")).put("quota", coupon.optString("coupon_amount"))
                    .put("min_recharge", coupon.optInt("coupon_limit")).put("status", 1));
        });
        server.route("/openapiv2/circle-click.html", p -> {
            if (p.get("sign") == null) {
                return ApiServer.reply(403, "签名错误", null);
            }
            circleClicks.merge(p.get("uid") + "/" + p.get("forum_id"), 1, Integer::sum);
            return ApiServer.reply(200, "ok", null);
        });
        server.route("/openapiv2/user-info.html", p -> {
            ApiServer.Account account = account(server, p);
            if (account == null) {
                return ApiServer.reply(607, "请先登录", null);
            }
            JSONObject info = personalInfo.get(account.uid);
            return ApiServer.reply(200, "ok", info == null ? new JSONObject() : info);
        });
        server.route("/openapiv2/user-infoSubmit.html", p -> {
            ApiServer.Account account = account(server, p);
            if (account == null) {
                return ApiServer.reply(607, "请先登录", null);
            }
            JSONObject info = new JSONObject();
            for (String key : new String[]{"personal_realname", "personal_birthday", "personal_qq", "personal_phone"}) {
                info.put(key, p.get(key));
            }
            personalInfo.put(account.uid, info);
            return ApiServer.reply(200, "ok", null);
        });
        server.route("/openapiv2/user-closeAlert.html", p -> {
            ApiServer.Account account = account(server, p);
            if (account == null) {
                return ApiServer.reply(607, "请先登录", null);
            }
            closedAlerts.put(account.uid, true);
            return ApiServer.reply(200, "ok", null);
        });
        server.route("/openapiv2/phone-bind.html", p -> {
            ApiServer.Account account = account(server, p);
            if (account == null) {
                return ApiServer.reply(607, "请先登录", null);
            }
            String code = AccountApi.smsCodes.get(String.valueOf(p.get("phone")));
            if (code == null || !code.equals(p.get("sms_code"))) {
                return ApiServer.reply(400, "短信验证码错误", null);
            }
            AccountApi.smsCodes.remove(p.get("phone"));
            phones.put(account.uid, p.get("phone"));
            return ApiServer.reply(200, "ok", null);
        });
        server.route("/openapiv2/phone-state.html", p -> {
            ApiServer.Account account = account(server, p);
            if (account == null) {
                return ApiServer.reply(607, "请先登录", null);
            }
            return ApiServer.reply(200, "ok", new JSONObject().put("phone_bound", phones.containsKey(account.uid) ? 1 : 2));
        });
    }

    /** Publishes a game's index content: entries (key → name), and lists of [name, link] pairs. */
    public static JSONObject publish(String gameKey, String[] entries, String[][] videos, String[][] games,
                                     String[][] posts) throws Exception {
        JSONObject enter = new JSONObject();
        for (int i = 0; i < entries.length; i++) {
            enter.put(entries[i], new JSONObject().put("name", entries[i]).put("px", i));
        }
        JSONArray videoList = new JSONArray();
        for (String[] v : videos) {
            videoList.put(new JSONObject().put("name", v[0]).put("url", v[1]).put("picture_url", ""));
        }
        JSONArray gameList = new JSONArray();
        for (String[] g : games) {
            gameList.put(new JSONObject().put("name", g[0]).put("detail_url", g[1]).put("download_link", g[1] + ".apk"));
        }
        JSONArray forums = new JSONArray();
        for (int i = 0; i < posts.length; i++) {
            forums.put(new JSONObject().put("id", 100 + i).put("title", posts[i][0]).put("url", posts[i][1]).put("is_new", 1));
        }
        JSONObject data = new JSONObject().put("enter_config", enter).put("vedio_list", videoList)
                .put("recommend_list", gameList).put("recommend_reason", "大家都在玩").put("forums_list", forums)
                .put("qa_list", new JSONArray()).put("game_assist_game_circle_action", "com.m4399.gamecenter.action.ZONE_TOPIC")
                .put("game_assist_game_circle_wap", "http://circle.example/" + gameKey);
        content.put(gameKey, data);
        return data;
    }

    private static ApiServer.Account account(ApiServer server, Map<String, String> p) {
        return server.sessions.get(String.valueOf(p.get("state")));
    }
}
