package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts what the player does in the ball and the user center: each click and each page opened
 * is sent as an event report with its number.
 */
public class ActionTracker {

    public static void track(int action) {
        report("operate.usercenter.click", action);
    }

    public static void onEvent(int action) {
        track(action);
    }

    public static void trackPage(int pageType) {
        report("operate.usercenter.page", pageType);
    }

    private static void report(String event, int id) {
        try {
            EventReporter.reportEvent(event, new JSONObject().put("id", id));
        } catch (JSONException e) {
            Logger.warn(e.getMessage());
        }
    }
}
