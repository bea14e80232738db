package cn.m4399.operate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Pair;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.List;

/**
 * 点选验证码: loads the picture and the characters to click from the captcha url the server gave
 * at login, then checks the points the user clicked, in order.
 */
public class ClickCaptchaPresenter {
    public interface ClickCaptchaCallback extends BlockCaptchaPresenter.CheckCallback {
        void onCaptchaLoaded(Bitmap captcha, String codes);

        void onRequestFailed(String message);
    }

    private final OperateHttpClient client = new OperateHttpClient();
    private final ClickCaptchaCallback callback;
    private String captchaId;

    public ClickCaptchaPresenter(ClickCaptchaCallback callback) {
        this.callback = callback;
    }

    public void loadCaptcha(String url) {
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                if (response.optInt("code") != 200 || result == null) {
                    callback.onRequestFailed(response.optString("message"));
                    return;
                }
                captchaId = result.optString("captcha_id");
                byte[] image = Base64.decode(result.optString("image"), Base64.DEFAULT);
                callback.onCaptchaLoaded(BitmapFactory.decodeByteArray(image, 0, image.length),
                        result.optString("codes"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onRequestFailed(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onRequestFailed(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }
        });
    }

    public void verify(List<Pair<Integer, Integer>> clicks) {
        StringBuilder points = new StringBuilder();
        for (Pair<Integer, Integer> click : clicks) {
            if (points.length() > 0) {
                points.append('|');
            }
            points.append(click.first).append(',').append(click.second);
        }
        RequestParams params = new RequestParams();
        params.put("captcha_id", captchaId);
        params.put("points", points.toString());
        BlockCaptchaPresenter.check(client, params, callback);
    }

    public void release() {
        client.cancelAllRequests(true);
    }
}
