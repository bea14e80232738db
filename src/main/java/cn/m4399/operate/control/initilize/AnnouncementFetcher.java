/*
 * Asks the server for the current announcement with the user's state and the game key. A 200 code
 * with a result object is parsed into an AnnouncementInfo for onNoticeLoaded. Code 10605 and HTTP
 * failures go to onNoticeFailed, and every other response produces no callback.
 */
package cn.m4399.operate.control.initilize;

import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class AnnouncementFetcher {
    private static String noticeUrl = ApiUrls.BASE_URL
            + "openapiv2" + "/complaint-notice.html";

    public interface AnnouncementCallback {
        void onNoticeLoaded(AnnouncementInfo info);

        void onNoticeFailed(int code);
    }

    /**
     * Returns at once; the callback runs later from the response handler.
     */
    public static void fetchAnnouncement(final AnnouncementCallback callback) {
        AsyncHttpClient httpClient = new OperateHttpClient();

        RequestParams params = new RequestParams();
        String state = SdkContext.getInstance().getUserInfo().getState();
        String gamekey = SdkContext.getInstance().getGameInfo().getGameKey();

        params.add("state", state);
        params.add("gamekey", gamekey);

        httpClient.get(noticeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // optInt gives 0 when "code" is missing, so such a body reaches neither callback
                // branch.
                int code = response.optInt("code");
                JSONObject result = response.optJSONObject("result");

                if (code == 200 && result != null) {
                    AnnouncementInfo aInfo = new AnnouncementInfo();

                    aInfo.parseFrom(result);
                    callback.onNoticeLoaded(aInfo);

                } else if (code == 10605) {
                    callback.onNoticeFailed(code);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // HTTP failures pass the HTTP status, for example 500, not a body code. The two
                // overloads cover JSON and non-JSON error bodies.
                callback.onNoticeFailed(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                callback.onNoticeFailed(statusCode);
            }
        });
    }


}
