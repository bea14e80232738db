/*
 * Drives phone binding against the server. getPicCode fetches an image captcha and remembers its
 * id. getSmsCode sends that id with the typed captcha and phone number to request an SMS code, and
 * bindPhone submits the SMS code. Each request goes through OperateHttpClient and answers on the
 * given callback with a success flag and a message. startBindPhone and checkPhoneBindState keep
 * their listeners in static fields shared by every instance, so a later call replaces the listener
 * that is notified on bind success, cancellation or a state check.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBinder {
    /**
     * Set by setCaptchaId or by a successful getPicCode and sent as captcha_id by getSmsCode;
     * getPicCode sends it only when non-empty.
     */
    private String captchaId;
    /**
     * Last Base64 image string received; it is decoded only inside getPicCode.
     */
    private String captchaImage;
    /**
     * No-op default, so notifyBindCancelled and bind success can call it before startBindPhone has
     * stored a real listener; being static, the stored listener is shared by all instances.
     */
    private static OperateCenter.OnPhoneBindResultListener bindResultListener = new OperateCenter.OnPhoneBindResultListener() {
        @Override
        public void onPhoneBindResult(int state, String msg) {
            // 默认空实现，监听者由外部传入
        }
    };
    /**
     * Maps bind-state codes to display messages for the check listener; filled in the constructor
     * and read only by checkPhoneBindState. A code not in the map yields a null message.
     */
    private Map<Integer, String> phoneStates = new HashMap<>();

    /**
     * The -2, -1 and 0 entries match the codes checkPhoneBindState itself reports for a bad reply,
     * a failed request and a failed login check; the others are values the server can return as
     * phone_bound.
     */
    public PhoneBinder() {
        // 手机已绑定
        phoneStates.put(1, ResourceUtils.getString("m4399_ope_bind_phone_state_set_bound"));
        // 没有设置绑定
        phoneStates.put(3, ResourceUtils.getString("m4399_ope_bind_phone_state_no_set_bind"));
        // 没有设置未绑定状态
        phoneStates.put(4, ResourceUtils.getString("m4399_ope_bind_phone_state_no_set_unbind"));
        // 手机未绑定
        phoneStates.put(2, ResourceUtils.getString("m4399_ope_bind_phone_state_set_unbind"));
        // 查询失败
        phoneStates.put(-2, ResourceUtils.getString("m4399_ope_bind_phone_check_state_failure"));
        // 网络原因导致的查询失败
        phoneStates.put(-1, ResourceUtils.getString("m4399_ope_bind_phone_check_state_failure_network"));
        // 未登录
        phoneStates.put(0, ResourceUtils.getString("m4399_ope_no_login"));
    }

    /**
     * Reports state -3 with the cancel message to the listener last passed to startBindPhone, or
     * to the no-op default if none was.
     */
    public static void notifyBindCancelled() {
        bindResultListener.onPhoneBindResult(-3, ResourceUtils.getString("m4399_ope_bind_phone_cancel_bind"));
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    /**
     * Sends device info, the login state if any and the current captcha_id if held; a code 200
     * reply replaces captchaId and captchaImage and hands the decoded bitmap to the callback.
     */
    public void getPicCode(final PicCodeCallback callback) {
        // 获取验证码
        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        UserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getState())) {
            params.put("state", userInfo.getState());
        }
        // Omitted on a first request with no id set; present on a repeat request after a
        // successful fetch or after setCaptchaId.
        if (!TextUtils.isEmpty(captchaId)) {
            params.put("captcha_id", captchaId);
        }
        Logger.debug("getPicCode params: " + params);
        client.post(ApiUrls.picCodeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response != null && response.optInt("code") == 200) {
                        // get throws JSONException when result is absent; that is caught below,
                        // and the callback is then not called.
                        JSONObject result = (JSONObject) response.get("result");
                        captchaId = result.optString("captcha_id");
                        captchaImage = result.optString("image");
                        byte[] buffer = Base64.decode(captchaImage, Base64.DEFAULT);
                        // 图片
                        Bitmap picCodeBmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        callback.onResult(true, picCodeBmap, "");
                    } else {
                        String configResultFailMsg = response.optString("message");
                        callback.onResult(false, null, configResultFailMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both failure overloads give the same generic message, whether the error body
                // parsed as JSON or arrived as a string.
                callback.onResult(false, null, ResourceUtils.getString("m4399_ope_get_pic_code_failure"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onResult(false, null, ResourceUtils.getString("m4399_ope_get_pic_code_failure"));
            }
        });
    }

    public void getSmsCode(String phoneNo, String picCode, final SmsCodeCallback callback) {
        // Checks run in order on the trimmed number (length 11, then leading "1", then non-empty
        // captcha); the first one to fail reports its message and no request is sent. Example: "
        // 12345678901 " trims to 11 characters starting with 1 and passes, while "1234567890"
        // fails on length.
        if (phoneNo.trim().length() != 11) {
            callback.onResult(false, ResourceUtils.getString("m4399_ope_bind_phone_wrong_length"));
            return;
        }
        if (!phoneNo.trim().startsWith("1")) {
            callback.onResult(false, ResourceUtils.getString("m4399_ope_bind_phone_wrong_format"));
            return;
        }
        if (TextUtils.isEmpty(picCode.trim())) {
            callback.onResult(false, ResourceUtils.getString("m4399_ope_bind_phone_no_null_code"));
            return;
        }
        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.put("phone", phoneNo.trim());
        params.put("captcha_code", picCode.trim());
        // Taken from the last getPicCode or setCaptchaId, so one of those should come first;
        // otherwise this field is null.
        params.put("captcha_id", captchaId);
        UserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getState())) {
            params.put("state", userInfo.getState());
        }
        Logger.debug("getPicCode params: " + params);
        client.post(ApiUrls.smsCodeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only code 200 counts as sent; any other code passes the server's message
                // through.
                if (response != null && response.optInt("code") == 200) {
                    callback.onResult(true, ResourceUtils.getString("m4399_ope_sms_msg_has_sent"));
                } else {
                    String configResultFailMsg = response.optString("message");
                    callback.onResult(false, configResultFailMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onResult(false, ResourceUtils.getString("m4399_ope_get_sms_code_failure"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onResult(false, ResourceUtils.getString("m4399_ope_get_sms_code_failure"));
            }
        });
    }

    /**
     * Validates the number exactly as getSmsCode does, then requires a non-empty SMS code; no
     * captcha_id is sent with this request.
     */
    public void bindPhone(String phoneNo, String smsCode, final SmsBindCallback callback) {
        if (phoneNo.trim().length() != 11) {
            callback.onResult(false, ResourceUtils.getString("m4399_ope_bind_phone_wrong_length"));
            return;
        }
        if (!phoneNo.trim().startsWith("1")) {
            callback.onResult(false, ResourceUtils.getString("m4399_ope_bind_phone_wrong_format"));
            return;
        }
        if (TextUtils.isEmpty(smsCode.trim())) {
            callback.onResult(false, ResourceUtils.getString("m4399_ope_bind_phone_sms_code_no_null"));
            return;
        }
        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.put("phone", phoneNo.trim());
        params.put("sms_code", smsCode.trim());
        UserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getState())) {
            params.put("state", userInfo.getState());
        }
        Logger.debug("bindPhone params: " + params);
        client.post(ApiUrls.bindPhoneUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && response.optInt("code") == 200) {
                    // Caches state 1 before notifying, so a later startBindPhone that passes its
                    // login checks reports "already bound" instead of opening the account center.
                    SdkContext.getInstance().getUserInfo().setPhoneBound(1);
                    callback.onResult(true, ResourceUtils.getString("m4399_ope_bind_phone_success"));
                    // Success reaches both the per-call callback and the shared static listener;
                    // every failure below reaches only the callback.
                    bindResultListener.onPhoneBindResult(1, ResourceUtils.getString("m4399_ope_bind_phone_success"));
                } else if (response.optInt("code") == 607 || response.optInt("code") == 608) {
                    callback.onResult(false, ResourceUtils.getString("m4399_ope_error_unlogin"));
                } else {
                    String configResultFailMsg = response.optString("message");
                    callback.onResult(false, configResultFailMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onResult(false, ResourceUtils.getString("m4399_ope_bind_phone_failure"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onResult(false, ResourceUtils.getString("m4399_ope_bind_phone_failure"));
            }
        });
    }

    /**
     * 调用绑定手机流程
     */
    public void startBindPhone(Context context, OperateCenter.OnPhoneBindResultListener bindListener) {

        // Stored before any check, so even the immediate not-logged-in or already-bound answer
        // goes to this listener.
        bindResultListener = bindListener;

        // 开启手机绑定界面
        UserInfo userInfo = SdkContext.getInstance().getUserInfo();
        // Needs a non-empty login state and AccountCenterController.isOffline() returning true;
        // otherwise state 0 is reported.
        if (!TextUtils.isEmpty(userInfo.getState())
                && AccountCenterController.isOffline()) {
            // Cached states 1, 3 and 4 are answered at once without a request; any other value,
            // such as 2 or -2, opens the account center instead.
            if (userInfo.getPhoneBound() == 1) {
                bindResultListener.onPhoneBindResult(1,
                        ResourceUtils.getString("m4399_ope_bind_phone_has_bound"));
            } else if (userInfo.getPhoneBound() == 3) {
                bindResultListener.onPhoneBindResult(3,
                        ResourceUtils.getString("m4399_ope_bind_phone_no_set_bound"));
            } else if (userInfo.getPhoneBound() == 4) {
                bindResultListener.onPhoneBindResult(4,
                        ResourceUtils.getString("m4399_ope_bind_phone_no_set_unbound"));
            } else {
                // Nothing is reported here; in this class the listener is next called only by
                // bindPhone success or notifyBindCancelled.
                AccountCenterLauncher.startAccountCenter(context);
            }
        } else {
            bindResultListener.onPhoneBindResult(0,
                    ResourceUtils.getString("m4399_ope_no_login"));
        }
    }

    /**
     * 是否绑定手机
     */
    private static OperateCenter.OnCheckPhoneBindStateListener checkStateListener = new OperateCenter.OnCheckPhoneBindStateListener() {
        // Empty default used until checkPhoneBindState stores a listener.
        @Override
        public void onCheckPhoneBindState(int state, String message) {
            // 默认空实现，监听者由外部传入
        }
    };

    /**
     * 是否绑定手机
     */
    public void checkPhoneBindState(OperateCenter.OnCheckPhoneBindStateListener listener) {
        // Assigned before the request, and the handlers read the static field when they run, so if
        // another instance calls this before a reply arrives, both replies go to the newer
        // listener.
        checkStateListener = listener;
        if (!TextUtils.isEmpty(SdkContext.getInstance().getUserInfo().getState())
                && AccountCenterController.isOffline()) {
            AsyncHttpClient client = new OperateHttpClient();
            final UserInfo userInfo = SdkContext.getInstance().getUserInfo();

            final RequestParams params = new RequestParams();
            params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
            params.put("state", userInfo.getState());
            // suid is sent only when the game info asks for it.
            if (SdkContext.getInstance().getGameInfo().shouldSendSuid()) {
                params.put("suid", SdkContext.getInstance().getUserInfo().getActiveUid());
            }
            params.put("top_bar", 1);
            Logger.debug("checkBindPhoneState: {" + ApiUrls.checkBindPhoneStateUrl + ", " + params + "}");
            client.post(ApiUrls.checkBindPhoneStateUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Logger.debug("checkBindPhoneState, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                    // A null body on success is reported to EventReporter with the request params
                    // and status code, then treated as a failed check (-2).
                    if (response == null) {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            jsonParams.put("params", params.toString());
                            RequestParams jsonHttpRefParams = new RequestParams();
                            jsonHttpRefParams.put("statusCode", statusCode);
                            jsonParams.put("response", jsonHttpRefParams.toString());
                            EventReporter.reportEvent("login.web.request_url", jsonParams);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        checkStateListener.onCheckPhoneBindState(-2,
                                phoneStates.get(-2));
                    } else {
                        // code is read as a string and parsed by ParseUtils.parseInt; only 200
                        // together with a result object counts as success.
                        int resultCode = ParseUtils.parseInt(response.optString("code"), 0);
                        // 得到返回客户端的json对象
                        JSONObject serverResultObj = response.optJSONObject("result");
                        if (200 == resultCode && serverResultObj != null) {
                            // 是否绑定手机

                            int phoneBoundCode = serverResultObj.optInt("phone_bound", -2);
                            // A missing phone_bound defaults to -2 and is cached, so the listener
                            // gets the -2 message and a later startBindPhone opens the account
                            // center.
                            SdkContext.getInstance().getUserInfo().setPhoneBound(phoneBoundCode);
                            checkStateListener.onCheckPhoneBindState(phoneBoundCode,
                                    phoneStates.get(phoneBoundCode));
                        } else {
                            checkStateListener.onCheckPhoneBindState(-2,
                                    phoneStates.get(-2));
                        }
                    }

                }

                // Both failure overloads report the request params, status code and any error
                // detail under the same event name, then pass -1 to the listener.
                @Override
                public void onFailure(final int statusCode, Header[] headers
                        , final Throwable throwable, final JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Logger.debug("checkBindPhoneState, onFailure: [ statusCode=" + statusCode + ", response=" + errorResponse + "]");
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("params", params.toString());

                        RequestParams jsonHttpRefParams = new RequestParams();
                        jsonHttpRefParams.put("statusCode", statusCode);
                        if (errorResponse != null) {
                            jsonHttpRefParams.put("errorResponse", errorResponse.toString());
                        }
                        if (throwable != null) {
                            jsonHttpRefParams.put("throwable", throwable.toString());
                        }
                        jsonParams.put("response", jsonHttpRefParams.toString());
                        EventReporter.reportEvent("login.web.request_url", jsonParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    checkStateListener.onCheckPhoneBindState(-1,
                            phoneStates.get(-1));

                }

                @Override
                public void onFailure(final int statusCode, Header[] headers
                        , String responseString, final Throwable throwable) {
                    // The string body is only written to the debug log, not included in the
                    // report.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("params", params.toString());

                        RequestParams jsonHttpRefParams = new RequestParams();
                        jsonHttpRefParams.put("statusCode", statusCode);

                        if (throwable != null) {
                            jsonHttpRefParams.put("throwable", throwable.toString());
                        }
                        jsonParams.put("response", jsonHttpRefParams.toString());
                        EventReporter.reportEvent("login.web.request_url", jsonParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.debug("checkBindPhoneState, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                    checkStateListener.onCheckPhoneBindState(-1,
                            phoneStates.get(-1));
                }
            });
        } else {
            // With no login state, or when isOffline() is false, no request is made and state 0 is
            // reported at once.
            checkStateListener.onCheckPhoneBindState(0,
                    phoneStates.get(0));
        }
    }

    /**
     * 获取图片验证码回调
     */
    public interface PicCodeCallback {
        /**
         * picCodeBitmap is null on every failure path, and message is empty on success.
         */
        void onResult(boolean isSuccess, Bitmap picCodeBitmap, String message);
    }

    /**
     * 获取短信验证码回调
     */
    public interface SmsCodeCallback {
        /**
         * On success message is the localized "sent" text; on failure it is a validation message,
         * the server's message or a generic failure text.
         */
        void onResult(boolean isSuccess, String message);
    }

    /**
     * 绑定手机回调
     */
    public interface SmsBindCallback {
        /**
         * Receives validation errors raised before any request as well as the server outcome.
         */
        void onResult(boolean isSuccess, String message);
    }
}
