package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkTest;
import cn.m4399.operate.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's login: the results it hears, and the player's part on the login pages (the form
 * the page posts, and the result url the page then goes to, as the web view would).
 */
public abstract class LoginTestBase extends SdkTest {
    protected final List<String> results = new ArrayList<>();

    protected final OperateCenter.OnLoginFinishedListener loginListener = new OperateCenter.OnLoginFinishedListener() {
        @Override
        public void onLoginFinished(boolean success, int code, User user) {
            results.add((success + " " + code + " " + (user == null ? "" : user.getName())).trim());
        }
    };

    protected void login() {
        OperateCenter.getInstance().login(activity, loginListener);
    }

    protected void waitForResult() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
    }

    /** The next activity the SDK starts from the game's activity, waited for. */
    protected Intent nextStarted(final Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Starts the login page the SDK asked for, as Android would. */
    protected LoginActivity openLoginPage() {
        Intent intent = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Fills in the page's form and lets the page go on to its result, as the player would. */
    protected void submit(final LoginActivity page, String form) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return findWebView(page.getWindow().getDecorView()) != null;
            }
        });
        HttpURLConnection post = (HttpURLConnection) new URL(page.loginUrl).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        Matcher next = Pattern.compile("location.href='([^']+)'").matcher(read(post.getInputStream()));
        assertNotNull("the page goes on", next.find() ? next.group(1) : null);
        WebView webView = findWebView(page.getWindow().getDecorView());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next.group(1));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
