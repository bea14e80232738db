/*
 * Sends an SMS code and a phone number, with the value of SdkContext's buildJsonWithCurrentUid as
 * the device field, to the phone verification API. It reports the outcome to the activity through
 * SmsCaptchaCallback. showLoading runs before the request, and each response branch calls
 * hideLoading after onSuccess or onError, so a new branch must do the same. cancel aborts every
 * request still running on this presenter's client.
 */
package cn.m4399.operate;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * For 'Sms Captcha' activity presenter.
 *
 */
public class SmsCaptchaPresenter implements Presenter {

    /**
     * For activity to response if presenter confirms validate user.
     */
    public interface SmsCaptchaCallback {
        void onSuccess();

        void onError(String error);

        void showLoading();

        void hideLoading();
    }

    private OperateHttpClient client = new OperateHttpClient();
    private SmsCaptchaCallback callback;

    public SmsCaptchaPresenter(SmsCaptchaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void cancel() {
        client.cancelAllRequests(true);
    }

    // 校验保护短信结果
    public void verifyPhone(String code, String phone) {
        callback.showLoading();
        RequestParams params = new RequestParams();
        params.put("sms_code", code);
        params.put("phone", phone);
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());

        Logger.debug(" params: " + params);
        client.post(ApiUrls.VERIFY_PHONE, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug(" response: " + response);
                // Only a JSON body with code 200 counts as success. An HTTP success whose body
                // carries any other code is reported as a verification error, not a network error.
                if (response.optInt("code") == 200) {
                    callback.onSuccess();
                } else {
                    callback.onError(ResourceUtils.getString("m4399_ope_verify_phone_and_sms_error_text"));
                }
                callback.hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug(" errorResponse: " + errorResponse);
                callback.onError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
                callback.hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug(" responseString: " + responseString);
                callback.onError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
                callback.hideLoading();
            }
        });
    }
}
