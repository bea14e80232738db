package cn.m4399.operate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Pair;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.List;

/**
 * 点选验证码: loads the picture and the characters to click from the captcha url the server gave
 * at login, then checks the points the user clicked, in order.
 */
public class ClickCaptchaPresenter {
    public interface ClickCaptchaCallback extends BlockCaptchaPresenter.LoadCallback {
        void onCaptchaLoaded(Bitmap captcha, String codes);
    }

    private final OperateHttpClient client = new OperateHttpClient();
    private final ClickCaptchaCallback callback;
    private String captchaId;

    public ClickCaptchaPresenter(ClickCaptchaCallback callback) {
        this.callback = callback;
    }

    public void loadCaptcha(String url) {
        client.get(url, new BlockCaptchaPresenter.CaptchaLoader(callback) {
            @Override
            void onCaptcha(JSONObject result) {
                captchaId = result.optString("captcha_id");
                byte[] image = Base64.decode(result.optString("image"), Base64.DEFAULT);
                callback.onCaptchaLoaded(BitmapFactory.decodeByteArray(image, 0, image.length),
                        result.optString("codes"));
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
