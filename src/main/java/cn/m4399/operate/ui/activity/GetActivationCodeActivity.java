/*
 * Loads the activation-code web page for the current game and user, and returns the code the page
 * reports through a JavaScript bridge. The web fragment is always built first. A missing network,
 * a later timeout or a proxy error replaces it with a NetworkFragment that keeps it as the next
 * fragment. ActivationWebClient starts a 15-second Timer on each page start, and
 * ActivationTimeoutTask sends TIMEOUT_ERROR to mHandler if the page is still loading; removeTast
 * tears this down. onRequestFinished hands the code back via setResult.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.NetworkFragment;
import cn.m4399.operate.ui.fragment.WebViewListener;

import java.util.Timer;
import java.util.TimerTask;

public class GetActivationCodeActivity extends FragmentActivity {
    private WebViewListener customWebClient;
    Timer mTimer;
    TimerTask mTask;
    /**
     * Same value that ActivationTimeoutTask puts in message.what.
     */
    private final int TIMEOUT_ERROR = 1000;
    private String mUrl = "";
    private CustomWebFragment customWebFragment;

    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIMEOUT_ERROR) {
                removeTast();
                // Error type 2 is the timeout case; 1 is no network and 3 a proxy failure.
                goNetWorkErrorFragment(2);// 15秒超时
            }
        }
    };

    public GetActivationCodeActivity() {
        // Built in the constructor, so the client exists before initWebViewFragment attaches it.
        customWebClient = new ActivationWebClient(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityGuard.finishIfExpired(this)) {
            return;
        }

        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        setContentView(ResourceUtils.getLayoutId("m4399_ope_activity_get_activation_code"));

        initWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && customWebFragment != null) {
            customWebFragment.goBack();
        }
        return false;
    }

    private void initWebView() {
        // The fragment must exist before either branch, since the network error fragment keeps it
        // as its next fragment.
        initWebViewFragment();
        if (!ClipboardUtils.isNetworkAvailable(this)) {
            goNetWorkErrorFragment(1);// 网络错误
        } else {
            goWebViewFragment();
        }
    }

    private void initWebViewFragment() {
        customWebFragment = new CustomWebFragment();
        customWebFragment.setNavTitle(ResourceUtils.getString("m4399_ope_activation_get"));

        customWebFragment.setContainerId(ResourceUtils.getViewId("framelayout"));
        // The gamekey and state query values come from SdkContext, so GameInfo and UserInfo must
        // both be set before this runs.
        mUrl = ApiUrls.ACTIVATION_CODE_URL + "?" + "gamekey" + "=" + SdkContext.getInstance().getGameInfo().getGameKey() + "&" + "state" + "=" + SdkContext.getInstance().getUserInfo().getState();
        // Exposes this activity's @JavascriptInterface method onRequestFinished to the page under
        // that name.
        customWebFragment.addJsInterface(this, "native_activation_code_callback");
        customWebFragment.setListener(customWebClient);
        customWebFragment.setUrlAndLoad(mUrl);
    }

    private void goWebViewFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(ResourceUtils.getViewId("framelayout"), customWebFragment);
        transaction.commitAllowingStateLoss();
    }

    final void goNetWorkErrorFragment(int failed) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        NetworkFragment netWorkFragment = new NetworkFragment();
        netWorkFragment.setNextFragment(customWebFragment);
        Bundle args = new Bundle();
        args.putInt("error_type", failed);
        args.putString("nav_title", ResourceUtils.getString("m4399_ope_activation_get"));
        args.putInt("container_id", ResourceUtils.getViewId("framelayout"));
        netWorkFragment.setArguments(args);
        transaction.replace(ResourceUtils.getViewId("framelayout"), netWorkFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Cancels and drops the Timer and task, then clears mHandler so an already queued timeout
     * message is not delivered.
     */
    final void removeTast() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        mHandler.removeCallbacksAndMessages(null);
    }

    @JavascriptInterface
    public void onRequestFinished(String strCode) {
        // The page's code is returned to the caller as the "qrCode" extra with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("qrCode", strCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
