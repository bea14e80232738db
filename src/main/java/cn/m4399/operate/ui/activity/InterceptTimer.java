/*
 * Countdown that, once it ends and the activity is not finishing, reports the page URL it was
 * given as a "login.web.intercept_url" event. LoginWebHandler creates and starts one on each page
 * start, and its ticks do nothing.
 */
package cn.m4399.operate.ui.activity;

import android.os.CountDownTimer;

import cn.m4399.operate.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

class InterceptTimer extends CountDownTimer {
    final String url;
    final LoginWebHandler handler;

    InterceptTimer(LoginWebHandler handler, long millisInFuture, long countDownInterval, String url) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        if (!handler.activity.isFinishing()) {
            JSONObject result = new JSONObject();
            try {
                result.put("url", url);
                EventReporter.reportEvent("login.web.intercept_url", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cancels the activity's current timer, which is normally this one, since
            // LoginWebHandler stores each new instance in that field.
            handler.activity.interceptTimer.cancel();
        }
    }
}
