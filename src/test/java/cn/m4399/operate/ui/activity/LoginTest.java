package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import cn.m4399.operate.AccountStore;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.accountcenter.WechatLoginHandler;
import server.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends LoginTestBase {

    @Test
    public void loginWithAValidSessionReportsItsUser() {
        saveSession("alice");
        init(false);
        login();
        waitForResult();
        assertEquals("[true 16 alice]", results.toString());
    }

    @Test
    public void webAccountPageLogsThePlayerIn() throws Exception {
        init(false);
        login();
        LoginActivity page = openLoginPage();
        assertTrue(page.loginUrl.contains("authorize.do"));
        submit(page, "username=dave&password=pw");
        waitForResult();
        assertEquals("[true 16 dave]", results.toString());
        assertTrue(OperateCenter.getInstance().isLogin());
        assertTrue(page.isFinishing());
    }

    @Test
    public void closingTheLoginPageReportsCancelled() {
        init(false);
        login();
        LoginActivity page = openLoginPage();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[false 18]", results.toString());
        assertFalse(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void loginPageDownOpensItsBackupUrl() {
        AccountApi.pagesDown.add("account");
        init(false);
        login();
        LoginActivity page = openLoginPage();
        assertTrue(page.loginUrl.endsWith("authorize.do?backup=1"));
        assertEquals(page.loginUrl, page.backupUrl);
    }

    @Test
    public void phonePageOpensItsBackupUrlWhenDown() throws Exception {
        AccountApi.pagesDown.add("phone");
        init(false);
        login();
        LoginActivity page = openLoginPage();
        Activity carrierPage = Robolectric.buildActivity(Activity.class).setup().get();
        page.loadLogin(false, new View(carrierPage));
        waitFor(() -> page.loginUrl.contains("type=phone"));
        assertTrue(page.loginUrl.endsWith("type=phone&backup=1"));
        assertTrue(carrierPage.isFinishing());
        submit(page, "phone=13800000000&sms_code=1234");
        waitForResult();
        assertEquals("[true 16 13800000000]", results.toString());
    }

    /** The game box is installed and the config lets it sign in: login opens the page that asks it. */
    private LoginActivity openGameBoxSignIn() throws Exception {
        installGameBox();
        server.games.get(GAME_KEY).put("switch_gamebox_auth_login", true);
        init(false);
        login();
        return openLoginPage();
    }

    @Test
    public void gameBoxSignInTradesItsRefreshToken() throws Exception {
        LoginActivity page = openGameBoxSignIn();
        ShadowActivity.IntentForResult oauth = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.m4399.gamecenter.action.OAUTH", oauth.intent.getAction());
        assertEquals(GAME_KEY, oauth.intent.getStringExtra("game_key"));
        Intent answer = new Intent().putExtra("refresh_token", AccountApi.issueRefreshToken(server, "erin"))
                .putExtra("uid", server.accounts.get("erin").uid).putExtra("account_type", "4399").putExtra("udid", "u1");
        shadowOf(page).receiveResult(oauth.intent, Activity.RESULT_OK, answer);
        waitForResult();
        assertEquals("[true 16 erin]", results.toString());
    }

    @Test
    public void gameBoxSignInFailuresReachTheGame() throws Exception {
        LoginActivity page = openGameBoxSignIn();
        Intent oauth = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(oauth, Activity.RESULT_OK, new Intent().putExtra("refresh_token", "stolen"));
        waitForResult();
        shadowOf(page).receiveResult(oauth, Activity.RESULT_CANCELED, null);
        assertEquals("[false 17, false 18]", results.toString());
    }

    @Test
    public void gameBoxSignInWithoutAServerFails() throws Exception {
        LoginActivity page = openGameBoxSignIn();
        Intent oauth = shadowOf(page).getNextStartedActivityForResult().intent;
        server.stop();
        shadowOf(page).receiveResult(oauth, Activity.RESULT_OK, new Intent().putExtra("refresh_token", "r1"));
        waitForResult();
        assertEquals("[false 17]", results.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageHelpersSeeTheAppsAndOfferTheGameBox() {
        init(false);
        WechatLoginHandler helper = new WechatLoginHandler(activity);
        assertFalse(helper.isWechatInstalled());
        assertFalse(helper.isGameBoxInstalled());
        installGameBox();
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        assertTrue(helper.isWechatInstalled());
        assertTrue(helper.isGameBoxInstalled());
        helper.startDownloadGameBox();
        Intent download = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ApiUrls.GAME_BOX_URL, download.getStringExtra("custom.web.url"));
    }

    @Test
    public void oneKeyLoginThatCantStartFallsBackToTheWebPage() throws Exception {
        AccountApi.thirdLoginEnabled = true;
        init(false);
        login();
        LoginActivity page = openLoginPage();
        assertEquals(Integer.valueOf(1), server.requests.get("/openapiv2/onekey-config.html"));
        submit(page, "username=hank&password=pw");
        waitForResult();
        assertEquals("[true 16 hank]", results.toString());
    }

    @Test
    public void recentAccountsAreKeptAcrossLogins() throws Exception {
        init(false);
        for (String name : new String[]{"dave", "erin", "dave"}) {
            results.clear();
            OperateCenter.getInstance().logout();
            login();
            submit(openLoginPage(), "username=" + name + "&password=pw");
            waitForResult();
        }
        assertEquals(Arrays.asList("dave", "erin"), Arrays.asList(AccountStore.getInstance().getAccounts()));
    }

    @Test
    public void loginWithoutAServerOrALiveActivityFails() {
        init(false);
        server.stop();
        login();
        waitForResult();
        activity.finish();
        login();
        assertEquals("[false 25, false -2]", results.toString());
    }

    private void installGameBox() {
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.m4399.gamecenter"));
        ComponentName box = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.OAuthActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(box);
        IntentFilter filter = new IntentFilter("com.m4399.gamecenter.action.OAUTH");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(box, filter);
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
