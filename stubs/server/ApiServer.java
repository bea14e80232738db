/*
 * Stand-in for the SDK's backend, a game's server that can't be had here and is not rebuilt: a plain
 * HTTP server on 127.0.0.1 that answers the endpoints the SDK calls (paths as in ApiUrls), each reply
 * computed from the request and the small state below (games, users, sessions, old tokens). The areas
 * add their endpoints in their own files (install methods called from the constructor).
 * Run: java -cp <test classpath> server.ApiServer [port [game key]]   (the SDK finds it through -Dm4399.api.base)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    /** Answers one request: a JSONObject is sent as JSON, anything else as an HTML page. */
    public interface Handler {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** A player account of the stand-in. */
    public static class Account {
        public final String uid;
        public final String username;
        public boolean activated = true;
        public int idcardState;

        Account(String uid, String username) {
            this.uid = uid;
            this.username = username;
        }

        public JSONObject toJson(String state) throws Exception {
            return new JSONObject().put("state", state).put("uid", uid).put("username", username)
                    .put("nick", username).put("code", "c" + uid).put("access_token", "t" + state)
                    .put("activated", activated).put("idcard_state", idcardState).put("idcard_editable", idcardState == 0).put("hello", "Hi " + username);
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Each game key's operate_config (game_name, autoupdate_enabled ...), which RechargeApi's game config gives. */
    public final Map<String, JSONObject> games = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Account> sessions = new ConcurrentHashMap<>();
    public final Map<String, Account> oldTokens = new ConcurrentHashMap<>();
    public final Map<String, Integer> requests = new ConcurrentHashMap<>();

    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        installCore();
        RechargeApi.install(this);
        AccountApi.install(this);
        AntiApi.install(this);
        RestApi.install(this);
        UsercenterApi.install(this);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8399).start();
        server.games.put(args.length > 1 ? args[1] : "115716", new JSONObject().put("game_name", "Example Game"));
        System.out.println("API stand-in at " + server.baseUrl());
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static JSONObject reply(int code, String message, Object result) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("result", result);
    }

    /** Creates the account if new and opens a session for it; returns the session's state token. */
    public String login(String username) {
        Account account = accounts.get(username);
        if (account == null) {
            account = new Account(String.valueOf(10000 + accounts.size()), username);
            accounts.put(username, account);
        }
        String state = UUID.randomUUID().toString().replace("-", "");
        sessions.put(state, account);
        return state;
    }

    private void installCore() {
        route("/openapiv2/oauth-exchange.html", p -> {
            Account account = oldTokens.remove(String.valueOf(p.get("accessToken")));
            if (account == null) {
                return reply(401, "token unknown", null);
            }
            return reply(200, "ok", account.toJson(login(account.username)));
        });
        route("/openapiv2/oauth-validate.html", p -> {
            Account account = sessions.get(String.valueOf(p.get("state")));
            if (account != null) {
                return reply(200, "ok", account.toJson(p.get("state")));
            }
            return reply(607, "login needed", new JSONObject()
                    .put("login_url", baseUrl() + "oauth2/authorize.do")
                    .put("login_url_backup", baseUrl() + "oauth2/authorize.do?backup=1")
                    .put("login_url_phone", baseUrl() + "oauth2/authorize.do?type=phone")
                    .put("login_url_backup_phone", baseUrl() + "oauth2/authorize.do?type=phone&backup=1"));
        });
        route("/openapiv2/oauth-logout.html", p -> {
            Account account = sessions.remove(String.valueOf(p.get("state")));
            return account == null ? reply(401, "no session", null) : reply(200, "ok", null);
        });
        route("/openapiv2/event-report.html", p -> reply(200, "ok", null));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        // A form is parsed; a text body (the crash report) is kept as it came, under "body".
        if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("text/")) {
            params.put("body", text);
        } else {
            parse(text, params);
        }
        requests.merge(path, 1, Integer::sum);
        Handler handler = routes.get(path);
        int status = 200;
        String body;
        String type = "application/json; charset=utf-8";
        try {
            Object answer = handler == null ? null : handler.handle(params);
            if (answer == null) {
                status = 404;
                body = "{\"code\":404,\"message\":\"no such endpoint\"}";
            } else if (answer instanceof JSONObject) {
                body = answer.toString();
            } else {
                body = answer.toString();
                type = "text/html; charset=utf-8";
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":500,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
