/*
 * Shows a floating assist ball over a host Activity, together with a close area and three pop-ups:
 * a close/clock prompt, a message pop and a delay pop. show() either brings back existing views
 * or, when game info, config, login and user state allow it, builds the ball, close area and pops
 * in createViews(); listeners are registered only once the ball is attached. BallTouchDetector
 * sends touch actions to onEvent, which asks the current BallState for the next state, runs drag
 * and drop handling and animates the change; dropping the ball on the close area destroys
 * everything. GameStatusChecker results arrive in onResult. Only one pop shows at a time: each
 * dismissal hands over to the next pop, and every pop closes itself after 5 seconds through
 * delayHandler.
 */
package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.m4399.operate.ActionTracker;
import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.BallState;
import cn.m4399.operate.GameStatusChecker;
import cn.m4399.operate.HiddenBallState;
import cn.m4399.operate.ApiResultCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ServerTimeInfo;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.UnlockedState;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.recharge.coupon.Coupon;
import cn.m4399.recharge.coupon.NewCouponApi;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistManager
        implements BallTouchDetector.TouchListener, GameStatusChecker.ResultCallback {

    /**
     * showDelayPop posts this with a 5 s delay; releasePops removes it through
     * delayHandler.removeCallbacksAndMessages.
     */
    Runnable dismissDelayTask = new Runnable() {
        @Override
        public void run() {
            delayPopView.dismiss();
        }
    };
    /**
     * Closes the close/clock prompt automatically; showClockPrompt posts it.
     */
    Runnable dismissCloseTask = new Runnable() {
        @Override
        public void run() {
            closePopView.dismiss();
        }
    };
    /**
     * showCustomPop and showMsgOrCustomPop both post this. Resetting customPopShown here means the
     * flag holds back only one hide: if showCustomPop runs while a hide from the message prompt is
     * still pending, that earlier task only clears the flag and leaves the pop up, and the task
     * posted later dismisses it.
     */
    Runnable hideMsgTask = new Runnable() {
        @Override
        public void run() {

            // only hide msg pop when custom pop
            // not show
            if (!customPopShown) {
                msgPopView.dismiss();
            }
            customPopShown = false;
        }
    };
    private Activity activity;
    private AssistView assistView;
    /**
     * This handler goes to the detector and to every attached state. onEvent, openMessageCenter
     * and destroy clear its whole queue, so anything posted to it is dropped on each new touch
     * event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BallState currentState;
    private CloseAreaView closeAreaView;
    private AssistPopView closePopView;
    private AssistPopView msgPopView;
    private AssistPopView delayPopView;
    /**
     * Kept apart from mainHandler so that clearing mainHandler on every touch event does not
     * cancel the pops' 5 s auto-dismiss tasks; only releasePops clears this one.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-user store, created in createViews from the uid. It holds the first-start flag and
     * whether the ball has been dragged and clicked, which decide when the close and clock prompts
     * appear.
     */
    private BallStateStore clockState;
    /**
     * Set after a drop on the close area, so that the onEvent call that just destroyed the views
     * does not start a transition on the removed ball.
     */
    private boolean closeTriggered = false;
    /**
     * True when the latest GameStatusChecker result was a message. While it is set,
     * updateBallVisibility forces the badge on, and showMsgOrCustomPop clears it once it shows the
     * message prompt.
     */
    private boolean showingMsg;
    /**
     * Custom pop content from the latest onResult. It is cleared when the custom pop is clicked,
     * closed or dismissed, and when releasePops runs.
     */
    private ServerTimeInfo pendingPopContent;
    private boolean customPopShown;
    private GameStatusChecker eventHub;
    /**
     * Lets the delay pop show once per successful coupon query: showDelayPop sets it, and only the
     * query callback in registerListeners clears it again.
     */
    private boolean loginPending = false;

    /**
     * Preference key. Its stored value is the uid plus coupon id seen when the ball was last
     * clicked; the coupon callback shows the badge only when the current key differs from it.
     */
    private String clickBallKey = "index_click_ball_key";
    /**
     * Built from the uid plus the coupon id when the coupon request succeeds. It stays null
     * otherwise, and onBallClicked stores it as it is.
     */
    private String couponKey;
    /**
     * Listener while msgPopView shows custom content. Every way out of the pop clears
     * pendingPopContent, so showMsgOrCustomPop will not show the same content again.
     */
    private AssistPopView.ViewClickListener customCallbacks = new AssistPopView.ViewClickListener() {
        @Override
        public void onClick() {
            ActionTracker.track(4);
            // Must run before pendingPopContent is cleared, because openPopLink does nothing when
            // it is null.
            openPopLink();

            pendingPopContent = null;
            msgPopView.dismiss();
        }

        @Override
        public void onNext() {

        }

        @Override
        public void onDismissed() {
            pendingPopContent = null;
        }

        @Override
        public void onClose() {
            pendingPopContent = null;
            msgPopView.dismiss();
        }
    };
    /**
     * Listener for the message prompt. A click opens the message center. If custom content is
     * waiting, the pop stays up and is restyled to the unlocked state instead of being dismissed,
     * and onNext swaps in that content. Dismissal leads into showMsgOrCustomPop, so waiting custom
     * content appears after the message prompt closes.
     */
    private AssistPopView.ViewClickListener msgCallbacks = new AssistPopView.ViewClickListener() {

        @Override
        public void onClick() {
            ActionTracker.track(3);

            updateBallVisibility();
            if (pendingPopContent == null) {
                msgPopView.dismiss();
            } else {
                assistView.reset();
                assistView.applyStyle(new UnlockedState().getStyle());
                msgPopView.followState(new UnlockedState());
            }
            openMessageCenter();
        }

        @Override
        public void onNext() {
            showCustomPop();
        }

        @Override
        public void onDismissed() {
            showMsgOrCustomPop();
        }

        @Override
        public void onClose() {
            msgPopView.dismiss();
        }
    };
    /**
     * A click opens the coupon list URL from game info. Dismissal leads into the message or custom
     * pop, so the pops appear one after another.
     */
    private AssistPopView.ViewClickListener delayCallbacks = new AssistPopView.ViewClickListener() {

        @Override
        public void onClick() {
            AccountCenterLauncher.startCouponList(activity, SdkContext.getInstance().getGameInfo().getCouponListUrl());
            delayPopView.dismiss();
        }

        @Override
        public void onNext() {

        }

        @Override
        public void onDismissed() {
            showMsgOrCustomPop();
        }

        @Override
        public void onClose() {
            delayPopView.dismiss();
        }
    };
    /**
     * The close/clock prompt has no click action. Once it is dismissed, the delay pop gets its
     * turn, and dismissing that leads to the message pop: the full chain is close, then delay,
     * then message/custom.
     */
    private AssistPopView.ViewClickListener closeCallbacks = new AssistPopView.ViewClickListener() {
        @Override
        public void onClick() {

        }

        @Override
        public void onNext() {

        }

        @Override
        public void onDismissed() {
            showDelayPop();
        }

        @Override
        public void onClose() {
            closePopView.dismiss();
        }
    };

    /**
     * Only stores the activity; show() builds the views later, when they are first needed.
     */
    public AssistManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Example: a valid user in mode 2 whose context is not ready gives false, while a valid user
     * in mode 0 gives true without the readiness check. An invalid user always gives false.
     */
    private boolean canCreateBall() {

        // In mode 2 the ball can only be created once the SDK context is ready

        boolean isSingleGameMode = (SdkContext.getInstance().getUserInfo().getVipState() == 2);
        boolean isNotReadyToStartGame = isSingleGameMode && (!SdkContext.getInstance().isReady());
        boolean isUserReady = (SdkContext.getInstance().getUserInfo().isValid() && (!isNotReadyToStartGame));
        return isUserReady;
    }

    /**
     * Resets the flags and rebuilds every view. The close area is inflated here only if none
     * exists, but resetCloseArea replaces it before the ball is attached at the close area's
     * position. Listener registration waits for the ball's attach callback, so prompts and status
     * queries start only once the ball is attached.
     */
    private void createViews() {

        showingMsg = false;
        closeTriggered = false;
        customPopShown = false;
        // A new checker for each creation; registerListeners uses it for both the status request
        // and the result query.
        eventHub = new GameStatusChecker();

        // initialize services
        String userId = SdkContext.getInstance().getUserInfo().getUid();
        clockState = new BallStateStore(userId);

        // initialize close area view
        if (closeAreaView == null) {
            closeAreaView = (CloseAreaView) LayoutInflater.from(activity).inflate(
                    ResourceUtils.getLayoutId("m4399_ope_ball_close_area_view"), null);
        }

        // initialize ball and all pops
        assistView = (AssistView) LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("m4399_ope_ball_assist_view"), null);
        closePopView = (AssistPopView) LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("m4399_ope_ball_pop_view"), null);
        msgPopView = (AssistPopView) LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("m4399_ope_ball_pop_view"), null);
        delayPopView = (AssistPopView) LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("m4399_ope_ball_pop_view"), null);

        // register listeners
        final BallTouchDetector detector = new BallTouchDetector();
        detector.attach(this, mainHandler);

        if (activity != null && !activity.isFinishing()) {
            try {
                resetCloseArea();
                assistView.attach(activity, detector,
                        closeAreaView.getPosition(),
                        new AssistView.OnAttachListener() {
                            @Override
                            public void onAttached() {
                                registerListeners();
                            }
                        });

                // 请求优惠券接口
                NewCouponApi.requestNewCoupon(new NewCouponApi.NewCouponCallback() {
                    @Override
                    public void onLoaded(Coupon coupon) {
                        couponKey = SdkContext.getInstance().getUserInfo().getUid() + coupon.id;
                        String olderClickBallKey = SdkContext.getInstance().getPref(clickBallKey, "");
                        if (!TextUtils.isEmpty(couponKey) && !olderClickBallKey.equals(couponKey)) {
                            // The callback can arrive after destroy() has set assistView to null.
                            if (assistView != null) {
                                assistView.showBadge();
                            }
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

                // show assist ball, pops
                initState();
                updateBallVisibility();
            } catch (Exception e) {
                // If attaching fails, the exception text and the activity class name are reported
                // as an event and logged. assistView was assigned before the try, so it stays
                // non-null and a later show() goes to showBall instead of creating the views
                // again.
                try {
                    JSONObject info = new JSONObject();
                    info.put("params", activity.getClass().getSimpleName());
                    RequestParams params = new RequestParams();
                    params.put("stacktrack", e.toString());
                    info.put("response", params.toString());
                    EventReporter.reportEvent("operate.popwindow.create", info);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                Logger.warn("WARNING: create AssistFSM error for: %s", e.getMessage());
            }
        } else {
            Logger.warn("activity is null or finished,can not create for activity invalid");
        }
    }

    //获取状态
    private void initState() {
        // Always starts again from UnlockedState. It applies the base style, resets the ball,
        // attaches the state to this manager and mainHandler, then applies the extra style on top.
        currentState = new UnlockedState();
        assistView.applyStyle(currentState.getStyle());
        assistView.reset();
        ((StateAttachable) currentState).attach(this, mainHandler);

        assistView.applyStyle(currentState.getExtraStyle());
    }

    /**
     * Runs once the ball is attached. On the first start for this store, the close prompt shows
     * once. The coupon query callback then asks eventHub for status, whose answer arrives in
     * onResult; only a successful query clears loginPending and tries the delay pop.
     */
    private void registerListeners() {

        // clock prompt
        if (clockState.isFistStart()) {
            // Cleared before the prompt is shown, so the prompt appears only on the first start
            // for this store.
            clockState.clearFistStart();
            showClockPrompt(ResourceUtils.getString("m4399_ope_pop_close_prompt"),
                    ResourceUtils.getString("m4399_ope_pop_close_prompt_content"));
        }
        SdkContext.getInstance().getCouponManager().query(new ApiResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                // Requested whatever the query result, so message and custom pops still arrive
                // when the coupon query fails.
                eventHub.requestStatus(AssistManager.this);
                if (result.isSuccess()) {
                    loginPending = false;
                    showDelayPop();
                }
            }
        });
        eventHub.queryResult(new ApiResultCallback() {

            @Override
            public void onResult(ApiResult result) {
                if (result.isSuccess() && assistView != null) {
                    assistView.showBadge();
                }
            }
        });
    }

    /**
     * Points the message pop at currentState again, because initState has replaced it.
     */
    private void attachMsgPop() {
        msgPopView.followState(currentState);
    }

    private void hidePops() {
        closePopView.dismiss();
        msgPopView.dismiss();
        delayPopView.dismiss();
    }

    /**
     * onEvent calls this only when the state machine accepted the action. On Drag it hides the
     * pops, shows the close area, highlights it while the raw coordinates are inside the bounds
     * from position.getBounds(), and moves the ball. A Drop inside those bounds destroys the ball.
     * Otherwise the ball is dropped there; the first drop ever shows the clock prompt unless the
     * ball was already clicked, and later drops show any waiting message or custom pop.
     */
    private void handleBallEvent(BallTouchDetector.TouchAction action) {

        AssistPosition position = assistView.getPosition();

        if (action == BallTouchDetector.TouchAction.Touch) {
            // A finger-down rebuilds the close area, so every gesture starts with it hidden.
            resetCloseArea();
        }
        if (action == BallTouchDetector.TouchAction.Drag) {

            ActionTracker.track(1);
            // when ball is dragging
            hidePops();
            showCloseArea();

            if (position.getBounds().contains(action.getX(), action.getY())) {
                closeAreaView.highlight();
            } else {
                closeAreaView.clearHighlight();
            }
            assistView.moveTo(action.getX(), action.getY());
        } else if (action == BallTouchDetector.TouchAction.Drop) {
            resetCloseArea();

            if (position.getBounds().contains(action.getX(), action.getY())) {
                //收回小球
                ActionTracker.track(2);
                // destroy() sets assistView to null. closeTriggered then stops the calling onEvent
                // from starting a transition, and the return skips the prompt logic that uses the
                // released views.
                destroy();
                closeTriggered = true;
                ToastUtils.show(activity, ResourceUtils.getString("m4399_ope_pop_close_warning"));
                return;
            } else {
                assistView.dropAt(action.getX(), action.getY());
            }

            if (!clockState.isBallDragged()) {
                clockState.markBallDragged();
                if (!clockState.isBallClicked()) {
                    showClockPrompt(ResourceUtils.getString("m4399_ope_pop_clock_prompt"),
                            ResourceUtils.getString("m4399_ope_pop_clock_prompt_content"));
                }
            } else {
                showMsgOrCustomPop();
            }
        }
    }

    /**
     * Checks the state from before the transition, so a Click counts only while the ball is in the
     * unlocked state.
     */
    private void onClickEvent(BallTouchDetector.TouchAction action) {
        if (currentState instanceof UnlockedState
                && action == BallTouchDetector.TouchAction.Click) {
            onBallClicked();
        }
    }

    /**
     * When the message prompt is up, sets customPopShown so that the hide task still pending from
     * it leaves the pop up, and the 5 s task posted here does the dismissal; otherwise
     * showMsgOrCustomPop shows the waiting content, unless another pop is up.
     */
    private void showCustomPop() {
        if (pendingPopContent == null) {
            return;
        }
        if (msgPopView.isDismissed()) {
            showMsgOrCustomPop();
            return;
        }
        customPopShown = true;
        msgPopView.setCustomContent(pendingPopContent);
        msgPopView.setViewClickListener(customCallbacks);

        // hide it in 5s later
        delayHandler.postDelayed(hideMsgTask, 5 * 1000);
    }

    /**
     * Clears delayHandler first so that no auto-dismiss task runs after the pop fields are set to
     * null, since those tasks use the fields directly. With the fields null, showDelayPop and
     * showMsgOrCustomPop return at once afterwards.
     */
    private void releasePops() {
        // Release resources immediately
        showingMsg = false;
        pendingPopContent = null;
        delayHandler.removeCallbacksAndMessages(null);
        if (closePopView != null) {
            closePopView.dismiss();
            closePopView = null;
        }
        if (msgPopView != null) {
            msgPopView.dismiss();
            msgPopView = null;
        }
        if (delayPopView != null) {
            delayPopView.dismiss();
            delayPopView = null;
        }
    }
    // region ------------------- Layout -------------------

    private void showCloseArea() {
        // Only switches GONE to VISIBLE, so repeated Drag events leave the visibility alone.
        if ((null != closeAreaView)
                && (View.GONE == ((RelativeLayout) closeAreaView).getVisibility())) {
            ((RelativeLayout) closeAreaView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the current close area from its window when the activity is alive, then always
     * inflates a new one, attaches it if the activity is alive and hides it. If
     * ActivityGuard.finishIfExpired returns true, the method returns before any of this, so the
     * old view stays in place.
     */
    private void resetCloseArea() {
        WindowManager windowManager = closeAreaView.getWindowManager();
        if (closeAreaView != null && windowManager != null
                && ActivityUtils.isActivityAlive(activity)) {
            if (ActivityGuard.finishIfExpired(activity)) {
                return;
            }
            try {
                windowManager.removeViewImmediate(closeAreaView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            closeAreaView = null;
        }

        closeAreaView = (CloseAreaView) LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("m4399_ope_ball_close_area_view"), null);

        if (closeAreaView != null) {
            if (ActivityUtils.isActivityAlive(activity)) {
                closeAreaView.attach(activity);
            }
            ((RelativeLayout) closeAreaView).setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when game info or config is missing. Otherwise it needs the ball enabled in
     * game info, a live activity and a logged-in OperateCenter. The parameter hides the field;
     * both callers pass the field.
     */
    private boolean canShowBall(Activity activity) {
        if (SdkContext.getInstance().getGameInfo() == null
                || OperateCenter.getInstance().getConfig() == null) {
            return false;
        }

        // 是否开启悬浮球
        boolean isBallEnabled = SdkContext.getInstance().getGameInfo().isBallEnabled();
        boolean isContextAndConfigPermit = isBallEnabled
                && (activity != null
                && activity instanceof Activity
                && !(activity.isFinishing())
                && OperateCenter.getInstance().isLogin());

        return isContextAndConfigPermit;
    }

    /**
     * Uses closePopView for both the first-start close prompt and the clock prompts, with only the
     * title and content changing and the next control set to 0. Through closeCallbacks, its
     * dismissal leads to showDelayPop.
     */
    private void showClockPrompt(String title, String content) {
        if (assistView == null) {
            return;
        }

        closePopView.show(activity, assistView);
        closePopView.setViewClickListener(closeCallbacks);
        delayHandler.postDelayed(dismissCloseTask, 5 * 1000);
        setClosePopText(title, content);
    }

    /**
     * Shows only when all three pops exist and none is up, the coupon manager reports a delay, and
     * loginPending is clear. Setting loginPending makes it a one-time show until the next
     * successful coupon query.
     */
    private void showDelayPop() {
        if ((assistView == null)
                || (closePopView == null) || (msgPopView == null) || (delayPopView == null)) {
            return;
        }

        if (!closePopView.isDismissed() || !msgPopView.isDismissed() || !delayPopView.isDismissed()) {
            return;
        }

        if (!SdkContext.getInstance().getCouponManager().hasDelay() || loginPending) {
            return;
        }
        loginPending = true;
        delayPopView.show(activity, assistView);
        delayPopView.setViewClickListener(delayCallbacks);
        delayHandler.postDelayed(dismissDelayTask, 5 * 1000);

        int serviceDelayMinute = getDelaySeconds();
        if (serviceDelayMinute <= 0) {
            String delayPrompt = ResourceUtils.getString("m4399_ope_pop_delay_prompt_righnow")
                    + "<font color='#ff9515'>"
                    + ResourceUtils.getString("m4399_ope_pop_click_look")
                    + "</font>";

            delayPopView.setContent(Html.fromHtml(delayPrompt));
        } else {
            String delayPrompt = ResourceUtils.getString("m4399_ope_pop_delay_prompt")
                    + "<font color='#ff9515'>"
                    + ResourceUtils.getString("m4399_ope_pop_click_look")
                    + "</font>";

            // Example: getDelaySeconds returns 150, and 150/60 = 2, so 2 goes into the prompt.
            // With 45, 45/60 = 0, which is shown as 1. A value of 0 or less takes the branch
            // above, whose text has no number.
            delayPopView
                    .setContent(Html.fromHtml(String.format(
                            delayPrompt,
                            serviceDelayMinute / 60 == 0 ? 1 : serviceDelayMinute / 60)));
        }
    }

    private int getDelaySeconds() {
        return SdkContext.getInstance().getCouponManager().getDelaySeconds();
    }

    /**
     * Runs only when all three pops exist and all are dismissed, so pops never stack. A waiting
     * message comes first: its flag is cleared, and the prompt shows with next set to 1 if custom
     * content is also waiting, or 0 if not. Failing that, waiting custom content shows directly
     * with customCallbacks. Both paths post a 5 s hide.
     */
    private void showMsgOrCustomPop() {

        if ((closePopView == null) || (msgPopView == null) || (delayPopView == null)) {
            return;
        }

        if (!closePopView.isDismissed() || !msgPopView.isDismissed() || !delayPopView.isDismissed()) {
            return;
        }

        if (showingMsg) {
            showingMsg = false;
            msgPopView.showWithState(activity, assistView, currentState);
            msgPopView.setViewClickListener(msgCallbacks);

            String msgPrompt = ResourceUtils.getString("m4399_ope_pop_msg_prompt")
                    + "<font color='#ff9515'>"
                    + ResourceUtils.getString("m4399_ope_pop_click_look") + "</font>";

            if (pendingPopContent == null) {
                // just show title and message
                setMsgPopText("", Html.fromHtml(String.format(msgPrompt)), 0);
            } else {
                setMsgPopText("", Html.fromHtml(String.format(msgPrompt)), 1);
            }

            // hide it in 5s later
            delayHandler.postDelayed(hideMsgTask, 5 * 1000);

        } else if (pendingPopContent != null) {
            // show custom content for more 5s
            msgPopView.showWithState(activity, assistView, currentState);
            msgPopView.setViewClickListener(customCallbacks);
            msgPopView.setCustomContent(pendingPopContent);

            // hide it in 5s later
            delayHandler.postDelayed(hideMsgTask, 5 * 1000);
        }
    }

    private void setClosePopText(String title, String content) {
        closePopView.setTitle(title);
        closePopView.setContent(content);
        closePopView.setNext(0);
    }

    private void setMsgPopText(String title, Spanned content, int next) {
        msgPopView.setTitle(title);
        msgPopView.setContent(content);
        msgPopView.setNext(next);
    }

    /**
     * Only switches the badge; the ball's own visibility is not touched. The badge is on while a
     * message is waiting; otherwise it is on only when the user mode is not 0 and the user has not
     * visited yet. onBallClicked sets visited for those modes.
     */
    private void updateBallVisibility() {

        if (showingMsg) {
            assistView.showBadge();
            return;
        }
        if (SdkContext.getInstance().getUserInfo().getVipState() != 0
                && !SdkContext.getInstance().getUserInfo().isVipDotPopShown()) {
            assistView.showBadge();
        } else {
            assistView.hideBadge();
        }
    }
    // endregion

    // region ------------------- Open Links -------------------

    private void openUserCenter() {
        Intent intent = new Intent(activity, UserCenterActivity.class);

        // If UserCenterActivity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivityForResult(intent, 0);
        Logger.info(intent.toString());
    }

    private void openMessageCenter() {
        // Drops everything queued on mainHandler. The navigator then resolves the message-center
        // link, and the callback opens UserCenterActivity with that URL and FRG_TYPE 2.
        mainHandler.removeCallbacksAndMessages(null);
        AccountCenterNavigator.requestLink(
                activity, ApiUrls.MSG_CENTER_URL, ApiUrls.MSG_CENTER_PARAM,
                new AccountCenterNavigator.ResultCallback() {

                    @Override
                    public void onResult(String requestUrl, String token) {
                        Intent intent = new Intent(activity, UserCenterActivity.class);
                        intent.putExtra("MSG_URL", requestUrl);
                        intent.putExtra("FRG_TYPE", 2);
                        activity.startActivity(intent);
                    }
                });
    }

    /**
     * Opens the custom content's URL with ACTION_VIEW and lets the system choose the handler; does
     * nothing when no content is waiting.
     */
    private void openPopLink() {
        if (pendingPopContent == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri url = Uri.parse(pendingPopContent.getUrl());
        intent.setData(url);
        activity.startActivity(intent);
    }
    // endregion

    // region ------------------- State and events -------------------

    public BallState getState() {
        return currentState;
    }

    /**
     * Returns null before the views are created and after destroy().
     */
    public AssistPosition getPosition() {
        if (assistView == null)
            return null;
        return assistView.getPosition();
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * The pop that is up beside the ball (only one shows at a time), or null when none is.
     */
    public AssistPopView getToolbar() {
        for (AssistPopView pop : new AssistPopView[]{closePopView, msgPopView, delayPopView}) {
            if (pop != null && pop.isShowing()) {
                return pop;
            }
        }
        return null;
    }

    /**
     * Only replaces the reference used by later calls; nothing is created again here.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * If the ball and its close area exist, it is shown again with a new close area. Otherwise views are created
     * only when canShowBall and canCreateBall both hold. A missing or finishing activity makes
     * this a no-op.
     */
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (assistView != null && closeAreaView != null) {
            resetCloseArea();
            showBall();
        } else {
            if (canShowBall(activity)) {
                if (!canCreateBall()) {
                    Logger.debug("isUserReady is false,can't create");
                } else {
                    createViews();
                }
            } else {
                Logger.warn("isContextAndConfigPermit is false,can't create");
            }
        }
    }

    // endregion

    public void onBallClicked() {
        // Stores couponKey under clickBallKey, so the coupon badge stays off until a different
        // coupon arrives. It then opens the user center, dismisses the close prompt and hides the
        // badge. In non-zero modes it marks the user visited so updateBallVisibility keeps the
        // badge off.
        ActionTracker.track(5);
        SdkContext.getInstance().putPref(clickBallKey, couponKey);
        assistView.reset();
        openUserCenter();  // 点击小球
        closePopView.dismiss();
        assistView.hideBadge();

        if (SdkContext.getInstance().getUserInfo().getVipState() != 0) {
            SdkContext.getInstance().getUserInfo().setVipDotPopShown(true);
        }
    }

    /**
     * The next state comes from the current state. A click is handled against the old state,
     * mainHandler is cleared, and the event is rejected if the views are gone. For an accepted
     * event, handleBallEvent runs first and may destroy the ball and set closeTriggered; then the
     * transition animates, and when it ends any pop still up follows the new state. The return
     * value tells BallTouchDetector whether a Touch or LongPress was taken, which decides whether
     * lifting the finger counts as a Click.
     */
    @Override
    public boolean onEvent(BallTouchDetector.TouchAction action) {

        BallState newState = currentState.nextState(action);
        Logger.debug("mCurrentState=" + currentState.getClass()
                + ",newState=" + newState.getClass());
        onClickEvent(action);
        mainHandler.removeCallbacksAndMessages(null);
        if (assistView == null || closeAreaView == null) {
            Logger.debug("accept mAssistView has been destroy");
            return false;
        }

        // Attach the new state to this manager
        if (newState instanceof StateAttachable) {
            ((StateAttachable) newState).attach(this, mainHandler);
        }

        // equals decides whether the event is accepted: an equal next state means a rejection, and
        // none of the handling below runs.
        boolean stateChanged = !newState.equals(currentState);

        if (stateChanged) {
            handleBallEvent(action);
        }

        if (!closeTriggered && stateChanged) {
            currentState.transitionTo(assistView, newState, new BallState.TransitionCallback() {
                @Override
                public void onTransitionEnd() {
                    if (!closePopView.isDismissed()) {
                        closePopView.followState(newState);
                    }
                    if (!msgPopView.isDismissed()) {
                        msgPopView.followState(newState);
                    }
                    if (!delayPopView.isDismissed()) {
                        delayPopView.followState(newState);
                    }
                }
            });
            currentState = newState;
        }

        if (stateChanged) {
            currentState = newState;
        } else {
            System.out.println("--------- State machine reject event ---------- \n");
        }

        return stateChanged;
    }

    // region ------------------- Public methods -------------------
    public void destroy() {
        // Removes the ball and, while the activity is still running, the close area from their
        // window managers, then clears mainHandler and releases the pops. Any exception is logged
        // and swallowed, so the later steps may not run. Once assistView is null, show() creates
        // the views again.
        try {
            if (assistView != null && assistView.getWindowManager() != null) {
                assistView.release();
                assistView.getWindowManager().removeViewImmediate(assistView);
                assistView = null;
            }
            if (closeAreaView != null
                    && closeAreaView.getWindowManager() != null
                    && activity != null
                    && !activity.isFinishing()) {
                closeAreaView.getWindowManager().removeViewImmediate(closeAreaView);
                closeAreaView = null;
            }
            mainHandler.removeCallbacksAndMessages(null);
            releasePops();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("destroy mAssistView and mCloseArea and popView fail");
        }
        Logger.debug("destroy mAssistView and mCloseArea and popView");
    }

    public void hideBall() {
        // Uses GONE without dismissing anything, so showBall can bring the views back as they
        // were.
        if (assistView != null) {
            assistView.setVisibility(View.GONE);
        }
        if (closePopView != null && !closePopView.isDismissed()) {
            ((RelativeLayout) closePopView).setVisibility(View.GONE);
        }
        if (msgPopView != null && !msgPopView.isDismissed()) {
            ((RelativeLayout) msgPopView).setVisibility(View.GONE);
        }
        if (delayPopView != null && !delayPopView.isDismissed()) {
            ((RelativeLayout) delayPopView).setVisibility(View.GONE);
        }
    }

    public void showBall() {
        // Shows again only the pops that were not dismissed. It reads all three pop fields, and
        // show() calls it only while assistView exists.
        if (assistView != null) {
            assistView.setVisibility(View.VISIBLE);
        }
        if (!closePopView.isDismissed()) {
            ((RelativeLayout) closePopView).setVisibility(View.VISIBLE);
        }
        if (!msgPopView.isDismissed()) {
            ((RelativeLayout) msgPopView).setVisibility(View.VISIBLE);
        }
        if (!delayPopView.isDismissed()) {
            ((RelativeLayout) delayPopView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(boolean isMsg, final ServerTimeInfo popModel) {

        if (canShowBall(activity)) {
            if (assistView != null) {
                if (isMsg) {
                    assistView.showBadge();
                }

                // display message
                showingMsg = isMsg;
                pendingPopContent = popModel;
                showMsgOrCustomPop();
            }
        }
    }

    public BallStateStore getClockState() {
        return clockState;
    }

    /**
     * Changes the store's key prefix. clockState is null until createViews runs.
     */
    public BallStateStore setClockKey(String key) {
        clockState.setPrefix(key);
        return clockState;
    }

    /**
     * Marks the ball clicked the first time and shows the clock prompt only if the ball was never
     * dragged. This mirrors the Drop path in handleBallEvent, so the clock prompt shows once, on
     * whichever of the two happens first.
     */
    public void refresh() {
        if (assistView == null)
            return;
        initState();
        if (!clockState.isBallClicked()) {
            clockState.markBallClicked();
            if (!clockState.isBallDragged()) {
                showClockPrompt(ResourceUtils.getString("m4399_ope_pop_clock_prompt"),
                        ResourceUtils.getString("m4399_ope_pop_clock_prompt_content"));
            }
        }
        attachMsgPop();
    }

    /**
     * Rebuilds the state, puts back any waiting custom content (showCustomPop returns when there
     * is none) and points the message pop at the new state.
     */
    public void reshowAll() {
        if (assistView == null)
            return;
        initState();
        showCustomPop();
        attachMsgPop();
    }

    /**
     * Does nothing before the views exist, and the listener is not kept for a later creation.
     */
    public void setPingListener(AssistView.PingReceiver listener) {
        if (assistView != null) {
            assistView.setPingReceiver(listener);
        }
    }

    public void addPingListener(AssistView.PingReceiver listener) {
        setPingListener(listener);
    }

    /**
     * Puts the ball back in its hidden state at its edge (half out and faded), as the user leaves
     * the user center for the game; a touch brings it out again.
     */
    public void hide() {
        if (assistView == null) {
            return;
        }
        currentState = new HiddenBallState();
        assistView.applyStyle(currentState.getStyle());
    }

    /**
     * The ball's per-user store follows the account the user center switched to.
     */
    public void switchUser(String uid) {
        if (clockState != null) {
            setClockKey(uid);
        }
    }

    public void onUserCenterKeyDown() {
        reshowAll();
    }

    public void onMessageCenterClosed() {
        refresh();
    }

    // endregion
}
