package cn.m4399.operate;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import cn.m4399.operate.ui.widget.AntiAuthDialog;
import cn.m4399.operate.ui.widget.AntiAuthUnderAgeDialog;
import cn.m4399.operate.ui.widget.AntiTipDialog;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.PreventAddictionDialog;
import cn.m4399.operate.ui.widget.UnPerfectTipDialog;
import cn.m4399.operate.ui.widget.UnderAgeDialog;
import cn.m4399.operate.ui.widget.WapDialog;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.activity.LoginTestBase;
import server.AntiApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Anti-addiction: heartbeat, its popups and countdown, the real-name forms, the game status. */
public class AntiTest extends LoginTestBase {
    private static final String ADULT_ID = "110105198001010016";
    private static final String MINOR_ID = "110105201501010025";

    private AntiApi anti() {
        return AntiApi.current();
    }

    /** Logs a player in from a saved session at the SDK's start, with the given ID card state. */
    private AntiApi.Player start(String name, int idcardState) {
        saveSession(name);
        server.accounts.get(name).idcardState = idcardState;
        final int sent = server.requests.getOrDefault("/online/heartbeat", 0);
        initUser = null;
        init(false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests.getOrDefault("/online/heartbeat", 0) > sent;
            }
        });
        settle();
        return anti().players.get(server.accounts.get(name).uid);
    }

    /** Lets the game run for the given seconds, each 5-second tick answered before the next. */
    private void play(int seconds) {
        for (int i = 0; i < seconds / 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            settle();
        }
    }

    /** Waits until the server has seen no request for a moment and the replies are handled. */
    private void settle() {
        int last = -1;
        long quiet = System.currentTimeMillis();
        for (long end = quiet + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.requests.values().stream().mapToInt(Integer::intValue).sum();
            if (now != last) {
                last = now;
                quiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quiet > 300) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), type.isInstance(dialog) && dialog.isShowing());
        return type.cast(dialog);
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtils.getViewId(id));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** The text of the bubble banner on screen, or null. */
    private String banner() {
        String text = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            View content = view.findViewById(ResourceUtils.getViewId("m4399_ope_id_banner_content"));
            text = content == null ? text : ((TextView) content).getText().toString();
        }
        return text;
    }

    private void setProcessImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), 1, null);
        info.importance = importance;
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(info));
    }

    private final List<String> auth = new ArrayList<>();
    private final OperateCenter.NameAuthSuccessListener authListener = new OperateCenter.NameAuthSuccessListener() {
        public void onAuthSuccess(int idcardState) {
            auth.add("success " + idcardState);
        }

        public void onCancel() {
            auth.add("cancel");
        }
    };

    @Test
    public void heartbeatCountsPlayTimeInFrontOnlyAndStopsOnLogout() {
        anti().interval = 10;
        AntiApi.Player player = start("alice", 2);
        assertEquals(1, player.heartbeats);
        assertEquals(1, player.played);

        play(20);
        assertEquals(3, player.heartbeats);
        assertEquals(21, player.played);

        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        play(20);
        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        play(20);
        assertEquals(21, player.played);
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        play(10);
        assertEquals(31, player.played);

        OperateCenter.getInstance().logout();
        settle();
        play(20);
        assertEquals(4, player.heartbeats);
    }

    @Test
    public void timeLeftOfflineTodayIsReportedOnceAndOtherDaysAreCleared() {
        String today = new SimpleDateFormat("yyy_MM_dd", Locale.CHINA).format(new Date());
        saveSession("carol");
        activity.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE).edit()
                .putInt(today, 1).putInt(server.accounts.get("carol").uid, 30).commit();
        assertEquals(31, start("carol", 2).played);

        saveSession("dave");
        activity.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE).edit().clear()
                .putInt(server.accounts.get("dave").uid, 30).commit();
        assertEquals(1, start("dave", 2).played);
    }

    @Test
    public void disabledAntiStopsAndRefusedTokenIsDropped() {
        anti().disabledGames.add(GAME_KEY);
        start("erin", 2);
        play(10);
        assertEquals(1, (int) server.requests.get("/online/heartbeat"));

        anti().disabledGames.clear();
        anti().interval = 5;
        OperateCenter.getInstance().logout();
        AntiApi.Player player = start("frank", 2);
        player.token = "revoked";
        play(10);
        assertTrue(player.heartbeats >= 3);
        assertFalse("revoked".equals(player.token));
    }

    @Test
    public void timeUpPopupOpensItsPageAndLogsOut() {
        anti().minorLimit = 0;
        AntiApi.Player player = start("gina", 1);
        PreventAddictionDialog popup = shown(PreventAddictionDialog.class);
        assertEquals("退出游戏", text(popup, "m4399_ope_id_tv_positive"));
        assertEquals("切换账号", text(popup, "m4399_ope_id_tv_negative"));
        assertEquals("防沉迷说明", text(popup, "m4399_ope_id_tv_detail"));

        view(popup, "m4399_ope_id_ll_detail").performClick();
        shown(WapDialog.class).dismiss();
        view(popup, "m4399_ope_id_tv_positive").performClick();
        settle();
        assertFalse(popup.isShowing());
        assertTrue(heard.toString(), heard.contains("logout false"));
        assertFalse(OperateCenter.getInstance().isLogin());
        play(20);
        assertEquals(1, player.heartbeats);
    }

    @Test
    public void timeUpPopupSwitchesToAnotherAccount() throws Exception {
        anti().minorLimit = 0;
        start("olga", 1);
        view(shown(PreventAddictionDialog.class), "m4399_ope_id_tv_negative").performClick();
        submit(openLoginPage(), "username=paul&password=pw");
        waitFor(() -> heard.contains("switch false paul"));
        settle();
        assertNotNull(anti().players.get(server.accounts.get("paul").uid));
    }

    @Test
    public void firstNoticeHoldsTheBubbleUntilClosed() {
        AntiApi.Player player = start("hank", 1);
        PreventAddictionDialog notice = shown(PreventAddictionDialog.class);
        assertEquals("知道了", text(notice, "m4399_ope_id_tv_positive"));
        assertNull(banner());

        view(notice, "m4399_ope_id_tv_positive").performClick();
        assertFalse(notice.isShowing());
        assertEquals("今日还可游戏89分钟", banner());
        assertEquals(1, player.heartbeats);
    }

    @Test
    public void countdownShowsBannersThenTheLastDialog() {
        anti().minorLimit = 40;
        start("ivan", 1);
        play(10);
        assertEquals("今日游戏时间还剩30秒", banner());
        play(30);
        PreventAddictionDialog last = shown(PreventAddictionDialog.class);
        assertEquals("退出游戏", text(last, "m4399_ope_id_tv_positive"));
    }

    @Test
    public void countdownBannerStaysAfterTheBubbleItReplacedTimesOut() {
        anti().interval = 10;
        anti().minorLimit = 72;
        anti().countdownWindow = 65;
        anti().bubbleSeconds = 20;
        start("kyle", 1);
        view(shown(PreventAddictionDialog.class), "m4399_ope_id_tv_positive").performClick();
        assertEquals("今日还可游戏1分钟", banner());
        play(15);
        assertEquals("今日游戏时间还剩60秒", banner());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // the first bubble's 20 s are over
        assertEquals("今日游戏时间还剩60秒", banner());
    }

    @Test
    public void realNameFormChainsToItsTipAndBindsInsideThePopup() {
        start("judy", 0);
        AntiAuthDialog form = shown(AntiAuthDialog.class);
        assertEquals("实名认证", text(form, "m4399_ope_id_tv_title"));
        view(form, "m4399_ope_id_iv_close").performClick();
        AntiTipDialog tip = shown(AntiTipDialog.class);
        assertFalse(form.isShowing());
        assertEquals("确定不认证吗？", text(tip, "m4399_ope_id_tv_title"));

        view(tip, "m4399_ope_id_tv_positive").performClick();
        form = shown(AntiAuthDialog.class);
        ((EditText) view(form, "m4399_ope_id_edt_name")).setText("张三");
        ((EditText) view(form, "m4399_ope_id_edt_identify")).setText(ADULT_ID);
        view(form, "m4399_ope_id_tv_commit").performClick();
        settle();
        assertEquals(2, server.accounts.get("judy").idcardState);
        assertFalse(form.isShowing());
    }

    @Test
    public void realNameFormClosesToItsTipWhenTheOfflinePopupIsNoDialog() {
        anti().offlineType = 2;
        start("rita", 0);
        view(shown(AntiAuthDialog.class), "m4399_ope_id_iv_close").performClick();
        assertEquals("确定不认证吗？", text(shown(AntiTipDialog.class), "m4399_ope_id_tv_title"));
    }

    @Test
    public void minorInThePopupFormIsToldOfTheLimitFirst() {
        start("kate", 0);
        AntiAuthDialog form = shown(AntiAuthDialog.class);
        ((EditText) view(form, "m4399_ope_id_edt_name")).setText("李四");
        ((EditText) view(form, "m4399_ope_id_edt_identify")).setText(MINOR_ID);
        view(form, "m4399_ope_id_tv_commit").performClick();
        settle();
        AntiAuthUnderAgeDialog notice = shown(AntiAuthUnderAgeDialog.class);
        assertEquals(0, server.accounts.get("kate").idcardState);
        view(notice, "id_bind_cancel").performClick();
        settle();
        assertEquals(1, server.accounts.get("kate").idcardState);
    }

    @Test
    public void gameOpensTheRealNameFormAndAMinorBindsAfterTheNotice() {
        start("lily", 0);
        OperateCenter.getInstance().authenticateName(activity, authListener);
        settle();
        NameAuthenticationDialog form = shown(NameAuthenticationDialog.class);
        assertEquals("提交", text(form, "id_bind_submit"));
        ((EditText) view(form, "id_bind_realname")).setText("王五");
        ((EditText) view(form, "id_bind_identify")).setText(MINOR_ID);
        view(form, "id_bind_submit").performClick();
        settle();
        UnderAgeDialog notice = shown(UnderAgeDialog.class);
        assertEquals("我知道了", text(notice, "id_bind_cancel"));
        view(notice, "id_bind_cancel").performClick();
        settle();
        assertEquals("[success 1]", auth.toString());
        assertEquals(1, server.accounts.get("lily").idcardState);
    }

    @Test
    public void realNameFormFiltersItsInputAndCancelShowsTheTip() {
        start("mike", 0);
        OperateCenter.getInstance().authenticateName(activity, authListener);
        settle();
        NameAuthenticationDialog form = shown(NameAuthenticationDialog.class);
        EditText name = (EditText) view(form, "id_bind_realname");
        EditText id = (EditText) view(form, "id_bind_identify");
        name.setText("赵6六");
        assertEquals("赵六", name.getText().toString());
        name.setText("张三" + "1234567890123456789012345678901");
        assertEquals("张三", name.getText().toString());
        id.setText(ADULT_ID + "1");
        assertEquals(ADULT_ID, id.getText().toString());
        assertEquals("身份证号码最多18位", ShadowToast.getTextOfLatestToast());

        id.setText(ADULT_ID.substring(0, 17) + "5");
        view(form, "id_bind_submit").performClick();
        assertEquals("请输入正确的18位身份证号码", ShadowToast.getTextOfLatestToast());

        view(form, "id_bind_cancel").performClick();
        settle();
        UnPerfectTipDialog tip = shown(UnPerfectTipDialog.class);
        assertEquals("去填写", text(tip, "m4399_ope_id_tv_write"));
        view(tip, "m4399_ope_id_iv_close").performClick();
        assertEquals("[cancel]", auth.toString());
        assertEquals(0, server.accounts.get("mike").idcardState);
    }

    @Test
    public void idBindPageBindsTheRealName() {
        start("quinn", 0);
        Intent intent = new Intent(activity, CommonActivity.class).putExtra("fragment_type", 1)
                .putExtra("should_activate", false);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        ((EditText) root.findViewById(ResourceUtils.getViewId("id_bind_realname"))).setText("张三");
        ((EditText) root.findViewById(ResourceUtils.getViewId("id_bind_identify"))).setText(ADULT_ID);
        root.findViewById(ResourceUtils.getViewId("id_bind_submit")).performClick();
        settle();
        assertEquals(2, server.accounts.get("quinn").idcardState);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void gameStatusGivesUnreadMessagesTheNewPopOnceAndTheAuthState() throws Exception {
        start("nina", 0);
        anti().unread.put(server.accounts.get("nina").uid, 2);
        anti().notices.put(GAME_KEY, new org.json.JSONObject().put("time", "1700000000")
                .put("title", "活动").put("content", "新活动上线").put("url", server.baseUrl() + "news.html"));
        final List<Object> got = new ArrayList<>();
        GameStatusChecker.ResultCallback callback = new GameStatusChecker.ResultCallback() {
            public void onResult(boolean allow, ServerTimeInfo extraInfo) {
                got.add(allow);
                got.add(extraInfo == null ? null : extraInfo.getUrl());
            }
        };
        new GameStatusChecker().requestStatus(callback);
        new GameStatusChecker().queryResult(new ApiResultCallback() {
            public void onResult(ApiResult result) {
                got.add(result.isSuccess());
            }
        });
        settle();
        new GameStatusChecker().requestStatus(callback);
        settle();
        assertEquals(5, got.size());
        assertTrue(got.contains(server.baseUrl() + "news.html"));
        assertEquals(Boolean.TRUE, got.get(got.size() - 2));
        assertNull(got.get(got.size() - 1));
    }
}
