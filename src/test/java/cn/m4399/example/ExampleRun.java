package cn.m4399.example;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import cn.m4399.operate.KeyValueStore;
import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in and the example game in Robolectric, and lets them run for a few
 * seconds. -Dexample.user=NAME starts with NAME's session saved; -Dexample.debug=true asks for the
 * debug notice. The game prints what it hears; the SDK's log goes to logcat (stdout).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ApiServer server = new ApiServer(URI.create(System.getProperty("m4399.api.base")).getPort()).start();
        server.games.put(GameActivity.GAME_KEY, new org.json.JSONObject().put("game_name", "Example Game"));
        String user = System.getProperty("example.user", "");
        if (!user.isEmpty()) {
            KeyValueStore prefs = new KeyValueStore(RuntimeEnvironment.getApplication(), "m4399_operate_sdk");
            prefs.putString("state", server.login(user));
            prefs.putString("UID", server.accounts.get(user).uid);
            System.out.println("GAME: saved session of " + user);
        }
        Robolectric.buildActivity(GameActivity.class).setup();
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("SCREEN: started " + started.getComponent().getShortClassName());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("SCREEN: " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? " showing" : " closed"));
        }
        System.out.println("SERVER: requests " + server.requests);
        server.stop();
    }
}
