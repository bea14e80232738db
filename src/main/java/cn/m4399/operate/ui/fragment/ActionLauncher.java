/*
 * Picks one action from the options a Builder collects and runs it as soon as build() is called:
 * start an external app by intent action, open an in-app web page, offer a download dialog, or
 * show a toast. dispatch() tries these in a fixed order. First comes a package/action that
 * AccountCenterNavigator can handle, then a non-empty url, then a positive gameId, and otherwise
 * the toast. Page tracking follows whenever pageType is not negative. If starting the app throws,
 * launchApp() reports an event and opens the url when one is set. The Builder requires an
 * Activity, and the web page and start-for-result paths also cast it to FragmentActivity.
 */
package cn.m4399.operate.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.m4399.operate.ActionTracker;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.control.accountcenter.ComplaintsJSHandler;
import cn.m4399.operate.control.accountcenter.SimpleCallback;
import cn.m4399.operate.ui.widget.PictureDialogs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>行为协议启动器</h1>
 * <p>根据参数启动指定应用，或在 WebView 中打开网页</p>
 * <p>通过 Builder 设置参数，build() 时立即执行</p>
 * <hr>
 */
public class ActionLauncher {

    /**
     * Read by every step of dispatch; the download dialog callback later overwrites its title and
     * url before opening the page.
     */
    protected Params params;

    /**
     * Mutable launch options where empty strings and -1 mean "not set", which dispatch tests with
     * TextUtils.isEmpty and numeric comparisons.
     */
    private static class Params {
        public int pageType = -1; // 运营数据汇报页面标识，默认为-1代表无需要汇报的页面
        /**
         * When non-empty, its "action" query parameter replaces packageName in dispatch, so it
         * takes precedence over setPackageName.
         */
        public String uri = ""; // 行为协议URI
        public String url = ""; // 要打开的网页地址
        public String title = "";
        public int gameId = -1;
        public String extra = "";
        /**
         * Used as the intent action string: buildIntent passes it to new Intent(String), and the
         * target package is fixed separately.
         */
        public String packageName = ""; // 要启动的应用包名
        /**
         * When true, launchApp calls startActivityForResult on the FragmentActivity, so any result
         * goes to that activity's onActivityResult.
         */
        private boolean startForResult = false; // 标记是否需要接收结果

        private Context context;
    }

    public static class Builder {

        public Params params;

        /**
         * Rejects any non-Activity context up front because the launch paths start activities and
         * add fragments on it; an Application context throws IllegalArgumentException here.
         */
        public Builder(Context context) {
            if (context instanceof Activity) {
                params = new Params();
                params.context = context;
            } else {
                throw new IllegalArgumentException("only a activity can create builder:" + context);
            }

        }

        public Builder setPageType(int pageType) {
            this.params.pageType = pageType;

            return this;
        }

        public Builder setUrl(String url) {
            this.params.url = url;

            return this;
        }

        public Builder setTitle(String title) {
            this.params.title = title;

            return this;
        }

        public Builder setGameId(int id) {
            this.params.gameId = id;
            return this;
        }

        /**
         * Stored as extra and handed to the download dialog, which only the gameId branch uses.
         */
        public Builder setInstallHint(String extra) {
            this.params.extra = extra;

            return this;
        }

        public Builder setPackageName(String packageName) {
            this.params.packageName = packageName;

            return this;
        }

        public Builder setStartForResult(boolean startForResult) {
            this.params.startForResult = startForResult;

            return this;
        }

        /**
         * Building has a side effect: dispatch runs immediately, so every setter must be called
         * before build(). Only a pending download dialog callback can act after it returns.
         */
        public ActionLauncher build() {
            ActionLauncher operater = new ActionLauncher(params);
            operater.dispatch();
            return operater;
        }
    }

    public ActionLauncher(Params params) {
        this.params = params;
    }

    /**
     * Exactly one of the four branches runs. Example: packageName set but not handled, url empty,
     * gameId 12. That shows the download dialog, and if the user confirms, title and url are
     * replaced with the game store values and the page opens.
     */
    private void dispatch() {
        if (!TextUtils.isEmpty(params.uri)) {
            params.packageName = parseActionParam(params.uri);
        }

        // canHandleIntent gates the launch, so an action nothing can take falls through to the url
        // branch instead of throwing from startActivity.
        if (!TextUtils.isEmpty(params.packageName) && AccountCenterNavigator.canHandleIntent(params.packageName)) {
            Logger.debug("mBuildParams.boxAction:" + params.packageName);
            launchApp();
        } else if (!TextUtils.isEmpty(params.url)) {
            openWebPage();
        } else if (params.gameId > 0) {
            PictureDialogs.showDownloadDialog(params.context, params.gameId, params.extra,
                    new PictureDialogs.ResultCallback() {
                        @Override
                        public void onResult(boolean ok) {
                            if (ok) {
                                params.title = ResourceUtils.getString("m4399_ope_game_store");
                                params.url = SdkContext.getInstance().getGameBoxUrl();
                                openWebPage();
                            }
                        }
                    });
        } else {
            ToastUtils.show(params.context, ResourceUtils.getString("m4399_ope_install_gamebox_worn"));
        }

        // Runs whichever branch was taken, and before the dialog callback can complete.
        if (params.pageType > -1) {
            ActionTracker.trackPage(params.pageType);
        }
    }

