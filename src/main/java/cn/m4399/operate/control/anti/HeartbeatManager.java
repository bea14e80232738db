/*
 * Builds and sends the periodic heartbeat request, then turns each response code into dialog,
 * bubble, countdown, pause or destroy calls on the AntiListener. The per-user uid and token are
 * set by hasUidChanged and updated from responses. Flags such as countdownActive, handled,
 * hasPendingAction and ignoreNextResponse carry decisions from one response to the next. A bubble
 * that arrives together with a first dialog is held in pendingBubble until flushPending runs, and
 * the announcement is shown once per new uid through the last_heartbeat_uid preference.
 */
package cn.m4399.operate.control.anti;

import android.text.TextUtils;

import cn.m4399.operate.AntiEntity;
import cn.m4399.operate.BannerEntry;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.control.initilize.InitDialogManager;

import org.json.JSONObject;

/**
 * Sends the heartbeat via {@link HeartbeatClient} and dispatches the
 * responses by {@link HeartbeatCode} to the {@link AntiListener}.
 */
public class HeartbeatManager implements HeartbeatClient.HeartbeatListener {
    private final AntiListener controller;
    private final HeartbeatClient httpTask = new HeartbeatClient();
    private final HeartbeatClient.HeartbeatRequest request;

    /**
     * Read by package callers as the heartbeat interval; replaced by any positive interval that
     * differs from it in a response.
     */
    int heartbeatInterval = 300;
    private String token = "";
    private long uid = -1;

    /**
     * Set after a cached offset is reported so that one normal response is dropped; cleared by
     * errors and by both reset methods.
     */
    private boolean ignoreNextResponse = false;
    private boolean countdownActive;
    private boolean hasPendingAction;
    boolean handled;
    private BannerEntry pendingBubble;

    HeartbeatManager(AntiListener controller) {
        this.controller = controller;
        request = new HeartbeatClient.HeartbeatRequest()
                .setUrl("https://apps.operator.example/online/heartbeat")
                .addLongParam("ptid", 2)
                .setListener(this);
    }

    /**
     * Shows the announcement and stores the uid when the current user differs from the last stored
     * one, so it appears once per user; the user's uid must be non-null.
     */
    private void syncHeartbeatUid() {
        if (!SdkContext.getInstance().getUserInfo().getUid().equals(SdkContext
                .getInstance().getPref("last_heartbeat_uid", ""))) {
            InitDialogManager.getInstance().showAnnouncement();
            SdkContext.getInstance().putPref("last_heartbeat_uid",
                    SdkContext.getInstance().getUserInfo().getUid());
        }
    }

    private void dispatchResult(AntiEntity entity) {
        // Without a token yet, show the dialog first and keep the bubble for later.
        boolean is1AuthEnabled = entity.getDialog() != null || entity.getAntiAuthDialog() != null;
        // A dialog plus a bubble with no token yet, which is the first heartbeat for this uid,
        // shows only the dialog and holds the bubble for flushPending.
        if (is1AuthEnabled && entity.getBubble() != null && token.isEmpty()) {
            hasPendingAction = true;
            handled = true;
            pendingBubble = entity.getBubble();

            if (entity.getDialog() != null) {
                controller.onDialogShow(entity.getDialog());
            } else {
                controller.onDialogShowWithData(entity.getAntiAuthDialog(), entity.getOtherPopups());
            }
        } else {
            // Otherwise both dialog kinds and the bubble may be shown in turn, and handled is set
            // only for the dialogs.
            if (entity.getDialog() != null) {
                handled = true;
                controller.onDialogShow(entity.getDialog());
            }

            if (entity.getAntiAuthDialog() != null) {
                handled = true;
                controller.onDialogShowWithData(entity.getAntiAuthDialog(), entity.getOtherPopups());
            }

            if (entity.getBubble() != null) {
                controller.onBubbleShow(entity.getBubble());
            }
        }
    }

    /**
     * Sends a heartbeat with the given duration.
     */
    void sendHeartbeat(int duration) {
        SdkContext sCxt = SdkContext.getInstance();
        if (null == sCxt) {
            return;
        }
        GameInfo gameInfo = sCxt.getGameInfo();
        if (null == gameInfo) {
            return;
        }
        String gameKey = gameInfo.getGameKey();
        if (null == gameKey) {
            return;
        }

        // The game key must be numeric; if it is not, parseInt throws NumberFormatException to the
        // caller.
        int gid = Integer.parseInt(gameKey);

        // The token is empty until a response supplies one, and uid is -1 until hasUidChanged has
        // seen a logged-in user.
        request.addStringParam("token", token)
                .addLongParam("gid", gid)
                .addLongParam("uid", uid)
                .addLongParam("duration", duration)
                .addLongParam("version", 2)
                .addStringParam("sdk_version", sCxt.getSdkVersion())
                .addLongParam("rich_text_tip", 1);

        AntiLog.log("request params token=%s,gid=%s,uid=%s,duration=%s", token, gid, uid, duration);

        httpTask.send(request);
    }

    void setCountdownActive(boolean active) {
        countdownActive = active;
    }

