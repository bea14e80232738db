/*
 * Stand-in for the anti-addiction part of the SDK's backend: the play-time heartbeat, real-name
 * binding and its texts, and the game status the float ball asks for. Replies come from each
 * player's state here: the seconds played today (from the durations the heartbeats report), the
 * token of the current session, and the account's ID card state (0 none, 1 minor, 2 adult).
 * The heartbeat's address is written into the SDK (https://apps.operator.example/online/heartbeat):
 * a run points that host at this machine (-Djdk.net.hosts.file) and trusts the stand-in's own
 * certificate (-Djavax.net.ssl.trustStore, made here with keytool when missing); an HTTPS front
 * on port 443 of that address hands each request on to the current ApiServer.
 */
package server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AntiApi {
    public static final String HEARTBEAT_HOST = "apps.operator.example";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static volatile AntiApi current;
    private static HttpsServer front;

    /** Seconds between heartbeats that the server asks for. */
    public int interval = 300;
    /** Seconds a minor may play a day, and the last of them that are counted down with banners. */
    public int minorLimit = 5400;
    public int countdownWindow = 60;
    /** Seconds the minor's "time left today" bubble stays before it closes itself. */
    public int bubbleSeconds = 10;
    /** Type of the last popup ("offline") that an unverified player's heartbeat gives; 0 gives none. */
    public int offlineType;
    /** Games whose anti-addiction is off (code 100). */
    public final Set<String> disabledGames = new HashSet<>();
    /** Per uid: unread messages, and the custom pop of each game (title, content, url, time). */
    public final Map<String, Integer> unread = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> notices = new ConcurrentHashMap<>();
    public final Map<String, Player> players = new ConcurrentHashMap<>();

    private final ApiServer server;

    /** A player's day: the seconds played and the session (token, duration last reported). */
    public static class Player {
        public int played;
        public String token;
        public String realName;
        int reported;
        public int heartbeats;
    }

    private AntiApi(ApiServer server) {
        this.server = server;
    }

    public static AntiApi current() {
        return current;
    }

    public static void install(ApiServer server) {
        final AntiApi api = new AntiApi(server);
        current = api;
        startFront();
        server.route("/online/heartbeat", api::heartbeat);
        server.route("/openapiv2/user-bindId.html", api::bindId);
        server.route("/anti/rules.html", p -> "<html><body>未成年人每日游戏时间不超过" + api.minorLimit / 60
                + "分钟，实名认证后按年龄计时。</body></html>");
        server.route("/openapiv2/user-nameAuthText.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            return account == null ? ApiServer.reply(607, "请先登录", null) : ApiServer.reply(200, "ok", nameAuthText(account));
        });
        server.route("/openapiv2/user-underAgeText.html", p -> {
            if (server.sessions.get(String.valueOf(p.get("state"))) == null) {
                return ApiServer.reply(607, "请先登录", null);
            }
            boolean cancel = "sdk_smrz_window_cancle".equals(p.get("key"));
            JSONObject result = new JSONObject().put("title", cancel ? "实名信息未完善" : "未成年人游戏时间受限")
                    .put(cancel ? "cancel_tip" : "under_age_tip", cancel
                            ? "未完成实名认证将无法继续游戏。"
                            : "根据规定，未成年人每日游戏时间不超过" + api.minorLimit / 60 + "分钟。")
                    .put("btn_ok", new JSONObject().put("text", cancel ? "去填写" : "返回修改"));
            if (!cancel) {
                result.put("btn_cancel", new JSONObject().put("text", "我知道了"));
            }
            return ApiServer.reply(200, "ok", result);
        });
        server.route("/openapiv2/server-time.html", p -> {
            if (server.sessions.get(String.valueOf(p.get("state"))) == null) {
                return ApiServer.reply(607, "请先登录", null);
            }
            JSONObject notice = api.notices.get(String.valueOf(p.get("gamekey")));
            return notice == null ? ApiServer.reply(204, "没有新内容", null) : ApiServer.reply(200, "ok", notice);
        });
        server.route("/openapiv2/game-permission.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            if (account == null) {
                return ApiServer.reply(607, "请先登录", null);
            }
            Integer count = api.unread.get(account.uid);
            return count != null && count > 0 ? ApiServer.reply(200, "ok", new JSONObject().put("unread", count))
                    : ApiServer.reply(204, "没有新消息", null);
        });
        server.route("/openapiv2/auth-status.html", p -> {
            ApiServer.Account account = byUid(server, p.get("uid"));
            return account == null ? ApiServer.reply(401, "参数错误", false)
                    : ApiServer.reply(200, "ok", account.idcardState == 0);
        });
    }

    private Object heartbeat(Map<String, String> p) throws Exception {
        ApiServer.Account account = byUid(server, p.get("uid"));
        String gid = p.get("gid");
        if (account == null || gid == null) {
            return ApiServer.reply(401, "参数错误", null);
        }
        if (!server.games.containsKey(gid)) {
            return ApiServer.reply(403, "游戏不存在", null);
        }
        if (disabledGames.contains(gid)) {
            return ApiServer.reply(100, "防沉迷未开启", new JSONObject());
        }
        Player player = players.computeIfAbsent(account.uid, k -> new Player());
        player.heartbeats++;
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            player.token = UUID.randomUUID().toString();
            player.reported = 0;
        } else if (!token.equals(player.token)) {
            return ApiServer.reply(402, "token无效", new JSONObject());
        }
        int duration = Integer.parseInt(p.get("duration"));
        player.played += Math.max(0, duration - player.reported);
        player.reported = Math.max(duration, player.reported);

        JSONObject result = new JSONObject().put("token", player.token).put("interval", interval);
        if (account.idcardState == 2) {
            return ApiServer.reply(200, "ok", result);
        }
        if (account.idcardState == 0) {
            result.put("pop_config", new JSONArray().put(authForm(account)));
            result.put("other_popups", new JSONObject().put("realname_warn", new JSONObject().put("type", 1)
                    .put("title", "确定不认证吗？").put("destroy_text", "未实名的账号无法继续游戏。")
                    .put("tip", "实名信息仅用于防沉迷验证。")
                    .put("buttons", new JSONArray().put(button("退出游戏", "exit_game", ""))
                            .put(button("去认证", "new_popups", "realname_form")))));
            if (offlineType != 0) {
                result.put("offline", new JSONObject().put("type", offlineType).put("must", 1)
                        .put("content", "未实名的账号今日游戏时间已用完。")
                        .put("buttons", new JSONArray().put(button("退出游戏", "exit_game", ""))));
            }
            return ApiServer.reply(201, "ok", result);
        }
        int remaining = minorLimit - player.played;
        result.put("time_remaining", Math.max(remaining, 0));
        if (remaining <= 0) {
            result.put("pop_config", new JSONArray().put(new JSONObject().put("type", 1).put("must", 1)
                    .put("id", "time_out").put("content", "今日游戏时间已用完，请注意休息。")
                    .put("link", new JSONObject().put("text", "防沉迷说明").put("url", server.baseUrl() + "anti/rules.html"))
                    .put("buttons", new JSONArray().put(button("退出游戏", "exit_game", ""))
                            .put(button("切换账号", "switch_account", "")))));
            return ApiServer.reply(203, "ok", result);
        }
        if (remaining <= countdownWindow) {
            JSONArray countdown = new JSONArray();
            for (int left = remaining - remaining % 10; left > 0; left -= 10) {
                countdown.put(new JSONObject().put("time", left).put("id", "left_" + left)
                        .put("content", "今日游戏时间还剩" + left + "秒"));
            }
            result.put("countdown", countdown).put("offline", new JSONObject().put("type", 1).put("must", 1)
                    .put("content", "今日游戏时间已用完，请注意休息。")
                    .put("buttons", new JSONArray().put(button("退出游戏", "exit_game", ""))));
            return ApiServer.reply(202, "ok", result);
        }
        JSONArray pops = new JSONArray().put(new JSONObject().put("type", 2).put("id", "remaining")
                .put("content", "今日还可游戏" + remaining / 60 + "分钟")
                .put("final", new JSONObject().put("time", bubbleSeconds).put("text", "%d秒后关闭")));
        if (player.heartbeats == 1) {
            pops.put(new JSONObject().put("type", 1).put("only_first", 1).put("id", "minor_notice")
                    .put("content", "您是未成年用户，今日可游戏" + minorLimit / 60 + "分钟。")
                    .put("buttons", new JSONArray().put(button("知道了", "close", ""))));
        }
        result.put("pop_config", pops);
        return ApiServer.reply(201, "ok", result);
    }

    private Object bindId(Map<String, String> p) throws Exception {
        ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
        if (account == null) {
            return ApiServer.reply(607, "请先登录", null);
        }
        String name = p.get("real_name");
        String id = String.valueOf(p.get("id_serial"));
        if (name == null || !name.matches("[\u4e00-\u9fa5]{2,15}")) {
            return ApiServer.reply(601, "姓名格式不正确", null);
        }
        if (!validId(id)) {
            return ApiServer.reply(602, "身份证号码不正确", null);
        }
        String adultFrom = (Integer.parseInt(id.substring(6, 10)) + 18) + id.substring(10, 14);
        boolean adult = adultFrom.compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) <= 0;
        account.idcardState = adult ? 2 : 1;
        players.computeIfAbsent(account.uid, k -> new Player()).realName = name;
        return ApiServer.reply(200, "ok", new JSONObject().put("id_info", new JSONObject()
                .put("id_checked_real", true).put("idcard_state", account.idcardState).put("idcard_editable", false)));
    }

    private static boolean validId(String id) {
        if (!id.matches("[1-9]\\d{16}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static JSONObject nameAuthText(ApiServer.Account account) throws Exception {
        return new JSONObject().put("title", "实名认证")
                .put("law_content", "根据国家规定，游戏用户需使用有效身份证件进行实名认证。")
                .put("label_name", "姓名").put("label_idcard", "身份证")
                .put("demo_tips", new JSONObject().put("add", "填写示例：张三 110105198001010016")
                        .put("update", "修改示例：张三 110105198001010016")
                        .put("demo_realname", "张三").put("demo_idcard", "110105198001010016"))
                .put("input_name_placeholder", new JSONObject().put("add", "请输入真实姓名").put("update", "请输入新的姓名"))
                .put("input_idcard_placeholder", new JSONObject().put("add", "请输入身份证号").put("update", "请输入新的身份证号"))
                .put("btn_cancel", new JSONObject().put("text", "取消"))
                .put("btn_ok", new JSONObject().put("text", "提交"))
                .put("aut_link", new JSONObject().put("text", account.idcardState == 0 ? "海外用户认证" : ""));
    }

    private static JSONObject authForm(ApiServer.Account account) throws Exception {
        return new JSONObject().put("type", 3).put("name", "realname_form").put("title", "实名认证")
                .put("name_label", "姓名").put("idcard_label", "身份证号")
                .put("name_hint", "请输入真实姓名").put("idcard_hint", "请输入18位身份证号")
                .put("tip", "遇到问题请联系客服 QQ 800000000").put("copy_content", "800000000")
                .put("close", button("关闭", "new_popups", "realname_warn"))
                .put("account", button("当前账号：" + account.username + " 切换", "switch_account", "").put("show", true))
                .put("commit", new JSONObject().put("text", "提交"));
    }

    private static JSONObject button(String text, String type, String popupKey) throws Exception {
        return new JSONObject().put("text", text).put("type", type).put("popup_key", popupKey);
    }

    private static ApiServer.Account byUid(ApiServer server, String uid) {
        for (ApiServer.Account account : server.accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Listens once per process on port 443 of the address the heartbeat's host stands for here,
     * and hands each request on to the current server. Without that setting, the key store or
     * the right to the port, heartbeats fail as they would offline.
     */
    private static synchronized void startFront() {
        if (front != null) {
            return;
        }
        try {
            String store = System.getProperty("javax.net.ssl.trustStore");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            if (store == null) {
                return;
            }
            if (!new File(store).exists()) {
                new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keystore", store, "-storetype", "PKCS12", "-storepass", new String(password),
                        "-alias", "heartbeat", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + HEARTBEAT_HOST,
                        "-ext", "SAN=dns:" + HEARTBEAT_HOST + ",dns:pay.example,dns:pay.vendor.example").inheritIO().start().waitFor();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HEARTBEAT_HOST), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.setExecutor(Executors.newCachedThreadPool());
            https.createContext("/", exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                HttpURLConnection to = (HttpURLConnection) new URL(current.server.baseUrl()
                        + exchange.getRequestURI().getRawPath().substring(1) + (query == null ? "" : "?" + query)).openConnection();
                to.setConnectTimeout(5000);
                to.setReadTimeout(5000);
                to.setRequestMethod(exchange.getRequestMethod());
                byte[] body = readAll(exchange.getRequestBody());
                if (body.length > 0) {
                    to.setDoOutput(true);
                    to.getOutputStream().write(body);
                }
                int status = to.getResponseCode();
                byte[] answer = readAll(status < 400 ? to.getInputStream() : to.getErrorStream());
                exchange.getResponseHeaders().set("Content-Type", to.getContentType());
                exchange.sendResponseHeaders(status, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
            https.start();
            front = https;
        } catch (Exception e) {
            System.err.println("Heartbeat front not started: " + e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
