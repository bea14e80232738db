/*
 * Hosts the user-center screen in one container view, picking its first fragment from the
 * "FRG_TYPE" intent extra, and carries out account switches returned by another screen. A result
 * with request code 6666 makes switchAccount post the refresh token to the switch-user endpoint.
 * SwitchUserHandler then calls back into finishSwitchUser, which stores the new user, tells the
 * global listener and refreshes the current fragment, or relaunches the app when there is no
 * listener or no user. Web fragments close by popping the back stack, or by finishing the activity
 * when the back stack is empty.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import cn.m4399.common.permission.AuthActivity;
import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ApiResultCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.ComplaintsJSHandler;
import cn.m4399.operate.control.accountcenter.SimpleCallback;
import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.IndexFragment;
import cn.m4399.operate.ui.fragment.WebViewListener;
import cn.m4399.recharge.model.Order;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class UserCenterActivity extends FragmentActivity {
    /**
     * Implemented by a hosted fragment that should reload itself after a switch; it is found by an
     * instanceof check on the first fragment.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    public interface ReloadListener {
        void onReload();
    }

    /**
     * Implemented by a hosted fragment to show progress during a switch: SwitchUserHandler sends
     * state 2 on start, success on any parsed reply and failure on a network error.
     */
    public interface LoadStateListener {
        void onLoadFailed();

        void onLoadSuccess();

        void onStateChanged(int targetState);
    }

    /**
     * A default that does nothing, so request code 1001 can call onReload without a null check
     * even if setResultListener was never called.
     */
    private ReloadListener resultListener = new ReloadListener() {
        @Override
        public void onReload() {
        }
    };

    /**
     * Selects the first fragment: 0 or any unknown value gives the index page, 2 the message web
     * page and 3 the coupon help page (the activity closes when none can be made); it is read in
     * onCreate and checked again in onDestroy.
     */
    private int fragmentType = 0;
    private String messageUrl;

    /**
     * Returns null for type 2 when the intent has no MSG_URL. For types 2 and 3 it also returns
     * null when createWebFragment declines because a web fragment is already active.
     */
    private Fragment createFragment() {
        switch (fragmentType) {
            case 0:
                return new IndexFragment();
            case 3:
                return createWebFragment(
                        Order.getInstance().getPayType().getCouponUrl(),
                        ResourceUtils.getString("m4399_ope_coupon_how_to_get"));
            case 2:
                messageUrl = getIntent().getStringExtra("MSG_URL");
                if (messageUrl == null) {
                    return null;
                }
                return createWebFragment(messageUrl,
                        ResourceUtils.getString("m4399_ope_usercenter_information_center"));
            default:
                return new IndexFragment();
        }
    }

    private void popFragmentOrFinish() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With the back stack empty there is nothing to pop back to, so the whole activity closes
        // instead.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Switches to the account of the given refresh token.
     */
    private void switchAccount(String refreshToken, String uid,
                               String accountType) {
        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        params.add("refresh_token", refreshToken);
        // The device JSON is built for the target uid, not for the user who is signed in now.
        params.add("device", SdkContext.getInstance()
                .buildJsonWithGivenUid(uid));
        // suid is sent only when the game enables it, and holds the active uid at request time.
        if (SdkContext.getInstance().getGameInfo().isSuidEnabled()) {
            params.put("suid", SdkContext.getInstance().getUserInfo().getActiveUid());
        }
        FragmentManager fm = getSupportFragmentManager();
        // Only the first fragment is inspected; it may implement either listener or neither, and a
        // missing interface is passed on as null.
        Fragment current = fm.getFragments().get(0);
        LoadStateListener loadListener =
                current instanceof LoadStateListener ? (LoadStateListener) current
                        : null;
        RefreshListener refreshListener =
                current instanceof RefreshListener ? (RefreshListener) current
                        : null;
        // The handler keeps the uid, account type and listeners, so every later path (direct
        // success, confirm dialog, sync callback) reaches finishSwitchUser with the same values.
        client.post(ApiUrls.SWITCH_USER, params, new SwitchUserHandler(UserCenterActivity.this, loadListener, uid, accountType, refreshListener));
    }

    /**
     * Shared end point of every switch path. A null result skips saving, but the listener step
     * still runs. If the uid differs from the stored one, coupons are cleared, the float ball
     * moves to the new uid and the data is saved before coupons are requested again; for the same
     * uid only the data is saved.
     */
    final void finishSwitchUser(JSONObject result, String uid, String accountType, RefreshListener refreshListener, LoadStateListener loadListener) {
        UserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (result != null) {
            if (!uid.equals(userInfo.getUid())) {
                SdkContext.getInstance().getCouponManager().clear();
                SdkContext.getInstance().getFloatBall().switchUser(uid);
                userInfo.saveFromJsonTagged(result, accountType);
                // Delay to request coupons info for the next user.
                SdkContext.getInstance().getCouponManager().request(new ApiResultCallback() {
                    @Override
                    public void onResult(ApiResult apiResult) {
                        Logger.i("UserCenterActivity request delay coupon finished");
                    }
                });
            } else {
                userInfo.saveFromJsonTagged(result, accountType);
            }
        }
        // With a global listener and a user present, anti-fraud is told first, then the game, then
        // the fragment refreshes; a fragment with only a load listener gets onLoadFailed.
        // Otherwise the launch intent is started with CLEAR_TOP.
        OperateCenter.OnInitGloabListener globalListener = OperateCenter.getInstance().getOnInitGloabListener();
        if (globalListener != null && userInfo != null &&
                userInfo.asUser() != null) {
            SdkContext.getInstance().getAntiFraudManager().onUserSwitched();
            globalListener.onSwitchUserAccountFinished(true, userInfo.asUser());
            if (refreshListener != null) {
                refreshListener.onRefresh();
            } else if (loadListener != null) {
                loadListener.onLoadFailed();
            }
        } else {
            //重启游戏
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void onSwitchCancelled() {
    }

    public void setResultListener(ReloadListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard check and the uninitialized-resource check both end the activity before any
        // fragment is added.
        if (ActivityGuard.finishIfExpired(this)) {
            return;
        }
        setRequestedOrientation(OperateCenter.getInstance().getConfig()
                .getOrientation());
        fragmentType = getIntent().getIntExtra("FRG_TYPE", 0);
        if (ResourceUtils.isUninitialized()) {
            finish();
            return;
        }
        // The transaction runs asynchronously, so the framelayout container from setContentView
        // below exists by the time it executes.
        Fragment firstFragment = createFragment();
        if (firstFragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceUtils.getViewId("framelayout"),
                        firstFragment).commitAllowingStateLoss();
        setContentView(ResourceUtils.getLayoutId("m4399_ope_activity_usercenter"));
    }

    /**
     * Returns null while any CustomWebFragment is active, so only one is created at a time.
     * Closing the page pops or finishes, and the page's CommitComplaintsSuccess JS object finishes
     * the activity once its handler reports done.
     */
    public CustomWebFragment createWebFragment(String url, String navTitle) {
        if (CustomWebFragment.isActive()) {
            return null;
        }

        CustomWebFragment fragment = new CustomWebFragment();
        fragment.setNavTitle(navTitle);
        fragment.setUrl(url);
        fragment.setContainerId(ResourceUtils.getViewId("framelayout"));
        fragment.enableBackButton();
        fragment.setListener(new WebViewListener() {
            @Override
            public void onCloseWebView(CustomWebFragment fragment) {
                super.onCloseWebView(fragment);
                popFragmentOrFinish();
            }
        });
        ComplaintsJSHandler handler = new ComplaintsJSHandler();
        fragment.addJsInterface(handler, "CommitComplaintsSuccess");
        handler.setListener(new SimpleCallback() {
            @Override
            public void onDone() {
                finish();
            }
        });
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8888 passes a picked image URI to the share dialog, 1001 triggers the reload listener
        // and 6666 carries the result of an account-switch screen; other codes are ignored.
        if (requestCode == 8888 && data != null) {
            Uri uri = data.getData();
            ShareDialog.instance.loadImage(uri);
        } else if (requestCode == 1001) {
            resultListener.onReload();
        } else if (requestCode == 6666) {
            if (resultCode == Activity.RESULT_CANCELED) {
                onSwitchCancelled();
            } else if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String refreshToken = data.getStringExtra("refresh_token");
                    String accountType = data.getStringExtra("account_type");
                    // uid stays empty when the extra is absent; a null string falls back to reading
                    // it as a long, with 0 if it is missing.
                    String uid = "";
                    if (data.hasExtra("uid")) {
                        try {
                            uid = data.getStringExtra("uid");
                            if (uid == null) {
                                uid = String.valueOf(data.getLongExtra("uid", 0));
                            }
                        } catch (Exception e) {
                            uid = String.valueOf(data.getLongExtra("uid", 0));
                        }
                    }
                    Logger.d("After account changed: ["
                            + accountType + ", "
                            + uid + "]");
                    switchAccount(refreshToken, uid, accountType);
                } else {
                    onSwitchCancelled();
                }
            } else {
                onSwitchCancelled();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each visible IndexFragment among the cached fragments notifies the float ball, and the
        // key still goes to default handling afterwards.
        List<Fragment> fragCached = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragCached) {
            if (fragment instanceof IndexFragment && fragment.isVisible()) {
                SdkContext.getInstance().getFloatBall().onUserCenterKeyDown();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Type 2 is the message page, so its closing is reported to the float ball.
        if (fragmentType == 2) {
            SdkContext.getInstance().getFloatBall().onMessageCenterClosed();
        }
        // A pending screenshot request is handed to AuthActivity as this activity goes away, and
        // the flag is cleared so it fires only once.
        if (screenshotRequested) {
            Intent intent = new Intent(this, AuthActivity.class);
            intent.putExtra("screenshot_request", true);
            startActivity(intent);
            screenshotRequested = false;
        }
        super.onDestroy();
    }

    /**
     * Static and public, so it is shared across instances; this class only reads and resets it.
     */
    public static boolean screenshotRequested = false;
}
