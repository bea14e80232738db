package cn.m4399.operate;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import cn.m4399.operate.control.coupon.GetCouponDialog;
import cn.m4399.operate.control.initilize.AnnouncementDialog;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.operate.ui.widget.DialogErrorMsg;
import cn.m4399.operate.ui.widget.DialogLoading;
import cn.m4399.operate.ui.widget.DialogUpdate;
import io.sigpipe.jbsdiff.Diff;
import server.ApiServer;
import server.RestApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcement, new-player coupon, game update, quit prompt, downloads, event and crash reports. */
public class RestTest extends SdkTest {

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtils.getViewId(id));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static <T extends Dialog> T waitForDialog(final Class<T> type) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return type.isInstance(dialog) && dialog.isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private void requested(final String path, final int times) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests.getOrDefault(path, 0) >= times;
            }
        });
    }

    /** Starts the game with a saved session of an adult on file: the heartbeat brings no real-name form. */
    private void start(String username) {
        saveSession(username);
        server.accounts.get(username).idcardState = 2;
        initUser = null;
        init(false);
    }

    @Test
    public void announcementOncePerUserThenCouponClaimed() {
        RestApi.notices.put(GAME_KEY, new String[]{"7", "维护公告", "今晚<b>维护</b>"});
        start("alice");
        AnnouncementDialog notice = waitForDialog(AnnouncementDialog.class);
        assertEquals("维护公告", text(notice, "m4399_ope_id_base_dialog_tv_title"));
        assertEquals("今晚维护", text(notice, "m4399_ope_id_tv_message"));

        view(notice, "m4399_ope_id_cb_select_not_tip").performClick();
        view(notice, "m4399_ope_id_base_dialog_iv_close").performClick();
        assertFalse(notice.isShowing());
        GetCouponDialog coupon = waitForDialog(GetCouponDialog.class);
        assertTrue(RestApi.closedNotices.contains(server.accounts.get("alice").uid + "/7"));
        assertEquals("5", text(coupon, "m4399_ope_id_tv_money"));
        assertEquals("充值满10元可用", text(coupon, "m4399_ope_id_tv_message"));

        view(coupon, "m4399_ope_id_btn_get").performClick();
        assertFalse(coupon.isShowing());
        assertEquals("领取成功，可在充值时使用", ShadowToast.getTextOfLatestToast());

        // closed with "don't remind" and coupon taken: the next start shows nothing
        start("alice");
        requested("/openapiv2/gbcoupon-getNew.html", 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, (int) server.requests.get("/openapiv2/complaint-notice.html"));
    }

    @Test
    public void announcementClosedWithoutDontRemindComesBackAndCouponCanBeClosed() {
        RestApi.notices.put(GAME_KEY, new String[]{"8", "活动", "新服开启"});
        start("bob");
        view(waitForDialog(AnnouncementDialog.class), "m4399_ope_id_base_dialog_iv_close").performClick();
        GetCouponDialog coupon = waitForDialog(GetCouponDialog.class);
        view(coupon, "m4399_ope_id_base_dialog_iv_close").performClick();
        assertFalse(coupon.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(RestApi.closedNotices.isEmpty());

        // closed without "don't remind": the next start brings it back
        start("bob");
        assertEquals("新服开启", text(waitForDialog(AnnouncementDialog.class), "m4399_ope_id_tv_message"));
    }

    /** Publishes the game's next version with a patch to the installed one; the game's config turns on the update check. */
    private byte[] publishUpdate(boolean force) throws Exception {
        byte[] old = Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath());
        byte[] fresh = old.clone();
        System.arraycopy("new version".getBytes(), 0, fresh, 500, 11);
        int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        RestApi.Update update = new RestApi.Update(installed + 1, "2.0", fresh);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(old, fresh, patch);
        update.patches.put(installed, patch.toByteArray());
        update.force = force;
        RestApi.updates.put(activity.getPackageName(), update);
        server.games.get(GAME_KEY).put("autoupdate_enabled", true);
        // FileProvider keeps the files folder of the first test that used it; each test has its own
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        return fresh;
    }

    private Intent waitForInstall() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(activity.getApplication()).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void updatePatchIsDownloadedAgainAfterAFailureThenAppliedAndInstalled() throws Exception {
        byte[] fresh = publishUpdate(false);
        RestApi.failDownloads = 1;
        init(false);
        DialogUpdate offer = waitForDialog(DialogUpdate.class);
        assertEquals("发现新版本 2.0", text(offer, "tv_dialog_title"));
        view(offer, "btn_dialog_right").performClick();
        final DialogLoading loading = waitForDialog(DialogLoading.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(loading, "btn_dialog_right").getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("重试", text(loading, "btn_dialog_right"));
        view(loading, "btn_dialog_right").performClick();

        Intent install = waitForInstall();
        assertFalse(loading.isShowing());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(activity.getFilesDir(), "update/2.0.apk");
        assertTrue(java.util.Arrays.equals(fresh, Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void forcedUpdateDownloadsTheFullPackageAndInstallsIt() throws Exception {
        byte[] fresh = publishUpdate(true);
        init(false);
        DialogUpdate offer = waitForDialog(DialogUpdate.class);
        assertEquals(View.GONE, view(offer, "btn_dialog_left").getVisibility());
        view(offer, "btn_dialog_right").performClick();

        assertEquals("application/vnd.android.package-archive", waitForInstall().getType());
        File apk = new File(activity.getFilesDir(), "update/2.0.apk");
        assertTrue(java.util.Arrays.equals(fresh, Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void updateCheckUpToDateShowsNothingAndFailureOffersRecheck() throws Exception {
        server.games.get(GAME_KEY).put("autoupdate_enabled", true);
        init(false);
        requested("/openapiv2/game-update.html", 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogCommon);

        server.route("/openapiv2/game-update.html", new ApiServer.Handler() {
            public Object handle(java.util.Map<String, String> params) throws Exception {
                return ApiServer.reply(503, "busy", null);
            }
        });
        initUser = null;
        init(false);
        DialogErrorMsg error = waitForDialog(DialogErrorMsg.class);
        assertEquals("错误码：503\n原因：busy", text(error, "tv_dialog_msg"));
        view(error, "btn_dialog_right").performClick();
        requested("/openapiv2/game-update.html", 3);
    }

    @Test
    public void quitPromptShowsTheConfigsShortcutsAndReportsTheAnswer() throws Exception {
        final String strategy = server.baseUrl() + "page/strategy";
        server.games.get(GAME_KEY).put("raiders_wap", strategy);
        init(false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return strategy.equals(SdkContext.getInstance().getGameInfo().getStrategyUrl());
            }
        });
        final StringBuilder answers = new StringBuilder();
        OperateCenter.OnQuitGameListener quit = new OperateCenter.OnQuitGameListener() {
            public void onQuitGame(boolean shouldQuit) {
                answers.append(shouldQuit).append(' ');
            }
        };
        OperateCenter.getInstance().shouldQuitGame(activity, quit);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // the config gives a strategy page and no circle: only the first shortcut shows, and a tap opens it
        assertEquals(View.GONE, view(prompt, "circle_view").getVisibility());
        view(prompt, "strategy_view").performClick();
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(strategy, page.getStringExtra("custom.web.url"));
        view(prompt, "alert_cancel").performClick();
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());

        OperateCenter.getInstance().shouldQuitGame(activity, quit);
        view(ShadowDialog.getLatestDialog(), "alert_sure").performClick();
        assertEquals("false true ", answers.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadLinkGoesToTheDownloadManager() {
        init(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadHelper.download(activity, "http://127.0.0.1/files/game.apk");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("已开始下载，可在通知栏查看进度", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsAndSdkCrashesReachTheServer() throws Exception {
        init(false);
        EventReporter.reportEvent("login", new org.json.JSONObject().put("type", "wap"));
        requested("/openapiv2/event-report.html", 1);

        // the handler registered at start saves a crash that passes through the SDK
        // (the crash folder is fixed when the handler's class loads, i.e. at the first start)
        final File logDir = new File((String) Class.forName("cn.m4399.operate.CrashHandler").getField("LOG_DIR").get(null));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logDir.listFiles() == null || logDir.listFiles().length == 0;
            }
        });
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("game bug: 100% & more"));
        final String report = new String(Files.readAllBytes(logDir.listFiles()[0].toPath()), "UTF-8");
        assertTrue(report, report.contains("app_game_key=" + GAME_KEY + "\n") && report.contains("game bug: 100% & more"));
        assertEquals("kept in the app's own files", "files", logDir.getParentFile().getParentFile().getName());

        // the next start sends it up as it was saved, and removes it once the server has it
        initUser = null;
        init(false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logDir.listFiles().length == 0;
            }
        });
        assertTrue(RestApi.crashes.contains(report));
    }

    @Test
    public void delayedCouponsCountDownInFrontAndKeepTheirSeconds() throws Exception {
        saveSession("carol");
        init(false);
        String uid = server.accounts.get("carol").uid;
        RestApi.delayCoupons.put(uid, java.util.Collections.singletonList(
                new org.json.JSONObject().put("coupon_cid", "c1").put("coupon_delay", 3)));
        final ApiResult[] result = new ApiResult[1];
        SdkContext.getInstance().getCouponManager().requestDelays(new ApiResultCallback() {
            public void onResult(ApiResult apiResult) {
                result[0] = apiResult;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertTrue(result[0].isSuccess());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, SdkContext.getInstance().getCouponManager().getDelays().getInt(uid + "-c1"));
        assertEquals("[c1]", SdkContext.getInstance().getCouponManager().getCouponIds().toString());
    }
}
