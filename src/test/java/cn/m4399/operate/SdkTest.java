package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.control.accountcenter.AccountCenterController;
import server.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game's part against the server stand-in, which listens on the port of the system
 * property m4399.api.base (pom.xml: -Dapi.port=N picks another port, for runs side by side).
 * Each test starts as a fresh process would: a new server state and a logged-out SDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected static final String GAME_KEY = "115716";
    protected ApiServer server;
    protected Activity activity;
    protected final List<String> heard = new ArrayList<>();
    protected User initUser;

    protected final OperateCenter.OnInitGloabListener listener = new OperateCenter.OnInitGloabListener() {
        @Override
        public void onInitFinished(boolean isLogin, User userInfo) {
            initUser = userInfo;
            heard.add("init " + isLogin + " " + userInfo.getName());
        }

        @Override
        public void onUserAccountLogout(boolean fromUserCenter) {
            heard.add("logout " + fromUserCenter);
        }

        @Override
        public void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo) {
            heard.add("switch " + fromUserCenter + " " + userInfo.getName());
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(URI.create(System.getProperty("m4399.api.base")).getPort()).start();
        server.games.put(GAME_KEY, new org.json.JSONObject().put("game_name", "Test Game"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountCenterController.setOffline(false);
    }

    /** Closes what a test left open, as a new process would start without it. */
    @After
    public void stopServer() {
        server.stop();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    protected void init(boolean debug) {
        OperateCenterConfig config = new OperateCenterConfig(activity, GAME_KEY).setDebugEnabled(debug);
        OperateCenter.getInstance().init(activity, config, listener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return initUser != null;
            }
        });
    }

    /** Saves a session as an earlier run of the game would have left it. */
    protected String saveSession(String username) {
        String state = server.login(username);
        KeyValueStore prefs = new KeyValueStore(activity, "m4399_operate_sdk");
        prefs.putString("state", state);
        prefs.putString("UID", server.accounts.get(username).uid);
        prefs.putString("USER_NAME", username);
        return state;
    }

    /** Lets the main looper run the HTTP replies until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
