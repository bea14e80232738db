/*
 * Acts as the account-center front end: login, phone binding and name authentication are handed to
 * helper objects, and forum, post and game pages are opened through intents aimed at the external
 * game-box app. When that app cannot handle an intent, a dialog offers to download it instead. A
 * static offline flag is shared by every instance, and each update to it is reported to the SDK
 * state observer through a handler on the main looper. The constructor sets up the login flow, the
 * phone binder and the account store for each instance.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.m4399.operate.GameInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.NameAuthHelper;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.PictureDialogs;
import cn.m4399.operate.ui.widget.QuitAlertDialog;
import cn.m4399.operate.AccountStore;

/**
 * 处理与账户中心有关的逻辑。
 */
public class AccountCenterController {

    /**
     * Cached SdkContext singleton, read by saveAccessToken and getUser.
     */
    private SdkContext operateManager;
    private LoginFlow loginManager;
    private PhoneBinder phoneBindManager;
    /**
     * Replaced by each confirmQuitGame call. The dialog buttons read this field when clicked, so a
     * later call changes which listener an earlier, still-open dialog reports to.
     */
    private OperateCenter.OnQuitGameListener quitListener = null;
    /**
     * Process-wide state, shared by all controllers and read through isOffline.
     */
    private static boolean offline = false;
    /**
     * Bound to the main looper, so observer callbacks run on the UI thread whatever thread calls
     * setOffline. Message 0 calls onEnabled and message 1 calls onDisabled.
     */
    private static Handler stateHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SdkContext.getInstance().getStateObserver().onEnabled();
                    break;
                case 1:
                    SdkContext.getInstance().getStateObserver().onDisabled();
                    break;
            }

            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    private AccountStore accountStore;

    /**
     * Initialises the shared AccountStore with the context and keeps the instance it returns for
     * isAccountValid.
     */
    public AccountCenterController(Context context) {
        operateManager = SdkContext.getInstance();
        phoneBindManager = new PhoneBinder();
        accountStore = AccountStore.getInstance().init(context);
        loginManager = new LoginFlow(context);
    }

    public static boolean isOffline() {
        return offline;
    }

    /**
     * Setting true always stores the flag and posts 0, even when it is already set. Setting false
     * posts 1 only when the flag was true. Example: false to true posts 0, true to true posts 0
     * again, true to false posts 1, and false to false posts nothing.
     */
    public static void setOffline(boolean offline) {
        if (offline) {
            AccountCenterController.offline = offline;
            stateHandler.sendEmptyMessage(0);
        } else {
            if (offline != AccountCenterController.offline) {
                stateHandler.sendEmptyMessage(1);
            }
            AccountCenterController.offline = offline;
        }
    }

    /**
     * Reloads user info first, then clears the offline flag, so onDisabled fires only if the SDK
     * was offline.
     */
    public static void logout() {
        SdkContext.getInstance().loadUserInfo();
        setOffline(false);
    }

    /**
     * On confirm, opens CustomWebActivity on the game-box download URL. It uses the application
     * context rather than the calling activity. The dismiss listener does nothing.
     */
    private void showDownloadGameBoxDialog(Activity context) {
        PictureDialogs.showDialog(context, ResourceUtils.getString("m4399_ope_pop_title_download_gbox"),
                true, ResourceUtils.getLayoutId("m4399_ope_dialog_without_gamebox"),
                ResourceUtils.getString("m4399_ope_pop_quit_without_gamebox_msg"),
                ResourceUtils.getString("m4399_ope_to_download"),
                ResourceUtils.getString("m4399_ope_cancel"),
                new PictureDialogs.ResultCallback() {
                    @Override
                    public void onResult(boolean isConfirm) {
                        if (isConfirm) {
                            //跳转到下载游戏盒的页面
                            Context context = OperateCenter.getInstance().getConfig().getAppContext();
                            Intent intent = new Intent(context, CustomWebActivity.class);
                            // NEW_TASK is required by Android when an activity is started from a
                            // non-Activity context such as the application context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("custom.web.url", SdkContext.getInstance().getGameBoxUrl());
                            context.startActivity(intent);
                        }
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
    }

    public void login(Activity activity, final OperateCenter.OnLoginFinishedListener listener) {
        loginManager.login(activity, listener);
    }

    /**
     * Delegates to LogoutHelper.logout with false as the first argument and the flag as the
     * second.
     */
    public void setTipsEnabled(boolean isEnabled){
        LogoutHelper.logout(false,isEnabled);
    }

    public void bindPhone(Context context, OperateCenter.OnPhoneBindResultListener resultListener) {
        phoneBindManager.startBindPhone(context, resultListener);
    }

    public void checkPhoneBindState(OperateCenter.OnCheckPhoneBindStateListener checkPhoneBindStateListener) {
        phoneBindManager.checkPhoneBindState(checkPhoneBindStateListener);

    }

    /**
     * The listener field is assigned before the null check, so a call with a null activity still
     * replaces the stored listener while showing nothing.
     */
    public void confirmQuitGame(Activity activity, OperateCenter.OnQuitGameListener onQuitGameListener) {
        quitListener = onQuitGameListener;

        if (quitListener == null || activity == null) {
            return;
        }

        CommonAlertDialog.Builder builder = new
                QuitAlertDialog.QuitAlertDialogBuilder(activity);
        builder.setPositiveButton(ResourceUtils.getString("m4399_ope_update_quit_game"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs the app lifecycle quit before the listener hears true. This branch does not
                // dismiss the dialog itself.
                SdkContext.getInstance().getAppLifecycle().quit();
                quitListener.onQuitGame(true);
            }
        }).setNegativeButton(ResourceUtils.getString("m4399_ope_stay_at_game"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog, then reports false so the game keeps running.
                dialog.dismiss();
                quitListener.onQuitGame(false);
            }
        });

        AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Package-private so that NameAuthDialogCallback and NameAuthResultAdapter can read and
     * replace it. It holds the most recently created name-auth dialog.
     */
    NameAuthenticationDialog nameAuthDialog;

    /**
     * Fetches the name-auth info asynchronously through NameAuthHelper. NameAuthDialogCallback
     * then shows the dialog, and NameAuthResultAdapter reports back to the listener.
     */
    public void authenticateName(final Activity activity, final OperateCenter.NameAuthSuccessListener listener) {
        NameAuthHelper.fetchNameAuth(listener, new NameAuthDialogCallback(this, activity, listener));
    }

    /**
     * 打开对应游戏的论坛
     *
     * @param activity 当前的activity
     */
    public void openForum(final Activity activity) {

        final GameInfo gameInfo = SdkContext.getInstance().getGameInfo();
        // Without a valid forum, only a short toast is shown and no intent is built.
        if (gameInfo.isForumsValid()) {

            final String actionName = "com.m4399.gamecenter.action.FORUMS_DETAILS";
            Intent intent = new Intent(actionName);
            intent.setPackage("com.m4399.gamecenter");

            // Restricting the intent to one package and querying the package manager checks that
            // the game-box app has a matching activity. Otherwise startActivity would throw.
            boolean canResolveIntent = activity.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER).size() != 0;
            if (canResolveIntent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // ParseUtils.toInt falls back to 0, so a missing or non-numeric forum id is sent
                // as 0.
                intent.putExtra("forums_id", ParseUtils.toInt(gameInfo.getForumsId(), 0));
                intent.putExtra("game_id", ParseUtils.toInt(gameInfo.getGameId(), 0));
                intent.putExtra("client_id", gameInfo.getClientId());
                intent.putExtra("circle_id", gameInfo.getGameCircleId());
                // User id, access token and device id come from the shared SdkContext at the
                // moment of the call.
                intent.putExtra("uid", SdkContext.getInstance().getUserInfo().getUid());
                intent.putExtra("access_token", SdkContext.getInstance().getUserInfo().getAccessToken());
                intent.putExtra("device_id", SdkContext.getInstance().getDeviceInfo().getDeviceId());

                activity.startActivity(intent);

            } else {
                showDownloadGameBoxDialog(activity);
            }

        } else {
            Toast.makeText(activity, ResourceUtils.getString("m4399_ope_gmae_have_no_forumn"), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * 打开帖子详情页
     *
     * @param activity 当前activity
     * @param postId   帖子id
     */
    public void openPostDetail(Activity activity, int postId) {
        final GameInfo gameInfo = SdkContext.getInstance().getGameInfo();
        // Tries three things in order: the router action that opens the post itself, then the
        // forum details screen of the game, then the download dialog.
        if (gameInfo.isForumsValid()) {

            if (AccountCenterNavigator.canHandleIntent("com.m4399.gamecenter.action.ROUTER")) {

                Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // routerUrl selects the post-detail screen, and the post and forum ids travel as
                // extras.
                intent.putExtra("routerUrl", "gamehub/post_detail");
                intent.putExtra("intent.extra.gamehub.post.id", postId);
                intent.putExtra("intent.extra.gamehub.forums.id", ParseUtils.toInt(gameInfo.getForumsId(), 0));

                activity.startActivity(intent);

            } else if (activity.getPackageManager().queryIntentActivities(new Intent("com.m4399.gamecenter.action.FORUMS_DETAILS")
                    .setPackage("com.m4399.gamecenter"), PackageManager.GET_RESOLVED_FILTER).size() != 0) {
                //跳转论坛列表
                Intent intent = new Intent("com.m4399.gamecenter.action.FORUMS_DETAILS");
                intent.setPackage("com.m4399.gamecenter");
                final SdkContext operateManager = SdkContext.getInstance();

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("forums_id", ParseUtils.toInt(gameInfo.getForumsId(), 0));
                intent.putExtra("game_id", ParseUtils.toInt(gameInfo.getGameId(), 0));
                intent.putExtra("client_id", gameInfo.getClientId());
                intent.putExtra("circle_id", gameInfo.getGameCircleId());
                intent.putExtra("uid", operateManager.getUserInfo().getUid());
                intent.putExtra("access_token", operateManager.getUserInfo().getAccessToken());
                intent.putExtra("device_id", SdkContext.getInstance().getDeviceInfo().getDeviceId());

                activity.startActivity(intent);

            } else {
                //游戏盒不存在
                showDownloadGameBoxDialog(activity);
            }
        } else {
            Toast.makeText(activity, ResourceUtils.getString("m4399_ope_gmae_have_no_forumn"), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 打开游戏详情
     *
     * @param activity 当前activity
     */
    public void openGameDetail(Activity activity) {

        final GameInfo gameInfo = SdkContext.getInstance().getGameInfo();
        // A missing or non-numeric game id parses to 0. For example "abc" becomes 0, which fails
        // the check below, shows a toast and returns before any intent is built.
        int gameId = ParseUtils.toInt(gameInfo.getGameId(), 0);
        if (gameId <= 0) {
            Toast.makeText(activity, ResourceUtils.getString("m4399_ope_empty_no_inited"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (AccountCenterNavigator.canHandleIntent("com.m4399.gamecenter.action.ROUTER")) {

            Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
            intent.putExtra("routerUrl", "gamedetail/activity");
            intent.putExtra("intent.extra.game.name", SdkContext.getInstance().getGameInfo().getGameName());
            intent.putExtra("intent.extra.game.id", gameId);
            // Passes 3 as the current tab item on the game detail screen.
            intent.putExtra("com.m4399.gamecenter.tab.current.item", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            activity.startActivity(intent);

        } else {

            //游戏盒不存在
            showDownloadGameBoxDialog(activity);
        }
    }


    public void saveAccessToken(String accessToken) {
        // Writes into the shared SdkContext user object, so every later reader of that user sees
        // the new token.
        operateManager.getUserInfo().setAccessToken(accessToken);
    }


    public boolean isAccountValid(String username) {
        return accountStore.hasAccount(username);
    }

    public String[] getAccountNames() {
        // Reads the AccountStore singleton directly rather than the instance kept from the
        // constructor.
        return AccountStore.getInstance().getAccounts();
    }


    public User getUser() {
        // Returns the result of clone() rather than the shared user object itself.
        return operateManager.getUserInfo().clone();
    }
}
