/*
 * Runs a bridge "toast" command. It reads content and duration from the command's params, shows an
 * Android toast on the dispatcher's context, and schedules a ToastDoneTask on a one-shot Timer. A
 * null command, or one with another action, shows nothing.
 */
package cn.m4399.operate;

import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ToastTask implements Runnable {
    final CallbackDispatcher host;
    final BridgeCommand command;
    ToastTask(CallbackDispatcher host, BridgeCommand command) {
        super();
        this.host = host;
        this.command = command;
    }

    @Override
    public final void run() {
        if (null != command && "toast".equals(command.action)) {
            // params must be non-null for a toast command, because it is read without a check.
            JSONObject params = command.params;
            String content = params.optString("content");
            int duration = params.optInt("duration");
            // 时长低于 2500 毫秒时使用短提示
            int length = Toast.LENGTH_LONG;
            // A duration of 2000 gives LENGTH_SHORT, and 2500 or more gives LENGTH_LONG. A missing
            // duration reads as 0 through optInt, so it is short.
            if (duration < 2500) {
                length = Toast.LENGTH_SHORT;
            }
            Toast.makeText(host.context, content, length).show();
            final Timer timer = new Timer();
            final TimerTask done = new ToastDoneTask(host, command);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The finally block cancels the Timer even if ToastDoneTask throws, which ends
                    // the Timer's background thread.
                    try {
                        done.run();
                    } finally {
                        timer.cancel();
                    }
                }
            }, length);
        }
        BridgeCommand.Result toastResult = null;
        if (toastResult == null) {
            return;
        }
        int code = toastResult.code;
        if (code != code) {
            try {
                host.sendCallback(command.id, code);
                return;
            } catch (JSONException ignored) {
                return;
            }
        }
    }
}