    private String parseActionParam(String uri) {
        return Uri.parse(uri).getQueryParameter("action");
    }

    /**
     * Each call builds a new intent from the SDK's current game, user and device state. Forum and
     * game ids go through ParseUtils.parseInt with 0 as the default.
     */
    private Intent buildIntent() {
        Intent intent = new Intent(params.packageName).setPackage("com.m4399.gamecenter");
        SdkContext sdkContext = SdkContext.getInstance();

        // If the target activity is already in the task, the activities above it are cleared and
        // it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("forums_id", ParseUtils.parseInt(sdkContext.getGameInfo().getForumsId(), 0));
        intent.putExtra("game_id",ParseUtils.parseInt(sdkContext.getGameInfo().getGameId(), 0));
        intent.putExtra("client_id", sdkContext.getGameInfo().getClientId());
        intent.putExtra("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        intent.putExtra("circle_id", sdkContext.getGameInfo().getCircleId());
        intent.putExtra("uid", sdkContext.getUserInfo().getUid());
        intent.putExtra("access_token", sdkContext.getUserInfo().getAccessToken());
        intent.putExtra("device_id", SdkContext.getInstance().getDeviceInfo().getDeviceId());

        Logger.logFormat("%s, %s", sdkContext.getGameInfo(), intent.getExtras());

        return intent;
    }

    /**
     * Any exception from starting the activity is caught, including a ClassCastException when
     * startForResult is set on a non-FragmentActivity. An event with the intent extras, package,
     * exception text and caller class is reported, then the web page opens if a url exists.
     */
    private void launchApp() {
        try {
            if (params.startForResult) {
                getFragmentActivity().startActivityForResult(buildIntent(), 0x1a0a);
            } else {
                params.context.startActivity(buildIntent());
            }
        } catch (Exception e) {
            // 启动失败则上报事件，并回退到打开网页
            JSONObject event = new JSONObject();
            try {
                // This local name shadows the field, which is why the lines below use this.params
                // for the launcher's options.
                Bundle params = buildIntent().getExtras();
                if (params != null) {
                    event.put("params", params.toString());
                }
                event.put("package", this.params.packageName);
                event.put("reason", e.toString());
                event.put("entry", this.params.context.getClass().getSimpleName());
                EventReporter.reportEvent("operate.gamebox.launch_app", event);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (!TextUtils.isEmpty(this.params.url)) {
                openWebPage();
            }
        }
    }

    /**
     * Returns early while CustomWebFragment.isActive() reports true. Only http: and https: urls
     * are loaded; an empty url or other scheme shows a toast, and a context that is not a
     * FragmentActivity throws because fragments go through the support fragment manager.
     */
    private void openWebPage() {
        if (CustomWebFragment.isActive()) {
            return;
        }
        if (params.context instanceof FragmentActivity) {
            if (!TextUtils.isEmpty(params.url)
                    && (params.url.startsWith("http:") || params.url.startsWith("https:"))) {
                CustomWebFragment fragment = new CustomWebFragment();
                fragment.setNavTitle(params.title);
                fragment.setUrl(params.url);
                fragment.setContainerId(ResourceUtils.getId("framelayout"));
                fragment.enableBackButton();

                // The fragment is added before its listeners are attached; either the close
                // command or the script callback pops it from the same activity.
                AccountCenterNavigator.addFragment(getFragmentActivity(), fragment);

                // 收到关闭指令，结束上层页面
                fragment.setListener(new WebViewListener(){
                    @Override
                    public void onCloseWebView(CustomWebFragment fragment) {
                        // Keeps the base behaviour of hiding the fragment's back button before the
                        // pop.
                        super.onCloseWebView(fragment);

                        AccountCenterNavigator.popFragment(getFragmentActivity());
                    }
                });

                // WebView 中提交成功后关闭上层页面
                ComplaintsJSHandler complaintsNotifier = new ComplaintsJSHandler();
                // Exposed to page script under the name CommitComplaintsSuccess; the handler's
                // onDone is what pops the fragment.
                fragment.addJsInterface(complaintsNotifier, "CommitComplaintsSuccess");
                complaintsNotifier.setListener(new SimpleCallback() {
                    @Override
                    public void onDone() {
                        AccountCenterNavigator.popFragment(getFragmentActivity());
                    }
                });
            } else {
                ToastUtils.show(params.context, ResourceUtils.getString("m4399_ope_null_url"));
            }
        } else {
            throw new IllegalArgumentException(
                    "only a FragmentActivity can use getSupportFragmentManager() method");
        }
    }

    private FragmentActivity getFragmentActivity() {
        return (FragmentActivity) params.context;
    }

}
