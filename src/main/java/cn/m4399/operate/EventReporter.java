/*
 * Posts one named event with JSON detail to ApiUrls.EVENT_REPORT. reportEvent returns at once, and
 * the request is built and sent from a runnable on the main thread. The response callbacks only
 * call their super versions, so the outcome is never seen by the caller.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class EventReporter {
    public static void reportEvent(final String action, final JSONObject detail) {
        // A new main-looper Handler per call lets reportEvent be invoked from any thread, because
        // the request is always built on the main thread.
        Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient client = new OperateHttpClient();
                RequestParams params = new RequestParams(); // 请求参数
                // The device JSON is built when the runnable runs, so it carries the uid current
                // at that moment.
                params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
                // The timestamp is also taken when the runnable runs, not when reportEvent was
                // called.
                params.put("timestamp", System.currentTimeMillis());
                params.put("action", action);
                // detail must not be null. toString runs on the main thread, and a
                // NullPointerException there never reaches the caller.
                params.put("detail", detail.toString());
                // Success and failure are both passed only to the base handler, so a failed report
                // is neither retried nor surfaced.
                client.post(ApiUrls.EVENT_REPORT, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
            }
        });

    }
}
