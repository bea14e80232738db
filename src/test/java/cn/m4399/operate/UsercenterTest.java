package cn.m4399.operate;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.control.cs.CustomerServiceWebFragment;
import cn.m4399.operate.control.foreign.ForeignFragment;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.fragment.CouponListFragment;
import cn.m4399.operate.ui.fragment.PerfectInfoFragment;
import cn.m4399.operate.ui.fragment.PersonalSettingFragment;
import cn.m4399.operate.ui.fragment.PhoneBindFragment;
import cn.m4399.common.permission.AuthActivity;
import cn.m4399.operate.ui.widget.ball.AssistPopView;
import server.AccountApi;
import server.ApiServer;
import cn.m4399.operate.ui.fragment.IndexFragment;
import cn.m4399.operate.ui.fragment.NetworkFragment;
import server.RechargeApi;
import server.RestApi;
import server.UsercenterApi;
import cn.m4399.operate.ui.widget.ball.AssistView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating ball and the user center. */
public class UsercenterTest extends SdkTest {

    /** A web page left open by an earlier test's activity would block this run's pages. */
    @org.junit.Before
    public void noWebPageOpen() throws Exception {
        java.lang.reflect.Field active = cn.m4399.operate.ui.fragment.CustomWebFragment.class.getDeclaredField("sActive");
        active.setAccessible(true);
        active.set(null, false);
    }

