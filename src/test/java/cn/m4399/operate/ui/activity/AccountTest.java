package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.LoginExchange;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ResultMessages;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SignUtil;
import cn.m4399.operate.TempUserState;
import cn.m4399.operate.control.accountcenter.GameActivator;
import cn.m4399.operate.ui.widget.AccountSelectDialog;
import server.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends LoginTestBase {

    @Test
    public void syncDialogLogsInWithTheSyncedGameUser() throws Exception {
        AccountApi.syncUsers.add("gina");
        init(false);
        login();
        submit(openLoginPage(), "username=gina&password=pw");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForResult();
        assertEquals("[true 16 gina]", results.toString());
        assertTrue(AccountApi.syncUsers.isEmpty());
    }

    @Test
    public void inactiveAccountGetsTheActivationPageAndActivates() throws Exception {
        saveSession("ivan");
        server.accounts.get("ivan").activated = false;
        init(false);
        login();
        waitForResult();
        Intent security = nextStarted(activity);
        while (!security.getComponent().getClassName().endsWith("CommonActivity")) {
            security = nextStarted(activity);
        }
        assertEquals(2, security.getIntExtra("fragment_type", -1));
        String state = SdkContext.getInstance().getUserInfo().getState();
        new java.net.URL(server.baseUrl() + "openapiv2/game-activationCode.html?gamekey=" + GAME_KEY + "&state=" + state)
                .openStream().close();
        final String[] outcome = new String[1];
        new GameActivator().activateGame(AccountApi.activationCodes.keySet().iterator().next(),
                (success, reason) -> outcome[0] = success + " " + reason);
        waitFor(() -> outcome[0] != null);
        assertTrue(outcome[0].startsWith("true"));
        assertTrue(SdkContext.getInstance().getUserInfo().isActivated());
        assertTrue(server.accounts.get("ivan").activated);
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheGame() {
        String state = saveSession("alice");
        init(false);
        OperateCenter.getInstance().logout();
        waitFor(() -> heard.contains("logout false"));
        assertFalse(OperateCenter.getInstance().isLogin());
        assertFalse(server.sessions.containsKey(state));
        assertEquals("", SdkContext.getInstance().getUserInfo().getState());
    }

    @Test
    public void switchAccountLogsAnotherPlayerInOrKeepsTheOldOneWhenCancelled() throws Exception {
        String state = saveSession("alice");
        init(false);
        OperateCenter.getInstance().switchAccount(activity, loginListener);
        openLoginPage().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(OperateCenter.getInstance().isLogin());
        assertEquals(state, SdkContext.getInstance().getUserInfo().getState());
        assertTrue(server.sessions.containsKey(state));
        OperateCenter.getInstance().switchAccount(activity, loginListener);
        submit(openLoginPage(), "username=bob&password=pw");
        waitFor(() -> results.size() == 2);
        assertEquals("[false 18, true 16 bob]", results.toString());
        assertEquals("[init true alice]", heard.toString());
    }

    @Test
    public void gameBoxSwitchInTheUserCenterTellsTheGame() {
        saveSession("alice");
        AccountApi.syncUsers.add("carl");
        init(false);
        OperateCenter.getInstance().openUserCenter(activity);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        for (String name : new String[]{"bob", "carl"}) {
            final int before = heard.size();
            center.onActivityResult(6666, Activity.RESULT_OK, new Intent()
                    .putExtra("refresh_token", AccountApi.issueRefreshToken(server, name))
                    .putExtra("uid", server.accounts.get(name).uid).putExtra("account_type", "4399"));
            waitFor(() -> heard.size() > before || ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> heard.size() > 2);
        assertEquals("[init true alice, switch true bob, switch true carl]", heard.toString());
    }

    @Test
    public void oneKeyExchangeOffersThePhonesAccountsOrReportsItsError() {
        AccountApi.phoneAccounts.put("13900000000", java.util.Arrays.asList("kate", "leo"));
        init(false);
        login();
        LoginActivity page = openLoginPage();
        LoginExchange.exchangeTokenWithNegotiation(exchangeUrl(), signed("CU:13900000000"), page, page);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountSelectDialog);
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView accounts = (ListView) choice.findViewById(ResourceUtils.getViewId("m4399_ope_id_lv"));
        assertEquals(2, accounts.getAdapter().getCount() - accounts.getFooterViewsCount());
        choice.cancel();
        LoginExchange.exchangeToken(exchangeUrl(), signed("CU:13600000000"), page);
        waitFor(() -> results.size() == 2);
        assertEquals("[false 18, false 22]", results.toString());
        assertEquals("no account of this phone", ResultMessages.messages.get(22));
    }

    @Test
    public void tempAccountGivesTheDeviceItsSuid() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        server.games.get(GAME_KEY).put("gz_client_key", "key").put("gz_client_id", "id");
        init(false);
        waitFor(() -> SdkContext.getInstance().getUserInfo().getActiveUid().matches("\\d{9}"));
        String suid = SdkContext.getInstance().getUserInfo().getActiveUid();
        assertEquals(suid, new TempUserState().getSuid());
    }

    private String exchangeUrl() {
        return server.baseUrl() + "openapiv2/onekey-exchange.html";
    }

    private static Map<String, String> signed(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        params.put("clientId", "c1");
        params.put("packageName", SignUtil.getPackageName());
        params.put("username", "");
        params.put("sign", SignUtil.sign(token, "c1", SignUtil.getPackageName(), ""));
        return params;
    }
}
