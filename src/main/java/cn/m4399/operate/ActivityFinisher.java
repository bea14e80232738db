/*
 * Wraps an activity in a Runnable whose run method finishes that activity on whatever thread
 * executes it.
 */
package cn.m4399.operate;

import android.app.Activity;

final class ActivityFinisher implements Runnable {

    final Activity activity;

    ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.finish();
    }
}
