/*
 * Implements AntiView on the current Activity: server-described alert and auth dialogs, a timed
 * bubble banner, and the screens their buttons lead to. Button actions go through handleAction
 * (switch account, exit, name auth, close), or, for NEW_POPUPS, through handlePopupAction, which
 * finds the next popup by key in the data map given to showAuthDialog. The current dialog is held
 * in the dialog field and registered with the anti-fraud manager as first_level_dialog, and popups
 * opened from it as second_level_dialog, so dismissLevelDialogs can close both before a new alert.
 * touchListener passes taps near the float ball on to it while a dialog covers the screen.
 */
package cn.m4399.operate.control.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AuthConfig;
import cn.m4399.operate.BannerEntry;
import cn.m4399.operate.DialogButton;
import cn.m4399.operate.DialogEntity;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NameAuthHelper;
import cn.m4399.operate.NameAuthInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.AntiTipInfo;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.LinkEntity;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.AccountCenterController;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.ui.widget.AntiAuthDialog;
import cn.m4399.operate.ui.widget.AntiTipDialog;
import cn.m4399.operate.ui.widget.BannerWindow;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.PreventAddictionDialog;
import cn.m4399.operate.ui.widget.WapDialog;
import cn.m4399.operate.ui.widget.ball.AssistManager;
import cn.m4399.operate.ui.widget.ball.AssistPosition;

import java.util.Map;

/**
 * Shows the anti dialogs and bubbles.
 */
class AntiDialogView implements AntiView {
    private final AntiListener controller;
    /**
     * The one dialog owned by this view; each show replaces it, and prepareDialog dismisses the
     * previous one.
     */
    private Dialog dialog;
    private BannerWindow bubbleView;

    /**
     * Only one bubble countdown runs at a time, because a new bubble cancels the old timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Seconds shown in the bubble text, lowered by one on each tick.
     */
    private long remainSeconds;

    private NameAuthenticationDialog nameAuthDialog;

    /**
     * Hit size in pixels for float-ball taps, set to 100dp on the first dialog shown; 0 until
     * then.
     */
    private int touchRange;
    private TouchMonitor touchListener = new TouchMonitor() {
        @Override
        public void onTouch(MotionEvent event) {
            final AssistManager ballManager = SdkContext.getInstance().getFloatBall();
            if (null == ballManager) {
                return;
            }
            AssistPosition pos = ballManager.getPosition();
            if (null == pos) {
                return;
            }
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            int posX = pos.getBallX();
            int posY = pos.getBallY();
            // The hit box runs from a third of touchRange before the ball's position to a full
            // touchRange after it; for example, touchRange 300 and a ball at (50, 400) accept x in
            // (-50, 350) and y in (300, 700), bounds excluded.
            if (eventX > posX - touchRange / 3 && eventX < posX + touchRange
                    && eventY > posY - touchRange / 3 && eventY < posY + touchRange) {
                ballManager.onBallClicked();
            }
        }
    };

    AntiDialogView(AntiListener controller) {
        this.controller = controller;
    }

    /**
     * Dismisses both registered dialog levels and sets their map entries to null; stored values
     * must be Dialog instances for the casts to work.
     */
    private void dismissLevelDialogs() {
        Map dialogMap = SdkContext.getInstance().getAntiFraudManager().getDialogs();
        if (dialogMap.containsKey("first_level_dialog") && null != dialogMap.get("first_level_dialog")) {
            ((Dialog) dialogMap.get("first_level_dialog")).dismiss();
            dialogMap.put("first_level_dialog", null);
        }
        if (dialogMap.containsKey("second_level_dialog") && null != dialogMap.get("second_level_dialog")) {
            ((Dialog) dialogMap.get("second_level_dialog")).dismiss();
            dialogMap.put("second_level_dialog", null);
        }
    }

