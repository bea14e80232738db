/*
 * Stand-in for the parts of the SDK's backend behind the announcement, the new-player coupon, the
 * game update and the crash upload (not the real services). Each game can have one announcement,
 * which a user stops seeing once closed with "don't remind"; each user gets the new-player coupon
 * once; the update check compares the game's version code with the latest one published here and
 * offers a patch when one was published for the caller's version. Packages are served from a second
 * small server on 127.0.0.1 (the core one answers text only), with byte ranges for resumed downloads.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class RestApi {

    /** A published version of a game package; patches by the version code they apply to. */
    public static class Update {
        public final int versionCode;
        public final String versionName;
        public final byte[] apk;
        public final Map<Integer, byte[]> patches = new HashMap<>();
        public boolean force;

        public Update(int versionCode, String versionName, byte[] apk) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.apk = apk;
        }
    }

    /** Announcement of each game key: [id, title, content]. */
    public static final Map<String, String[]> notices = new ConcurrentHashMap<>();
    /** "uid/notice id" of the announcements a user closed with "don't remind". */
    public static final Set<String> closedNotices = ConcurrentHashMap.newKeySet();
    /** Uids that got the new-player coupon. */
    public static final Set<String> couponTaken = ConcurrentHashMap.newKeySet();
    /** Latest version of each package name. */
    public static final Map<String, Update> updates = new ConcurrentHashMap<>();
    /** Package files served for download, by name. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Coupons of each uid that unlock after a delay, as the server lists them. */
    public static final Map<String, List<JSONObject>> delayCoupons = new ConcurrentHashMap<>();
    /** Uploaded crash reports, as the text received. */
    public static final List<String> crashes = new ArrayList<>();
    /** Downloads to refuse before serving (to try the retry). */
    public static int failDownloads;

    private static HttpServer downloads;

    public static void install(final ApiServer server) throws IOException {
        notices.clear();
        closedNotices.clear();
        couponTaken.clear();
        updates.clear();
        files.clear();
        crashes.clear();
        delayCoupons.clear();
        failDownloads = 0;
        startDownloads();
        server.route("/openapiv2/complaint-notice.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            String[] notice = notices.get(String.valueOf(p.get("gamekey")));
            if (account == null) {
                return ApiServer.reply(401, "login needed", null);
            }
            if (notice == null || closedNotices.contains(account.uid + "/" + notice[0])) {
                return ApiServer.reply(10605, "no announcement", null);
            }
            return ApiServer.reply(200, "ok", new JSONObject().put("id", Integer.parseInt(notice[0]))
                    .put("title", notice[1]).put("content", notice[2]));
        });
        server.route("/openapiv2/complaint-closeNotice.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            if (account == null) {
                return ApiServer.reply(401, "login needed", null);
            }
            closedNotices.add(account.uid + "/" + p.get("nid"));
            return ApiServer.reply(200, "ok", null);
        });
        server.route("/openapiv2/gbcoupon-getNew.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            if (account == null) {
                return ApiServer.reply(401, "login needed", null);
            }
            if (!couponTaken.add(account.uid)) {
                return ApiServer.reply(10601, "coupon already taken", null);
            }
            return ApiServer.reply(200, "ok", new JSONObject().put("id", couponTaken.size()).put("quota", 5)
                    .put("name", "new player").put("min_recharge", "10").put("expire_time", "2027-01-31"));
        });
        server.route("/openapiv2/game-update.html", p -> {
            Update update = updates.get(String.valueOf(p.get("package")));
            int installed = Integer.parseInt(String.valueOf(p.get("version_code")));
            if (update == null || update.versionCode <= installed) {
                return ApiServer.reply(201, "up to date", null);
            }
            String apkName = p.get("package") + "-" + update.versionCode + ".apk";
            files.put(apkName, update.apk);
            JSONObject result = new JSONObject().put("version_name", update.versionName)
                    .put("description", "Version " + update.versionName).put("update_time", "2026-12-18")
                    .put("size", megabytes(update.apk.length)).put("size_bytes", update.apk.length)
                    .put("force", update.force).put("apk_url", downloadUrl(apkName)).put("apk_md5", md5(update.apk));
            byte[] patch = update.patches.get(installed);
            if (patch != null) {
                String patchName = apkName + "." + installed + ".patch";
                files.put(patchName, patch);
                result.put("patch_url", downloadUrl(patchName)).put("patch_md5", md5(patch))
                        .put("diff_size", megabytes(patch.length));
            }
            return ApiServer.reply(200, "ok", result);
        });
        server.route("/openapiv2/gbcoupon-delay.html", p -> {
            ApiServer.Account account = server.sessions.get(String.valueOf(p.get("state")));
            if (!sign("/openapiv2/gbcoupon-delay.html", p).equals(p.get("sign"))) {
                return ApiServer.reply(403, "bad sign", null);
            }
            if (account == null) {
                return ApiServer.reply(401, "login needed", null);
            }
            return ApiServer.reply(200, "ok", new JSONArray(delayCoupons.getOrDefault(account.uid, new ArrayList<>())));
        });
        server.route("/openapiv2/crash-report.html", p -> {
            synchronized (crashes) {
                crashes.add(p.get("body"));
            }
            return ApiServer.reply(200, "ok", null);
        });
    }

    private static synchronized void startDownloads() throws IOException {
        if (downloads != null) {
            return;
        }
        downloads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        downloads.createContext("/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getPath().substring(1));
            int status = 200;
            int from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (file == null || failDownloads > 0) {
                failDownloads = Math.max(0, failDownloads - 1);
                status = file == null ? 404 : 503;
                file = new byte[0];
            } else if (range != null && range.startsWith("bytes=")) {
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                status = 206;
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(status, file.length - from == 0 ? -1 : file.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file, from, file.length - from);
            }
        });
        downloads.start();
    }

    private static String downloadUrl(String name) {
        return "http://127.0.0.1:" + downloads.getAddress().getPort() + "/" + name;
    }

    private static String megabytes(int bytes) {
        return String.format(Locale.US, "%.6f", bytes / 1048576d);
    }

    /** The sign of a request: md5(base64(path and the values in key order)), characters 8 to 23. */
    private static String sign(String path, Map<String, String> params) throws Exception {
        StringBuilder data = new StringBuilder(path);
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                data.append(entry.getValue());
            }
        }
        String base64 = Base64.getUrlEncoder().encodeToString(data.toString().getBytes());
        return md5(base64.getBytes()).substring(8, 24);
    }

    public static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
