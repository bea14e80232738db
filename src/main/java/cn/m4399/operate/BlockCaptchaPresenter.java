package cn.m4399.operate;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.operate.ui.widget.captcha.BitmapUtils;
import cn.m4399.operate.ui.widget.captcha.BlockCaptchaImage;

/**
 * 滑块拼图验证码: loads the background and the block from the captcha url the server gave at
 * login, then checks the offset the user slid the block to.
 */
public class BlockCaptchaPresenter {
    /**
     * What a captcha check answers: passed, or the reason it failed.
     */
    public interface CheckCallback {
        void onCaptchaPassed();

        void onCaptchaCheckResult(String message);
    }

    /**
     * What loading a captcha answers when it fails; both captcha kinds share it.
     */
    public interface LoadCallback extends CheckCallback {
        void onRequestFailed(String message);
    }

    public interface BlockCaptchaCallback extends LoadCallback {
        void onCaptchaLoaded(BlockCaptchaImage captcha);
    }

    private final OperateHttpClient client = new OperateHttpClient();
    private final BlockCaptchaCallback callback;
    private String captchaId;

    public BlockCaptchaPresenter(BlockCaptchaCallback callback) {
        this.callback = callback;
    }

    public void loadCaptcha(String url) {
        client.get(url, new CaptchaLoader(callback) {
            @Override
            void onCaptcha(JSONObject result) {
                captchaId = result.optString("captcha_id");
                callback.onCaptchaLoaded(BitmapUtils.decodeCaptcha(result.optString("background"),
                        result.optString("block")));
            }
        });
    }

    public void verify(int offset) {
        RequestParams params = new RequestParams();
        params.put("captcha_id", captchaId);
        params.put("offset", offset);
        check(client, params, callback);
    }

    public void release() {
        client.cancelAllRequests(true);
    }

    /**
     * Reads a captcha from the url the server gave; both captcha kinds share it. A reply without
     * code 200 and a result, or no reply, goes to the callback as a failure.
     */
    abstract static class CaptchaLoader extends JsonHttpResponseHandler {
        private final LoadCallback callback;

        CaptchaLoader(LoadCallback callback) {
            this.callback = callback;
        }

        abstract void onCaptcha(JSONObject result);

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            JSONObject result = response.optJSONObject("result");
            if (response.optInt("code") != 200 || result == null) {
                callback.onRequestFailed(response.optString("message"));
                return;
            }
            onCaptcha(result);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            callback.onRequestFailed(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            callback.onRequestFailed(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
        }
    }

    /**
     * Posts an answer to the captcha check; both captcha kinds share it.
     */
    static void check(OperateHttpClient client, RequestParams params, final CheckCallback callback) {
        params.put("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        Logger.debug("captcha check: " + params);
        client.post(ApiUrls.CAPTCHA_CHECK, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("code") == 200) {
                    callback.onCaptchaPassed();
                } else {
                    callback.onCaptchaCheckResult(response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onCaptchaCheckResult(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onCaptchaCheckResult(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }
        });
    }
}