    /**
     * Handles a NEW_POPUPS action: the value stored under type in data picks the next screen,
     * which is an auth dialog, a bubble or a bind tip dialog. The current dialog is dismissed only
     * after one of these opens; a missing key or any other value type leaves it open and does
     * nothing.
     */
    private void handlePopupAction(final Context context, final DialogInterface dialog,
            final Map<String, Object> data, String type) {

        if (data.containsKey(type)) {
            Object value = data.get(type);
            if (value instanceof AuthConfig) {
                showAuthDialog((AuthConfig) value, data);
                dialog.dismiss();
            } else if (value instanceof BannerEntry) {
                showBubble((BannerEntry) value);
                dialog.dismiss();
            } else if (value instanceof AntiTipInfo) {
                final AntiTipInfo bindEntry = (AntiTipInfo) value;
                // Each tip button calls this method again with the same data map for NEW_POPUPS,
                // so popups can chain; the actions array is read at indexes 0 and 1.
                AntiTipDialog tipDialog = new AntiTipDialog(context, bindEntry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bindEntry.getActions()[0].getType() == PopupType.NEW_POPUPS) {
                            handlePopupAction(context, dialog, data, bindEntry.getActions()[0].getPopupKey());
                        } else {
                            handleAction(bindEntry.getActions()[0], dialog);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bindEntry.getActions()[1].getType() == PopupType.NEW_POPUPS) {
                            handlePopupAction(context, dialog, data, bindEntry.getActions()[1].getPopupKey());
                        } else {
                            handleAction(bindEntry.getActions()[1], dialog);
                        }
                    }
                });
                tipDialog.show();
                // Registered as second level, so the next showDialog closes it through
                // dismissLevelDialogs.
                SdkContext.getInstance().getAntiFraudManager().putDialog("second_level_dialog", tipDialog);
                dialog.dismiss();
            }
        }
    }

    private void prepareDialog(Activity activity) {
        // Computed only once; applyDimension turns 100dp into pixels, for example 300 at density
        // 3.
        if (touchRange <= 0) {
            touchRange = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 100, activity.getResources().getDisplayMetrics());
        }

        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void openLink(Activity activity, LinkEntity link) {
        if (null == activity || activity.isFinishing()) {
            Logger.warn("WARNING:  error for activity is null");
            return;
        }
        if (null == link) {
            Logger.warn("WARNING:  error for entity is null");
            return;
        }

        // Open router page first.
        if (AccountCenterNavigator.canHandleIntent("com.m4399.gamecenter.action" +
                ".ROUTER") && link.getPostId() != 0) {
            Intent intent = buildRouterIntent(link);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            WapDialog wv = new WapDialog(activity, link.getUrl());
            wv.show();
        }
    }

    /**
     * Runs a non-popup action; unknown types do nothing and leave the dialog open.
     */
    private void handleAction(DialogButton moved, DialogInterface dialog) {
        PopupType clicked = moved.getType();
        switch (clicked) {
            // The dialog stays open until login succeeds in switchAccount, while the controller
            // is destroyed at once.
            case SWITCH_ACCOUNT:
                // Switch account.
                switchAccount(dialog);
                controller.onDestroy();
                break;
            case EXIT_GAME:
                OperateCenter.getInstance().logout();
                controller.onDestroy();
                dialog.dismiss();
                break;
            case IMPROVE_INFO:
                // The anti dialog stays open underneath the name-auth dialog.
                showNameAuth();
                break;
            case CLOSE_POPUP:
                // Closing resumes the controller, while the account and exit actions above destroy
                // it.
                controller.onResume();
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void showNameAuth() {
        final Activity activity = SdkContext.getInstance().getCurrentActivity();
        if (null != activity && !activity.isFinishing()) {
            NameAuthHelper.fetchNameAuth(null, new NameAuthHelper.NameAuthCallback() {
                @Override
                public void onResult(final NameAuthInfo nameAuthInfo) {
                    // Does not create a second dialog while one is already showing.
                    if (nameAuthDialog == null || !nameAuthDialog.isShowing()) {
                        nameAuthDialog = new NameAuthenticationDialog(
                                activity,
                                false,
                                true,
                                new OperateCenter.NameAuthSuccessListener() {
                                    @Override
                                    public void onAuthSuccess(int userAge) {
                                        // A successful auth re-initializes the anti-fraud manager.
                                        SdkContext.getInstance().getAntiFraudManager().initSdk();
                                        ToastUtils.show(SdkContext.getInstance().getContext(), ResourceUtils.getString("m4399_ope_bind_id_success"));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }
                                , nameAuthInfo);
                        SdkContext.getInstance().getAntiFraudManager().putDialog("second_level_dialog", nameAuthDialog);
                        nameAuthDialog.show();
                    }
                }
            });

        }
    }

    private void switchAccount(final DialogInterface dialog) {
        OperateCenter.getInstance().switchAccount(
                SdkContext.getInstance().getCurrentActivity(),
                new OperateCenter.OnLoginFinishedListener() {
                    @Override
                    public void onLoginFinished(
                            boolean isLogined, int type, User userInfo) {
                        // On success the dialog closes and the anti-fraud manager restarts before
                        // the game's global listener is told of the switch. On failure the user is
                        // marked as failed, the account center goes offline, and the dialog stays
                        // open.
                        if (isLogined) {
                            dialog.dismiss();
                            OperateCenter.OnInitGloabListener was = OperateCenter
                                    .getInstance().getOnInitGloabListener();
                            SdkContext.getInstance().getAntiFraudManager().start();
                            if (null != was) {
                                was.onSwitchUserAccountFinished(false, userInfo);
                            }
                        } else {
                            SdkContext.getInstance().getUserInfo().restoreBackup();
                            AccountCenterController.setOffline(true);
                        }
                    }
                }
        );
    }

    private Intent buildRouterIntent(LinkEntity entity) {
        Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");

        intent.putExtra("routerUrl", "gamehub/post_detail");
        intent.putExtra("intent.extra.gamehub.post.id", entity.getPostId());
        intent.putExtra("intent.extra.gamehub.forums.id", entity.getForumId());
        intent.putExtra("intent.extra.gamehub.forum.from", "extra_main_anti");

        return intent;
    }

    @Override
    public void showDialog(final DialogEntity callback) {
        final Activity activity = SdkContext.getInstance().getCurrentActivity();

        AntiLog.log("showDialogInUI->%s", callback);

        if (null == activity || activity.isFinishing()) {
            AntiLog.log("activity is null or isFinishing");
            return;
        }
        // prepareDialog closes this view's previous dialog and dismissLevelDialogs closes the
        // registered ones, so only the new alert remains.
        prepareDialog(activity);
        dismissLevelDialogs();
        dialog = new PreventAddictionDialog(
                activity,
                new PreventAddictionDialog.PreventAddictionDialogBuilder()
                        .setTitle(callback.getContent())
                        .setSubContent(callback.getTips())
                        .setDetail(null == callback.getLink() ? "" : callback.getLink().getText())
                        .setPositiveText(null == callback.getButtons() || callback.getButtons().length < 1 ?
                                "" : callback.getButtons()[0].getText())
                        .setNegativeText(null == callback.getButtons() || callback.getButtons().length < 2 ?
                                "" : callback.getButtons()[1].getText())
                        .setTouchHandler(touchListener)
                        .setDetailListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openLink(activity, callback.getLink());
                            }
                        })
                        .setPositiveListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (callback.getButtons() != null && callback.getButtons().length >= 1) {
                                    handleAction(callback.getButtons()[0], dialog);
                                }
                            }
                        })
                        .setNegativeListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (callback.getButtons() != null && callback.getButtons().length >= 2) {
                                    handleAction(callback.getButtons()[1], dialog);
                                }
                            }
                        }));
        // Registered before show so that a later showDialog can close it.
        SdkContext.getInstance().getAntiFraudManager().putDialog("first_level_dialog", dialog);
        dialog.show();
    }

    @Override
    public void showAuthDialog(final AuthConfig config, final Map<String, Object> data) {
        final Activity activity = SdkContext.getInstance().getCurrentActivity();

        if (null == activity || activity.isFinishing()) {
            return;
        }

        prepareDialog(activity);

        // Unlike showDialog, this closes only this view's previous dialog and leaves the
        // registered level dialogs alone.
        dialog = new AntiAuthDialog(activity, config, new AntiAuthDialog.Builder()
                .setAccountListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogButton clicked = config.getPositiveAction();
                        if (clicked.getType() == PopupType.NEW_POPUPS) {
                            handlePopupAction(v.getContext(), dialog, data, clicked.getPopupKey());
                        } else {
                            handleAction(config.getPositiveAction(), dialog);
                        }
                    }
                })
                .setCloseListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogButton clicked = config.getNegativeAction();
                        if (clicked.getType() == PopupType.NEW_POPUPS) {
                            handlePopupAction(v.getContext(), dialog, data, clicked.getPopupKey());
                        } else {
                            handleAction(clicked, dialog);
                        }
                    }
                })
                .setLinkListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(activity, config.getLink());
                    }
                })
                .setTouchMonitor(touchListener));
        SdkContext.getInstance().getAntiFraudManager().putDialog("first_level_dialog", dialog);
        dialog.show();
    }

    @Override
    public void showBubble(final BannerEntry bubble) {
        AntiLog.log("showBubbleInUI->%s", bubble);
        final Activity activity = SdkContext.getInstance().getCurrentActivity();

        if (null == activity || activity.isFinishing()) {
            AntiLog.log("activity is null or isFinishing");
            return;
        }
        // Only one bubble is on screen; a new one replaces the old.
        if (null != bubbleView) {
            bubbleView.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View bubbleInfo = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_banner_remain_time"), null);
        long timeout = bubble.getCountdown();
        final String text = bubble.getText();
        final TextView textView = (TextView) bubbleInfo.findViewById(ResourceUtils.getViewId("m4399_ope_id_banner_action_negative"));

        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        // A countdown of -1 starts no timer, so the text stays as laid out.
        if (timeout != -1L) {
            remainSeconds = timeout;
            // Ticks each second for timeout seconds and puts the remaining count in place of %d in
            // the text; for example, timeout 60 starts at 60 and the first tick shows 59. onFinish
            // dismisses the bubble.
            countDownTimer = new CountDownTimer(timeout * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // With empty text, neither the count nor the view is updated.
                    if (!TextUtils.isEmpty(text)) {
                        remainSeconds--;
                        textView.setText(Html.fromHtml(text.replace("%d", remainSeconds + "")));
                    }
                }

                @Override
                public void onFinish() {
                    if (null != bubbleView) {
                        bubbleView.dismiss();
                    }
                    countDownTimer.cancel();
                }
            };
            countDownTimer.start();
        }

        // The negative button closes the bubble early and stops its timer.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bubbleView != null) {
                    bubbleView.dismiss();
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        bubbleView = new BannerWindow().attach(bubbleInfo, bubble, new OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(activity, bubble.getLink());
            }
        }).show();
    }

    @Override
    public void dismissDialogs() {
        // Nothing is dismissed when the current activity is no longer alive.
        if (!ActivityUtils.isActivityAlive(SdkContext.getInstance().getCurrentActivity())) {
            return;
        }
        if (null != dialog) {
            dialog.dismiss();
        }
        if (null != bubbleView) {
            bubbleView.dismiss();
        }
    }
}
