/*
 * Stand-in for the login and account part of the SDK's backend (not the real account service): the
 * web login pages (account and phone) and the result they end on, the game-box sign-in trade
 * (SSO), login protection captchas (slider, click, SMS), the sync-user offer, activation codes,
 * account switch and the one-key login's config. Every reply is computed from the request and
 * the small state below, which a test may set (e.g. which accounts need a captcha).
 */
package server;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class AccountApi {
    /** Passwords of the accounts made by the account login page (the first login sets it). */
    public static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Tickets of finished login pages, traded for the login result. */
    public static final Map<String, ApiServer.Account> tickets = new ConcurrentHashMap<>();
    /** Refresh tokens (game-box sign-in, switch account), traded for a session. */
    public static final Map<String, ApiServer.Account> refreshTokens = new ConcurrentHashMap<>();
    /** Accounts protected by a captcha after login: username → captcha type (0 slider, 3 click, 1 SMS). */
    public static final Map<String, Integer> captchaUsers = new ConcurrentHashMap<>();
    /** Accounts whose game user must be synced before they play. */
    public static final Set<String> syncUsers = ConcurrentHashMap.newKeySet();
    /** Answers of the captchas handed out: captcha id → x offset, points or picture code. */
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** SMS codes sent: phone → code. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Activation codes handed out: code → uid. */
    public static final Map<String, String> activationCodes = new ConcurrentHashMap<>();
    /** Login pages that are down (answer 404 but on their backup url): "account", "phone". */
    public static final Set<String> pagesDown = ConcurrentHashMap.newKeySet();
    /** Accounts of each phone number, for the one-key login's exchange. */
    public static final Map<String, java.util.List<String>> phoneAccounts = new ConcurrentHashMap<>();
    /** The third-party (one-key) login switch of the game. */
    public static volatile boolean thirdLoginEnabled;

    private static final Random random = new Random();
    /** Width of the captcha pictures: the frame the SDK's captcha views scale their answers to. */
    public static final int CAPTCHA_WIDTH = 544;
    /** Size of a captcha's characters and of its block, in the pictures' pixels. */
    private static final int MARK = 60;

    public static void install(final ApiServer server) {
        passwords.clear();
        tickets.clear();
        refreshTokens.clear();
        captchaUsers.clear();
        syncUsers.clear();
        captchas.clear();
        smsCodes.clear();
        activationCodes.clear();
        thirdLoginEnabled = false;
        pagesDown.clear();
        phoneAccounts.clear();

        // The login pages: the form, then on submit a page that goes on to the result url.
        server.route("/oauth2/authorize.do", p -> {
            String username = p.containsKey("phone") ? p.get("phone") : p.get("username");
            boolean phone = "phone".equals(p.get("type"));
            if (pagesDown.contains(phone ? "phone" : "account") && !p.containsKey("backup")) {
                return null;
            }
            if (username == null) {
                return "<html><body><form method='post'>"
                        + (phone ? "<input name='phone'/><input name='sms_code'/>"
                        : "<input name='username'/><input name='password' type='password'/>")
                        + "<button type='submit'>登录</button></form></body></html>";
            }
            String password = p.containsKey("phone") ? "sms:" + p.get("sms_code") : p.get("password");
            String known = passwords.putIfAbsent(username, password);
            if (known != null && !known.equals(password)) {
                return "<html><body>密码错误</body></html>";
            }
            String ticket = UUID.randomUUID().toString();
            server.login(username);
            tickets.put(ticket, server.accounts.get(username));
            String next = server.baseUrl() + "openapiv2/oauth-result.html?ticket=" + ticket;
            return "<html><body><script>location.href='" + next + "';</script><a href='" + next + "'>" + next
                    + "</a></body></html>";
        });
        server.route("/openapiv2/oauth-result.html", p -> {
            ApiServer.Account account = tickets.remove(String.valueOf(p.get("ticket")));
            if (account == null) {
                return ApiServer.reply(403, "ticket unknown", null);
            }
            String state = server.login(account.username);
            if (syncUsers.contains(account.username)) {
                return ApiServer.reply(102, "sync needed", syncOffer(server, account, state));
            }
            Integer captcha = captchaUsers.get(account.username);
            if (captcha != null) {
                String page = captcha == 3 ? "openapiv2/click-get.html" : "openapiv2/captcha-get.html";
                return ApiServer.reply(101, "captcha needed", new JSONObject().put("user", account.toJson(state))
                        .put("type", captcha).put("url", server.baseUrl() + page + "?state=" + state));
            }
            return ApiServer.reply(100, "ok", account.toJson(state));
        });

        // Game-box sign-in and switch account: a refresh token for a session.
        server.route("/openapiv2/oauth-sso.html", p -> trade(server, p));
        server.route("/openapiv2/oauth-switch.html", p -> trade(server, p));
        server.route("/openapiv2/sync-user.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            if (account == null || !account.uid.equals(p.get("uid"))) {
                return ApiServer.reply(401, "no session", null);
            }
            syncUsers.remove(account.username);
            return ApiServer.reply(200, "ok", account.toJson(p.get("state")));
        });

        // Login protection: slider and click captchas, checked by one endpoint.
        server.route("/openapiv2/captcha-get.html", p -> {
            // The view shows the top third of the background (544x272) and slides the block's strip
            // over it to the gap, whose left edge is the answer.
            int x = 100 + random.nextInt(300);
            int y = random.nextInt(272 - MARK);
            String id = UUID.randomUUID().toString();
            captchas.put(id, "x:" + x);
            return ApiServer.reply(200, "ok", new JSONObject().put("captcha_id", id)
                    .put("background", png(CAPTCHA_WIDTH, 816, Color.LIGHT_GRAY, x, y))
                    .put("block", png(MARK, 272, new Color(0, true), 0, y)));
        });
        server.route("/openapiv2/click-get.html", p -> {
            // Four characters to tap in order, one in each quarter of the picture (544x306, the
            // frame of the click view's answers).
            java.util.List<Integer> quarters = java.util.Arrays.asList(0, 1, 2, 3);
            java.util.Collections.shuffle(quarters, random);
            StringBuilder codes = new StringBuilder();
            StringBuilder points = new StringBuilder();
            int[] marks = new int[8];
            for (int i = 0; i < 4; i++) {
                marks[2 * i] = 136 * quarters.get(i) + random.nextInt(136 - MARK);
                marks[2 * i + 1] = random.nextInt(306 - MARK);
                codes.append("春夏秋冬山水风云".charAt(2 * quarters.get(i) + random.nextInt(2)));
                points.append(i > 0 ? "|" : "").append(marks[2 * i] + MARK / 2).append(',')
                        .append(marks[2 * i + 1] + MARK / 2);
            }
            String id = UUID.randomUUID().toString();
            captchas.put(id, "p:" + points);
            return ApiServer.reply(200, "ok", new JSONObject().put("captcha_id", id)
                    .put("image", png(CAPTCHA_WIDTH, 306, Color.LIGHT_GRAY, marks)).put("codes", codes));
        });
        server.route("/openapiv2/captcha-check.html", p -> {
            String answer = captchas.remove(String.valueOf(p.get("captcha_id")));
            if (answer == null || server.sessions.get(String.valueOf(p.get("state"))) == null) {
                return ApiServer.reply(401, "验证已过期", null);
            }
            boolean passed = answer.startsWith("x:")
                    ? Math.abs(Integer.parseInt(answer.substring(2)) - Integer.parseInt(p.get("offset"))) <= 8
                    : clicksMatch(answer.substring(2), String.valueOf(p.get("points")));
            return passed ? ApiServer.reply(200, "ok", null) : ApiServer.reply(400, "验证失败", null);
        });

        // SMS: a picture code first, then the SMS code to the phone, then its check.
        server.route("/openapiv2/captcha-pic.html", p -> {
            String id = UUID.randomUUID().toString();
            captchas.put(id, "c:" + String.format("%04d", random.nextInt(10000)));
            return ApiServer.reply(200, "ok", new JSONObject().put("captcha_id", id)
                    .put("image", png(96, 40, Color.WHITE)));
        });
        server.route("/openapiv2/captcha-sms.html", p -> {
            String answer = captchas.get(String.valueOf(p.get("captcha_id")));
            if (answer == null || !answer.equals("c:" + p.get("captcha_code"))) {
                return ApiServer.reply(400, "图片验证码错误", null);
            }
            captchas.remove(p.get("captcha_id"));
            smsCodes.put(p.get("phone"), String.format("%06d", random.nextInt(1000000)));
            return ApiServer.reply(200, "ok", null);
        });
        server.route("/openapiv2/phone-verify.html", p -> {
            String code = smsCodes.get(String.valueOf(p.get("phone")));
            if (code == null || !code.equals(p.get("sms_code"))) {
                return ApiServer.reply(400, "验证码错误", null);
            }
            smsCodes.remove(p.get("phone"));
            return ApiServer.reply(200, "ok", null);
        });

        // Activation: the page hands a code to the SDK, which activates the game with it.
        server.route("/openapiv2/game-activationCode.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            if (account == null) {
                return "<html><body>请先登录</body></html>";
            }
            String code = "A" + (100000 + random.nextInt(900000));
            activationCodes.put(code, account.uid);
            return "<html><body><p>" + code + "</p><script>native_activation_code_callback.onRequestFinished('"
                    + code + "');</script></body></html>";
        });
        server.route("/openapiv2/game-activate.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            String uid = activationCodes.get(String.valueOf(p.get("action_code")));
            if (account == null || !account.uid.equals(uid)) {
                return ApiServer.reply(400, "激活码无效", null);
            }
            activationCodes.remove(p.get("action_code"));
            account.activated = true;
            return ApiServer.reply(200, "ok", null);
        });

        // One-key login: the switch, and the carriers' config, which the server sends encrypted
        // with a key the SDK hides; the stand-in doesn't have that key and sends it unencrypted.
        server.route("/openapiv2/third-login-switch.html", p -> ApiServer.reply(200, "ok",
                new JSONObject().put("func_switch", thirdLoginEnabled ? 1 : 0)));
        server.route("/openapiv2/onekey-exchange.html", p -> exchange(server, p));
        server.route("/openapiv2/onekey-config.html", p -> {
            if (p.get("client_id") == null || p.get("client_id").isEmpty()) {
                return ApiServer.reply(400, "client id missing", null);
            }
            JSONObject config = new JSONObject().put("api", new JSONObject()
                    .put("tianyi", server.baseUrl() + "openapiv2/onekey-exchange.html"));
            return ApiServer.reply(100, "ok", new JSONObject()).put("config",
                    Base64.getEncoder().encodeToString(config.toString().getBytes("UTF-8")));
        });
    }

    /**
     * The one-key login's exchange: a carrier token (checked against its sign) for the account of
     * its phone, or, when the phone has several accounts and none was chosen, the list to choose.
     */
    public static JSONObject exchange(ApiServer server, Map<String, String> p) throws Exception {
        String token = p.containsKey("accessToken") ? p.get("accessToken") : p.get("accessCode");
        String username = p.get("username") == null ? "" : p.get("username");
        String signed = p.containsKey("accessToken")
                ? token + p.get("clientId") + p.get("packageName") + username
                : token + p.get("authCode") + p.get("clientId") + p.get("packageName") + username;
        if (token == null || !md5(signed).equals(p.get("sign"))) {
            return ApiServer.reply(403, "sign invalid", null);
        }
        String phone = token.substring(token.lastIndexOf(':') + 1);
        java.util.List<String> names = phoneAccounts.get(phone);
        if (names == null || names.isEmpty()) {
            return ApiServer.reply(404, "no account of this phone", null);
        }
        if (username.isEmpty() && names.size() > 1) {
            org.json.JSONArray accounts = new org.json.JSONArray();
            for (String name : names) {
                server.login(name);
                accounts.put(new JSONObject().put("uid", server.accounts.get(name).uid).put("username", name)
                        .put("nick", name).put("login_time", "").put("avatar", ""));
            }
            return ApiServer.reply(101, "choose an account", new JSONObject()
                    .put("phone", phone.substring(0, 3) + "****" + phone.substring(7)).put("accounts", accounts));
        }
        String name = username.isEmpty() ? names.get(0) : username;
        if (!names.contains(name)) {
            return ApiServer.reply(404, "not an account of this phone", null);
        }
        ApiServer.Account account = server.accounts.get(name);
        return ApiServer.reply(100, "ok", new JSONObject().put("uid", account.uid)
                .put("access_token", "t" + account.uid).put("refresh_token", issueRefreshToken(server, name))
                .put("register", false));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Issues a refresh token for the account, as the game box gets one when its user signs in. */
    public static String issueRefreshToken(ApiServer server, String username) {
        server.login(username);
        String token = "r" + UUID.randomUUID().toString().replace("-", "");
        refreshTokens.put(token, server.accounts.get(username));
        return token;
    }

    private static JSONObject trade(ApiServer server, Map<String, String> p) throws Exception {
        ApiServer.Account account = refreshTokens.get(String.valueOf(p.get("refresh_token")));
        if (account == null) {
            return ApiServer.reply(401, "refresh token unknown", null);
        }
        String state = server.login(account.username);
        if (syncUsers.contains(account.username)) {
            return ApiServer.reply(10219, "sync needed", syncOffer(server, account, state));
        }
        return ApiServer.reply(200, "ok", account.toJson(state));
    }

    private static JSONObject syncOffer(ApiServer server, ApiServer.Account account, String state) throws Exception {
        return new JSONObject().put("user", account.toJson(state)).put("config", new JSONObject()
                .put("title", "同步游戏账号").put("message", "该账号在本游戏中已有角色，是否同步？")
                .put("sync_url", server.baseUrl() + "openapiv2/sync-user.html"));
    }

    private static boolean clicksMatch(String expected, String given) {
        String[] want = expected.split("\\|");
        String[] got = given.split("\\|");
        if (want.length != got.length) {
            return false;
        }
        for (int i = 0; i < want.length; i++) {
            String[] w = want[i].split(",");
            String[] g = got[i].split(",");
            if (g.length != 2 || Math.abs(Integer.parseInt(w[0]) - Integer.parseInt(g[0])) > MARK / 2
                    || Math.abs(Integer.parseInt(w[1]) - Integer.parseInt(g[1])) > MARK / 2) {
                return false;
            }
        }
        return true;
    }

    /** A picture of one colour, with a dark square (a character, the block or its gap) at each x, y given. */
    private static String png(int width, int height, Color color, int... marks) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i + 1 < marks.length; i += 2) {
            g.fillRect(marks[i], marks[i + 1], MARK, MARK);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
