/*
 * Shows a CustomWebFragment for the URL and title passed in the intent, inside a LinearLayout
 * created in code. A complaints JavaScript bridge and the fragment's close callback both finish
 * the activity. Load and SSL errors are reported as "operate.web.load_url" events only when a
 * title was supplied. Back key presses are forwarded to the web fragment's history instead of
 * closing the activity.
 */
package cn.m4399.operate.ui.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.accountcenter.ComplaintsJSHandler;
import cn.m4399.operate.control.accountcenter.SimpleCallback;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebViewListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebActivity extends FragmentActivity {
    private String url;
    /**
     * Fixed id given to the code-built layout, so the fragment and the fragment transaction can
     * target it.
     */
    private int containerId = 0x43990001;
    private String title = null;
    CustomWebFragment webFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pan mode keeps a focused input visible by shifting the window instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The title is read first. A null title selects the default store title and also turns off
        // error reporting below.
        title = getIntent().getStringExtra("custom.web.title");
        super.onCreate(savedInstanceState);
        if (ActivityGuard.finishIfExpired(this)) {
            return;
        }
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        LinearLayout aLayout = new LinearLayout(CustomWebActivity.this);
        aLayout.setId(containerId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        aLayout.setLayoutParams(params);
        setContentView(aLayout);

        webFragment = new CustomWebFragment();
        webFragment.setContainerId(containerId);

        if (title != null) {
            webFragment.setNavTitle(title);
        } else {
            webFragment.setNavTitle(ResourceUtils.getString("m4399_ope_game_store"));
        }

        // Exposed to page scripts as "CommitComplaintsSuccess"; its onDone callback closes this
        // activity.
        ComplaintsJSHandler complaintsHandler = new ComplaintsJSHandler();
        webFragment.addJsInterface(complaintsHandler, "CommitComplaintsSuccess");

        complaintsHandler.setListener(new SimpleCallback() {
            @Override
            public void onDone() {
                CustomWebActivity.this.finish();
            }
        });

        url = getIntent().getStringExtra("custom.web.url");

        Logger.log("title: %s, url: %s", title, url);
        webFragment.setUrl(url);
        webFragment.setListener(new WebViewListener() {
            @Override
            public void onCloseWebView(CustomWebFragment habWebView) {
                super.onCloseWebView(habWebView);
                CustomWebActivity.this.finish();
            }

            @Override
            public void onReceivedError(CustomWebFragment customWebFragment, WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(customWebFragment, webView, errorCode, description, failingUrl);
                // Report body is {"url": failingUrl, "response": params string with optional
                // errorResponse, statusCode and tab}.
                if (title != null) {
                    JSONObject errorJson = new JSONObject();
                    try {
                        errorJson.put("url", failingUrl);
                        RequestParams errorRP = new RequestParams();
                        if (description != null) {
                            errorRP.put("errorResponse", description);
                        }
                        errorRP.put("statusCode", errorCode);
                        errorRP.put("tab", title);
                        errorJson.put("response", errorRP.toString());
                        EventReporter.reportEvent("operate.web.load_url", errorJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReceivedSslError(CustomWebFragment customWebFragment, WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(customWebFragment, webView, sslErrorHandler, sslError);
                if (title != null) {
                    JSONObject errorJson = new JSONObject();
                    try {
                        // The SSL report carries the WebView's current URL and no statusCode;
                        // errorResponse is sslError's text when present.
                        errorJson.put("url", webView.getUrl());
                        RequestParams errorRP = new RequestParams();
                        if (sslError != null) {
                            errorRP.put("errorResponse", sslError.toString());
                        }
                        errorRP.put("tab", title);
                        errorJson.put("response", errorRP.toString());
                        EventReporter.reportEvent("operate.web.load_url", errorJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        webFragment.enableBackButton();

        // Committed allowing state loss, so the add still goes through if state was already saved.
        getSupportFragmentManager().beginTransaction().add(containerId, webFragment).commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press goes to the fragment's goBack. Returning false without calling super
        // skips the Activity's default key handling for all keys.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null) {
            webFragment.goBack();
        }
        return false;
    }
}
