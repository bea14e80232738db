/*
 * Sends an asynchronous GET to the close-notice endpoint with the user's state, the game key and
 * the notice id, and calls back when the server accepts it.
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

public class AnnouncementCloser {
    private static String closeNoticeUrl = ApiUrls.BASE_URL
            + "openapiv2" + "/complaint-closeNotice.html";


    public interface CloseCallback {

        void onClosed();
    }

    /**
     * The callback fires only when the JSON body's code is 200. Any other code and all HTTP
     * failures end silently, and callback must be non-null by the time a 200 arrives.
     */
    public static void closeAnnouncement(final CloseCallback callback,
                                         int noticeId) {
        AsyncHttpClient client = new OperateHttpClient();

        RequestParams params = new RequestParams();

        // State and game key are read from SdkContext at call time, so user and game info must
        // already be set.
        String state = SdkContext.getInstance().getUserInfo().getState();
        String gameKey = SdkContext.getInstance().getGameInfo().getGameKey();

        params.add("state", state);
        params.add("gamekey", gameKey);
        params.add("nid", String.valueOf(noticeId));

        client.get(closeNoticeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                int code = response.optInt("code");

                if (code == 200) {
                    callback.onClosed();
                }
            }
        });
    }
}