    private AssistView ball() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof AssistView) {
                return (AssistView) view;
            }
        }
        return null;
    }

    private void login(String name) {
        saveSession(name);
        init(false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ball() != null;
            }
        });
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private BallState state() {
        return SdkContext.getInstance().getFloatBall().getState();
    }

    @Test
    public void ballShownAfterLoginHidesWhenLeftAloneAndOpensTheUserCenterOnTap() throws Exception {
        server.login("alice");
        server.accounts.get("alice").idcardState = 2; // authenticated: only a new coupon brings the badge
        RechargeApi.coupons.put(server.accounts.get("alice").uid, java.util.Collections.singletonList(
                new org.json.JSONObject().put("coupon_id", "c1").put("coupon_amount", 5).put("coupon_limit", 10)));
        login("alice");
        final View badge = ball().findViewById(ResourceUtils.getViewId("m4399_ope_id_ball_badge"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        idle(10);
        assertTrue(state() instanceof HiddenBallState);
        assertEquals(0.5f, ball().getAlpha(), 0.01f);

        // The first tap only brings the ball out; once out, a tap opens the user center.
        tap(ball());
        assertTrue(state() instanceof ShownBallState);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(1);
        assertTrue(state() instanceof UnlockedState);
        tap(ball());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(View.GONE, badge.getVisibility());
    }

    private org.robolectric.android.controller.ActivityController<UserCenterActivity> ucController;

    private UserCenterActivity openUserCenter() {
        OperateCenter.getInstance().openUserCenter(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ucController = Robolectric.buildActivity(UserCenterActivity.class, started).setup();
        final UserCenterActivity uc = ucController.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests.containsKey("/openapiv2/usercenter-index.html")
                        && uc.getSupportFragmentManager().getFragments().size() > 0
                        && (!(uc.getSupportFragmentManager().getFragments().get(0) instanceof IndexFragment)
                        || text(uc, "name_tv") != null);
            }
        });
        return uc;
    }

    /** The texts of the views with the given id in the activity, joined by "|" (null if none). */
    private static String text(android.app.Activity activity, String id) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), ResourceUtils.getViewId(id), found);
        StringBuilder texts = new StringBuilder();
        for (View view : found) {
            texts.append(texts.length() == 0 ? "" : "|").append(((android.widget.TextView) view).getText());
        }
        return found.isEmpty() ? null : texts.toString();
    }

    private static void collect(View view, int id, java.util.List<View> into) {
        if (view.getId() == id) {
            into.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, into);
            }
        }
    }

    @Test
    public void userCenterIndexShowsTheUserAndTheGamesContent() throws Exception {
        UsercenterApi.publish(GAME_KEY, new String[]{"coupon", "service", "feedback"},
                new String[][]{{"新手教学", "http://video.example/1"}},
                new String[][]{{"另一款游戏", "http://game.example/2"}},
                new String[][]{{"版本更新说明", "http://circle.example/post/1"}});
        login("alice");
        UserCenterActivity uc = openUserCenter();
        assertEquals("alice", text(uc, "index_user_name"));
        assertEquals("coupon|service|feedback", text(uc, "name_tv"));
        assertEquals("新手教学", text(uc, "index_video_name"));
        assertEquals("另一款游戏", text(uc, "index_game_name"));
        assertEquals("版本更新说明", text(uc, "title_tv"));
        assertEquals("大家都在玩", text(uc, "index_recommend_reason_tv"));
    }

    @Test
    public void userCenterShowsTheErrorPageWhenTheServerRefuses() {
        login("bob");
        UserCenterActivity uc = openUserCenter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment(uc) instanceof NetworkFragment;
            }
        });
        assertEquals(ResourceUtils.getString("m4399_ope_network_view_timeout"), text(uc, "check_network_info"));
    }

    @Test
    public void droppingTheBallOnTheCloseAreaRemovesIt() {
        login("carol");
        AssistView ball = ball();
        int bottom = activity.getResources().getDisplayMetrics().heightPixels - 10;
        int center = activity.getResources().getDisplayMetrics().widthPixels / 2;
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, center, bottom);
        touch(ball, MotionEvent.ACTION_UP, center, bottom);
        assertNull(ball());
        assertEquals(ResourceUtils.getString("m4399_ope_pop_close_warning"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggedBallDocksToTheNearestEdgeAndKeepsItThere() {
        login("dave");
        AssistView ball = ball();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int middle = activity.getResources().getDisplayMetrics().heightPixels / 2;
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, width - 40, middle);
        touch(ball, MotionEvent.ACTION_UP, width - 40, middle);
        assertTrue(state() instanceof UnlockedState);
        assertEquals(OperateCenterConfig.PopWinPosition.POS_RIGHT, ball.getPosition().getPopPosition());
        assertEquals(width - ball.getSize(), ((android.view.WindowManager.LayoutParams) ball.getLayoutParams()).x);
        assertEquals("POS_RIGHT", activity.getSharedPreferences("setting", 0).getString("direction", ""));
        assertFalse(ball.getPosition().getBounds().contains(width - 40, middle));
    }

    private CommonActivity startedPage() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static Object fragment(android.support.v4.app.FragmentActivity page) {
        return page.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void eachPageTypeOpensItsPage() {
        login("frank");
        AccountCenterLauncher.startAccountInfo(activity);
        assertTrue(fragment(startedPage()) instanceof PerfectInfoFragment);
        AccountCenterLauncher.startAccountSettings(activity);
        assertTrue(fragment(startedPage()) instanceof CustomerServiceWebFragment);
        AccountCenterLauncher.startCouponList(activity, server.baseUrl() + "page/coupons");
        assertTrue(fragment(startedPage()) instanceof CouponListFragment);
        AccountCenterLauncher.startForeignPage(activity, server.baseUrl() + "page/foreign");
        assertEquals(server.baseUrl() + "page/foreign", ((ForeignFragment) fragment(startedPage())).getArguments()
                .getString(ForeignFragment.foreignUrlKey));
    }

    @Test
    public void gameBindsAPhoneOnTheNativePageAndTheBindStateFollows() {
        login("erin");
        final java.util.List<String> results = new java.util.ArrayList<>();
        OperateCenter.OnCheckPhoneBindStateListener stateListener = new OperateCenter.OnCheckPhoneBindStateListener() {
            public void onCheckPhoneBindState(int state, String msg) {
                results.add("state " + state);
            }
        };
        OperateCenter.getInstance().checkPhoneBindState(stateListener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 1;
            }
        });
        OperateCenter.getInstance().bindPhone(activity, new OperateCenter.OnPhoneBindResultListener() {
            public void onPhoneBindResult(int state, String msg) {
                results.add("bind " + state + " " + msg);
            }
        });
        CommonActivity page = startedPage();
        assertTrue(fragment(page) instanceof PhoneBindFragment);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AccountApi.captchas.size() == 1;
            }
        });
        String captchaId = AccountApi.captchas.keySet().iterator().next();
        edit(page, "phone_bind_phone", "13800138000");
        edit(page, "phone_bind_code", AccountApi.captchas.get(captchaId).substring(2));
        page.findViewById(ResourceUtils.getViewId("phone_bind_send_msg_code")).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AccountApi.smsCodes.containsKey("13800138000");
            }
        });
        edit(page, "phone_bind_msg_code", AccountApi.smsCodes.get("13800138000"));
        page.findViewById(ResourceUtils.getViewId("phone_bind_sure")).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertTrue(page.isFinishing());
        OperateCenter.getInstance().checkPhoneBindState(stateListener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 3;
            }
        });
        assertEquals("[state 2, bind 1 " + ResourceUtils.getString("m4399_ope_bind_phone_success") + ", state 1]",
                results.toString());
    }

    @Test
    public void failedPictureCodeStopsLoadingSoATapFetchesANewOne() throws Exception {
        server.route("/openapiv2/captcha-pic.html", p -> ApiServer.reply(500, "x", null));
        login("ruth");
        OperateCenter.getInstance().bindPhone(activity, (state, msg) -> { });
        CommonActivity page = startedPage();
        waitFor(() -> "x".equals(ShadowToast.getTextOfLatestToast()));
        View picCode = page.findViewById(ResourceUtils.getViewId("phone_bind_pic_code"));
        assertEquals(View.GONE, page.findViewById(ResourceUtils.getViewId("phone_bind_loading")).getVisibility());
        assertTrue(picCode.isEnabled());
        tap(picCode);
        waitFor(() -> server.requests.get("/openapiv2/captcha-pic.html") == 2);
    }

    private static void edit(android.app.Activity page, String id, String text) {
        ((android.widget.EditText) page.findViewById(ResourceUtils.getViewId(id))).setText(text);
    }

    private AssistPopView shownPop() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof AssistPopView && !((AssistPopView) view).isDismissed()) {
                return (AssistPopView) view;
            }
        }
        return null;
    }

    @Test
    public void firstDropShowsTheDragHintBesideTheBallForFiveSeconds() {
        login("gina");
        int middle = activity.getResources().getDisplayMetrics().heightPixels / 2;
        touch(ball(), MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball(), MotionEvent.ACTION_MOVE, 100, middle);
        touch(ball(), MotionEvent.ACTION_UP, 100, middle);
        AssistPopView pop = shownPop();
        String content = ((android.widget.TextView) pop.findViewById(ResourceUtils.getViewId("m4399_ope_id_pop_content"))).getText().toString();
        assertEquals(ResourceUtils.getString("m4399_ope_pop_clock_prompt_content"), content);
        idle(6);
        assertNull(shownPop());
        assertEquals("true", SdkContext.getInstance().getPref(SdkContext.getInstance().getUserInfo().getUid() + "DRAG_BALL", ""));
    }

    /** Installs an activity of the given package that answers the action. */
    private void claim(String action, String packageName, String activityName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + "." + activityName;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    @Test
    public void circlePostOpensInTheGameBoxAndTheTapIsRecorded() throws Exception {
        UsercenterApi.publish(GAME_KEY, new String[]{"service"}, new String[0][], new String[0][],
                new String[][]{{"版本更新说明", "http://circle.example/post/1"}});
        claim("com.m4399.gamecenter.action.ROUTER", "com.m4399.gamecenter", "RouterActivity");
        login("hank");
        UserCenterActivity uc = openUserCenter();
        android.widget.ListView posts = (android.widget.ListView) uc.findViewById(ResourceUtils.getViewId("dynamic_lv"));
        posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
        Intent started = shadowOf(uc).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter.action.ROUTER", started.getAction());
        assertEquals(100, started.getIntExtra("intent.extra.gamehub.post.id", 0));
        final String uid = SdkContext.getInstance().getUserInfo().getUid();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UsercenterApi.circleClicks.containsKey(uid + "/100");
            }
        });
    }

    @Test
    public void gameBoxActionCarriesTheTokenToTheGameBoxOnly() throws Exception {
        UsercenterApi.publish(GAME_KEY, new String[]{"service"}, new String[0][], new String[0][], new String[0][]);
        server.games.get(GAME_KEY).put("show_dynamic", true);
        claim("com.m4399.gamecenter.action.ZONE_TOPIC", "com.other.app", "TopicActivity");
        login("lily");
        UserCenterActivity uc = openUserCenter();
        uc.findViewById(ResourceUtils.getViewId("index_dynamic")).performClick();
        Intent started = shadowOf(uc).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter.action.ZONE_TOPIC", started.getAction());
        assertEquals("com.m4399.gamecenter", started.getPackage());
    }

    @Test
    public void couponListRefreshStopsSpinningWhenThePageReportsIt() throws Exception {
        login("lucy");
        AccountCenterLauncher.startCouponList(activity, server.baseUrl() + "page/coupons");
        CommonActivity page = startedPage();
        page.findViewById(ResourceUtils.getViewId("nav_right")).performClick();
        View spinner = page.findViewById(ResourceUtils.getViewId("m4399_ope_id_img_right"));
        assertNotNull(spinner.getAnimation());
        final CouponListFragment.NativeCoupons bridge = (CouponListFragment.NativeCoupons) shadowOf(
                (android.webkit.WebView) page.findViewById(ResourceUtils.getViewId("webview_browser"))).getJavascriptInterface("nativeCoupons");
        final Throwable[] failed = new Throwable[1];
        Thread scriptThread = new Thread(new Runnable() {
            public void run() {
                try {
                    bridge.onReFreshSuccess();
                } catch (Throwable e) {
                    failed[0] = e;
                }
            }
        });
        scriptThread.start();
        scriptThread.join();
        assertNull(String.valueOf(failed[0]), failed[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(spinner.getAnimation());
    }

    @Test
    public void shareFromTheIndexPageAsksAndroidForTheScreenCapture() throws Exception {
        UsercenterApi.publish(GAME_KEY, new String[]{"service"}, new String[0][], new String[0][], new String[0][]);
        server.games.get(GAME_KEY).put("show_dynamic", true);
        login("ivy");
        UserCenterActivity uc = openUserCenter();
        uc.findViewById(ResourceUtils.getViewId("index_share")).performClick();
        assertTrue(uc.isFinishing());
        ucController.destroy();
        Intent auth = shadowOf(uc).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(auth.getBooleanExtra("screenshot_request", false));
        AuthActivity page = Robolectric.buildActivity(AuthActivity.class, auth).setup().get();
        assertEquals(10086, shadowOf(page).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void perfectInfoPageShowsTheKeptInfoAndSubmitsTheChange() throws Exception {
        UsercenterApi.publish(GAME_KEY, new String[]{"service"}, new String[0][], new String[0][], new String[0][]);
        login("jack");
        String uid = SdkContext.getInstance().getUserInfo().getUid();
        UsercenterApi.personalInfo.put(uid, new org.json.JSONObject().put("personal_realname", "张三")
                .put("personal_birthday", "1990-01-02").put("personal_qq", "12345").put("personal_phone", "13800138000"));
        final UserCenterActivity page = openUserCenter();
        page.findViewById(ResourceUtils.getViewId("index_head_avater_view")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(ResourceUtils.getViewId("personal_info")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final cn.m4399.operate.ui.widget.CommonEditView qq =
                (cn.m4399.operate.ui.widget.CommonEditView) page.findViewById(ResourceUtils.getViewId("perfect_qq"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return qq.getContent().length() > 0;
            }
        });
        assertEquals("张三", ((cn.m4399.operate.ui.widget.CommonEditView) page.findViewById(
                ResourceUtils.getViewId("perfect_realname"))).getContent());
        qq.setTextContent("67890");
        page.findViewById(ResourceUtils.getViewId("navigation_right_view_group")).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment(page) instanceof PersonalSettingFragment;
            }
        });
        assertFalse(page.isFinishing());
        assertEquals("67890", UsercenterApi.personalInfo.get(uid).getString("personal_qq"));
        assertEquals(ResourceUtils.getString("m4399_ope_perfect_info_submit_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headButtonsOpenTheSettingsAndTheMessageCenter() throws Exception {
        UsercenterApi.publish(GAME_KEY, new String[]{"service"}, new String[0][], new String[0][], new String[0][]);
        login("kate");
        final UserCenterActivity uc = openUserCenter();
        uc.findViewById(ResourceUtils.getViewId("index_head_avater_view")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        uc.findViewById(ResourceUtils.getViewId("personal_bind_phone")).performClick();
        assertEquals(server.baseUrl() + "page/bind_phone?uid=" + SdkContext.getInstance().getUserInfo().getUid(), loadedPage(uc));
        uc.getSupportFragmentManager().popBackStackImmediate();
        uc.getSupportFragmentManager().popBackStackImmediate();
        uc.findViewById(ResourceUtils.getViewId("index_msg_view")).performClick();
        assertEquals(server.baseUrl() + "page/message_center?uid=" + SdkContext.getInstance().getUserInfo().getUid(), loadedPage(uc));
    }

    /** The address the user center's web page loaded, once it has one. */
    private static String loadedPage(final UserCenterActivity uc) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View web = uc.findViewById(ResourceUtils.getViewId("webview_browser"));
                return web != null && shadowOf((android.webkit.WebView) web).getLastLoadedUrl() != null;
            }
        });
        return shadowOf((android.webkit.WebView) uc.findViewById(ResourceUtils.getViewId("webview_browser"))).getLastLoadedUrl();
    }

    @Test
    public void closingTheUserCenterLeavesTheBallHiddenAtItsEdge() throws Exception {
        UsercenterApi.publish(GAME_KEY, new String[]{"service"}, new String[0][], new String[0][], new String[0][]);
        login("leo");
        UserCenterActivity uc = openUserCenter();
        uc.findViewById(ResourceUtils.getViewId("nav_left")).performClick();
        assertTrue(uc.isFinishing());
        assertTrue(state() instanceof HiddenBallState);
        assertEquals(0.5f, ball().getAlpha(), 0.01f);
    }

    @Test
    public void gameHidesAndShowsTheBall() {
        login("mia");
        OperateCenter.getInstance().hideFloatBall();
        assertEquals(View.GONE, ball().getVisibility());
        OperateCenter.getInstance().showFloatBall();
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    /** The device's media store, holding the latest picture the system saved. */
    public static class FakeMedia extends android.content.ContentProvider {
        static String latest;

        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            cursor.addRow(new Object[]{latest, System.currentTimeMillis()});
            return cursor;
        }

        public String getType(android.net.Uri uri) {
            return null;
        }

        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void screenshotTakenInTheGameOffersToShareIt() throws Exception {
        server.games.get(GAME_KEY).put("show_dynamic", true);
        login("nora");
        java.io.File shot = new java.io.File(activity.getCacheDir(), "Screenshot_1.png");
        android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(screen.widthPixels, screen.heightPixels,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", shot);
        FakeMedia.latest = shot.getAbsolutePath();
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        SdkContext.getInstance().getAppContext().getContentResolver()
                .notifyChange(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle(1);
        android.app.Dialog warn = null;
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            warn = shown instanceof cn.m4399.operate.ui.widget.DialogShareWarn ? shown : warn;
        }
        assertTrue(warn.isShowing());
        assertEquals(ResourceUtils.getString("m4399_ope_screenshot_click_share"),
                ((android.widget.TextView) warn.findViewById(ResourceUtils.getViewId("get_tv"))).getText().toString());
        assertEquals(FakeMedia.latest, cn.m4399.operate.screenshot.ScreenshotSaver.getSavedPath());
    }

    @Test
    public void headShowsTheBallsPingGradedByTheConfigsLimits() throws Exception {
        UsercenterApi.publish(GAME_KEY, new String[]{"service"}, new String[0][], new String[0][], new String[0][]);
        server.games.get(GAME_KEY).put("ping_num_one", 100).put("ping_num_two", 300)
                .put("ping_address", java.net.URI.create(server.baseUrl()).getHost());
        login("olga");
        final UserCenterActivity uc = openUserCenter();
        assertEquals(View.VISIBLE, uc.findViewById(ResourceUtils.getViewId("ping_view")).getVisibility());
        // The ball pings the stand-in's loopback host: under a millisecond, or no answer without a ping command.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(uc, "ping_value_tv").length() > 0;
            }
        });
        assertEquals(ResourceUtils.getString("m4399_ope_ping_no_value"), text(uc, "ping_value_tv"));
        cn.m4399.operate.ui.widget.HeadInfoView head = uc.findViewById(ResourceUtils.getViewId("head_info_view"));
        head.onPing(50);
        assertEquals(String.format(ResourceUtils.getString("m4399_ope_ping_fluent"), 50), text(uc, "ping_value_tv"));
        head.onPing(150);
        assertEquals(String.format(ResourceUtils.getString("m4399_ope_ping_normal"), 150), text(uc, "ping_value_tv"));
        SdkContext.getInstance().getFloatBall().destroy(); // stops the ball's pinger
    }

    @Test
    public void unlockedDelayedCouponShowsTheBannerLeadingToTheCouponPage() throws Exception {
        server.games.get(GAME_KEY).put("coupon_url", server.baseUrl() + "page/coupons");
        server.login("pam");
        RestApi.delayCoupons.put(server.accounts.get("pam").uid, java.util.Collections.singletonList(
                new org.json.JSONObject().put("coupon_cid", "c1").put("coupon_delay", 2)));
        login("pam");
        final View[] banner = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                idle(1);
                for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
                    banner[0] = view instanceof cn.m4399.operate.ui.widget.HintBannerView ? view : banner[0];
                }
                return banner[0] != null;
            }
        });
        assertEquals(ResourceUtils.getString("m4399_ope_coupon_to_get"),
                ((android.widget.TextView) banner[0].findViewById(ResourceUtils.getViewId("common_tv"))).getText().toString());
        banner[0].findViewById(ResourceUtils.getViewId("get_tv")).performClick();
        assertEquals(server.baseUrl() + "page/coupons", ((ForeignFragment) fragment(startedPage())).getArguments()
                .getString(ForeignFragment.foreignUrlKey));
    }
}
