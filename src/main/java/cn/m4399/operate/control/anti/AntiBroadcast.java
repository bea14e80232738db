/*
 * Tracks screen state and reports foreground or background to an AntiListener. register adds a
 * receiver on the application context for screen-off and user-present broadcasts, which set
 * screenOff. scheduleHeartbeat posts heartbeatTask 5000 ms later; the task combines screenOff with
 * ValidationUtils.isAppInBackground and passes the result to onBackgroundChanged.
 */
package cn.m4399.operate.control.anti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TaskHandler;
import cn.m4399.operate.ValidationUtils;

class AntiBroadcast {

    private final AntiListener listener;
    /**
     * True after ACTION_SCREEN_OFF until ACTION_USER_PRESENT, so a screen that is on but still
     * locked counts as background.
     */
    private boolean screenOff = false;

    private TaskHandler handler = new TaskHandler();
    /**
     * Prevents a second receiver; set only once a context exists, so a call made before the
     * context is ready can succeed later.
     */
    private boolean registered = false;

    AntiBroadcast(final AntiListener listener) {
        this.listener = listener;
    }

    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            Context ctx = SdkContext.getInstance().getContext();

            boolean bg;
            // With no SDK context only the screen state is used.
            if (ctx == null)
                bg = screenOff;
            else
                bg = screenOff || ValidationUtils.isAppInBackground();

            AntiLog.log("send heart background = %s", bg);
            listener.onBackgroundChanged(bg);
        }
    };

    // 5 秒后检查前后台状态并通知监听者
    void scheduleHeartbeat() {
        // Posts the task once; heartbeatTask does not post itself again.
        handler.postDelayed(heartbeatTask, 5000);
    }

    void register() {
        if (registered) return;
        Context ctx = SdkContext.getInstance().getContext();
        if (ctx == null) return;
        registered = true;

        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatusIF.addAction(Intent.ACTION_USER_PRESENT);
        AntiBroadcastReceiver receiver = new AntiBroadcastReceiver();
        // Registered on the application context, so it does not depend on any activity's
        // lifecycle.
        ctx.getApplicationContext().registerReceiver(receiver, screenStatusIF);
    }

    public class AntiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOff = true;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenOff = false;
            }
        }
    }
}