    /**
     * Adopts the current uid and clears the token when it differs; for example, stored -1 with
     * user "123" returns true and stores 123. An empty uid (logged out) returns false and leaves
     * the state as it is, and a non-numeric uid makes parseLong throw.
     */
    boolean hasUidChanged() {
        String newUid = SdkContext.getInstance().getUserInfo().getUid();
        AntiLog.log("olduid=%s,newUID=%s", uid, newUid);
        if (TextUtils.isEmpty(newUid)) {
            return false;
        }
        long lNewUid = Long.parseLong(newUid);
        if (uid != lNewUid) {
            uid = lNewUid;
            token = "";
            return true;
        }
        return false;
    }

    /**
     * Clears handled and runs the announcement check; then, only if a dialog deferred work, it
     * resets the controller timer and shows the held bubble once.
     */
    void flushPending() {
        handled = false;
        syncHeartbeatUid();
        if (!hasPendingAction) {
            return;
        }
        hasPendingAction = false;
        controller.resetTimer();

        if (null != pendingBubble) {
            controller.onBubbleShow(pendingBubble);
        }
        pendingBubble = null;
    }

    /**
     * Unlike clearPending, this also forgets the token and uid, so the next hasUidChanged call
     * with a logged-in user reports a change.
     */
    void reset() {
        token = "";
        uid = -1;
        ignoreNextResponse = false;
        countdownActive = false;
        hasPendingAction = false;
        handled = false;
        pendingBubble = null;
    }

    void clearPending() {
        ignoreNextResponse = false;
        countdownActive = false;
        hasPendingAction = false;
        handled = false;
        pendingBubble = null;
    }

    String getUid() {
        return String.valueOf(uid);
    }

    @Override
    public void onResult(HeartbeatCode code, JSONObject json) {
        // ANTI_DISABLE and the three error codes skip parsing, but both paths still run the
        // announcement check.
        if (code == HeartbeatCode.ANTI_DISABLE) {
            controller.onDestroy();
            syncHeartbeatUid();
            return;
        }

        if (code == HeartbeatCode.ARG_ERR || code == HeartbeatCode.TOKEN_ERR
            || code == HeartbeatCode.SERVER_ERR) {
            onResult(code, "");
            syncHeartbeatUid();
            return;
        }
        if (ignoreNextResponse) {
            ignoreNextResponse = false;
            return;
        }

        AntiEntity en = new AntiEntity();
        en.parse(json);

        AntiLog.log("code=%s,%s", code, en);

        // During a countdown only a forced ANTI_NOGAME dialog or an ANTI_NOGAME auth config is
        // acted on: the controller is destroyed first and the work is marked handled and pending.
        // Interval, token and offset updates are all skipped here.
        if (countdownActive) {
            if (code == HeartbeatCode.ANTI_NOGAME
                    && en.getDialog() != null
                    && en.getDialog().isMust()) {
                controller.onDestroy();
                controller.onDialogShow(en.getDialog());

                hasPendingAction = true;
                handled = true;
            } else if (code == HeartbeatCode.ANTI_NOGAME
                    && en.getAntiAuthDialog() != null) {
                controller.onDestroy();
                controller.onDialogShowWithData(en.getAntiAuthDialog(), en.getOtherPopups());

                hasPendingAction = true;
                handled = true;
            }
            return;
        }

        // Zero or negative intervals keep the current value.
        if (en.getInterval() > 0 && en.getInterval() != heartbeatInterval) {
            AntiLog.log("interval update =%s", heartbeatInterval);
            heartbeatInterval = en.getInterval();
        }

        if (code == HeartbeatCode.ANTI_CD_TOAST) {
            dispatchResult(en);
        } else if (code == HeartbeatCode.ANTI_CD10 && !countdownActive) {
            AntiLog.log("start countdown1");
            if (null != en.getFinalDialog() && null != en.getCountDown()) {
                AntiLog.log("start countdown2");

                controller.onCountdownStart(en.getFinalDialog(), en.getCountDown(), en.getTimeRemaining());

                setCountdownActive(true);
            }
            dispatchResult(en);
        } else if (code == HeartbeatCode.ANTI_NOGAME) {
            dispatchResult(en);

            // Pauses the controller only after the dialog or bubble has been dispatched.
            controller.onPause();
        }

        if (!TextUtils.isEmpty(en.getToken())) {
            int offset = AntiPrefs.getInt(getUid());
            // First token for this uid with a cached offset above zero: the offset goes to
            // onDirtyTime and the next response is ignored; for example, offset 30 stored under
            // "123" is reported once and then zeroed below.
            if (TextUtils.isEmpty(token) && offset > 0) {
                token = en.getToken();
                // Report the cached offset time and ignore the next response.
                ignoreNextResponse = true;
                controller.onDirtyTime(offset);
            } else {
                token = en.getToken();
            }
               
        }
        // Heartbeat checked out, can reset the cached offset time.
        AntiPrefs.saveInt(getUid(), 0);

        // Same check as syncHeartbeatUid, but skipped when a dialog was shown, so the announcement
        // waits for flushPending.
        if (!handled && !SdkContext.getInstance().getUserInfo().getUid().equals(SdkContext
                .getInstance().getPref("last_heartbeat_uid", ""))) {
            InitDialogManager.getInstance().showAnnouncement();
            SdkContext.getInstance().putPref("last_heartbeat_uid",
                    SdkContext.getInstance().getUserInfo().getUid());
        }
    }

    @Override
    public void onResult(HeartbeatCode code, String rsp) {
        ignoreNextResponse = false;
        if (code == HeartbeatCode.TOKEN_ERR) {
            // With the token emptied, the next request is sent without one.
            token = "";
        }
    }
}
