package cn.m4399.operate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 短信验证码发送: fetches a picture code, then sends the SMS code to the phone once the picture
 * code the user typed is accepted.
 */
public class SmsCaptchaDialogPresenter {
    public interface PresenterCallback {
        void onVerifySucceeded();

        void onVerifyFailed(String desc);

        void onPictureLoaded(Bitmap bmp);

        void onPictureFailed(String desc);

        void onError(String desc);
    }

    private final OperateHttpClient client = new OperateHttpClient();
    private final PresenterCallback callback;
    private String captchaId;

    public SmsCaptchaDialogPresenter(PresenterCallback callback) {
        this.callback = callback;
    }

    private RequestParams baseParams() {
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        String state = SdkContext.getInstance().getUserInfo().getState();
        if (!TextUtils.isEmpty(state)) {
            params.put("state", state);
        }
        return params;
    }

    public void requestCaptcha() {
        RequestParams params = baseParams();
        if (!TextUtils.isEmpty(captchaId)) {
            params.put("captcha_id", captchaId);
        }
        client.post(ApiUrls.picCodeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                if (response.optInt("code") != 200 || result == null) {
                    callback.onPictureFailed(response.optString("message"));
                    return;
                }
                captchaId = result.optString("captcha_id");
                byte[] image = Base64.decode(result.optString("image"), Base64.DEFAULT);
                callback.onPictureLoaded(BitmapFactory.decodeByteArray(image, 0, image.length));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onPictureFailed(ResourceUtils.getString("m4399_ope_get_pic_code_failure"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onPictureFailed(ResourceUtils.getString("m4399_ope_get_pic_code_failure"));
            }
        });
    }

    public void verify(String picCode, String phone) {
        RequestParams params = baseParams();
        params.put("phone", phone == null ? "" : phone.trim());
        params.put("captcha_code", picCode.trim());
        params.put("captcha_id", captchaId);
        client.post(ApiUrls.smsCodeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("code") == 200) {
                    callback.onVerifySucceeded();
                } else {
                    callback.onVerifyFailed(response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onError(ResourceUtils.getString("m4399_ope_get_sms_code_failure"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(ResourceUtils.getString("m4399_ope_get_sms_code_failure"));
            }
        });
    }

    public void destroy() {
        client.cancelAllRequests(true);
    }
}
