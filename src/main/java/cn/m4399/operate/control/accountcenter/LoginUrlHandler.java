/*
 * Completes logins made in a web page. Page JavaScript or an intercepted URL delivers a JSON
 * response, which is parsed into the shared UserInfo and reported through
 * LoginFlow.handleLoginResult. An SSO path instead exchanges a refresh token for user data with a
 * POST. Some server codes open a SyncGameUserDialog, built from the result's user and config
 * objects, instead of reporting a login. The constructor's activity hosts the progress dialog and
 * receives the login result, and it is finished once an SSO response or a handled intercepted
 * response arrives.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.text.Html;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.control.syncuser.SyncConfigParser;
import cn.m4399.operate.control.syncuser.SyncGameUserDialog;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.AppContextHolder;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUrlHandler {
    private Activity activity;
    private MessageListener listener = null;
    /**
     * Stored by setUrl and copied into user info only for a code "101" response, so setUrl must
     * run before such a response is parsed.
     */
    private String url;
    private String wapUrl;
    /**
     * Set before the GET request and cleared only on failure or an unrecognised code. After a
     * login or a sync dialog, later interceptUrl calls on this handler do nothing.
     */
    private boolean intercepting;

    public LoginUrlHandler(Activity activity) {
        this.activity = activity;
    }

    private void notifyLoginResult(boolean success, int code, UserInfo userInfo) {
        // Without an activity, no login result is reported at all.
        if (activity != null) {
            LoginFlow.handleLoginResult(success, code, userInfo, activity);
        }
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url, String wapUrl) {
        this.url = url;
        this.wapUrl = wapUrl;
    }

    /**
     * 解析登录返回的结果
     */
    @JavascriptInterface
    public void parseLoginResponse(String responseString) {
        // Called by page JavaScript and by interceptUrl. A null string, invalid JSON, or a
        // JSONException while reading ends the call without reporting any result.
        Logger.debug("parseLoginResponse: " + responseString);

        if (null == responseString)
            return;

        try {
            String loginType;
            JSONObject loginResponse = new JSONObject(responseString);

            // code and loginType hold the same string.
            String code = loginType = loginResponse.optString("code");
            JSONObject resultObject = loginResponse.optJSONObject("result");


            // Only codes "100" and "101" with a result object count as success. Everything else
            // goes to the error branch.
            if ((code.equals("100") || loginType.equals("101")) && null != resultObject) {
                UserInfo userInfo = null;
                // A new UserInfo is created only when SdkContext has none. Otherwise the existing
                // object is updated in place, and it is stored back either way.
                if (SdkContext.getInstance().getUserInfo() == null) {
                    userInfo = new UserInfo();
                } else {
                    userInfo = SdkContext.getInstance().getUserInfo();
                }

                SdkContext.getInstance().setUserInfo(userInfo);

                // For "101", the user fields come from result.user. The validation type
                // (defaulting to -1), the URL and this handler's url and wapUrl are also recorded.
                if (loginType.equals("101")) {
                    JSONObject user = resultObject.getJSONObject("user");
                    if (null != user) {
                        userInfo.saveFromJson(resultObject.getJSONObject("user"));
                        userInfo.setLoginValidateType(resultObject.optInt("type", -1));
                        // Html.fromHtml decodes HTML entities in the URL, for example "&amp;"
                        // becomes "&".
                        String idCard = Html.fromHtml(
                                resultObject.optString("url", "")).toString();
                        userInfo.setLoginValidateUrl(idCard);
                        userInfo.setLoginValidateParam(url);
                        userInfo.setLoginValidateExtra(wapUrl);
                    }
                } else {
                    // For "100", the result object itself carries the user fields.
                    userInfo.saveFromJson(resultObject);
                }

                notifyLoginResult(true, 16, userInfo);
            } else {
                // error_description
                if (loginResponse.has("error")
                        && loginResponse.has("error_description")) {
                    try {
                        String errStr = loginResponse
                                .getString("error_description");
                        listener.onMessage(errStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                notifyLoginResult(false, 17, null);
            }
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * 通过ssologin接口登录
     */
    public void onSSOLoginSuccess(final String refreshToken, String deviceId, final String isSdkActivity, boolean fromWap) {

        // No request is made without an activity, because the progress dialog and result reporting
        // both need it.
        if (activity == null) return;
        final FtnnProgressDialog progress = new FtnnProgressDialog(activity, ResourceUtils.getString("m4399_ope_loading_page"));

        final AsyncHttpClient httpClient = new OperateHttpClient();
        final RequestParams requestParams = new RequestParams();
        requestParams.add("refresh_token", refreshToken);
        // source=third is added only for logins that come from the WAP page.
        if (fromWap) {
            requestParams.add("source", "third");
        }

        // The device parameter is built from the deviceId argument rather than the stored device
        // info.
        requestParams.add("device", SdkContext.getInstance().buildDeviceParam(deviceId));
        if (SdkContext.getInstance().getGameInfo().isSuidEnabled()) {
            requestParams.put("suid", SdkContext.getInstance().getUserInfo().getSuid());
        }
        Logger.debug("SSO Login: " + ApiUrls.SSO_LOGIN);

        httpClient.post(ApiUrls.SSO_LOGIN, requestParams,
                new JsonHttpResponseHandler() {

                    // The progress dialog is shown when the request starts and dismissed in
                    // onFinish.
                    @Override
                    public void onStart() {
                        progress.show();
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        if (progress != null)
                            progress.dismiss();

                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {

                        Logger.info("SSO LOGIN SUCCESS RESULT: " + responseObject);
                        int code = responseObject.optInt("code");

                        JSONObject result = responseObject.optJSONObject("result");

                        // saveFromJsonTagged both stores the result and returns the UserInfo that
                        // is then reported.
                        if (code == 200 && null != result) {
                            final UserInfo userInfo = SdkContext.getInstance().getUserInfo().saveFromJsonTagged(result, isSdkActivity);

                            notifyLoginResult(true, 16, userInfo);
                        } else if (code == 10219 && null != result && null != result.optJSONObject("user")
                                && null != result.optJSONObject("config")) {
                            final JSONObject userObject = result.optJSONObject("user");
                            // result.config
                            SyncConfigParser syncParser = new SyncConfigParser();
                            final SyncGameUserDialog dialog = new SyncGameUserDialog(SdkContext.getInstance().getCurrentActivity(), userObject,
                                    syncParser.parse(result.optJSONObject("config")), null, null);
                            dialog.show();
                        } else {

                            notifyLoginResult(false, 17, null);
                        }

                        // The handler's activity is finished after every JSON response, whatever
                        // the branch.
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        Logger.info("SSO LOGIN FAILURE RESULT: " + errorResponse);

                        // Both failure overloads report failure and finish the activity the same
                        // way.
                        notifyLoginResult(false, 17, null);

                        if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {

                        Logger.info("SSO LOGIN FAILURE RESULT: " + responseString);

                        notifyLoginResult(false, 17, null);

                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
    }


    public void interceptUrl(String url) {
        // A second call made while a request is in flight, or after a handled response, returns at
        // once.
        if (intercepting) {
            return;
        }

        intercepting = true;

        new OperateHttpClient().get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug(" response: " + response);
                JSONObject result = response.optJSONObject("result");

                // The whole response is re-serialised and passed through parseLoginResponse.
                // LOGIN_TYPE_WAP is then set to true.
                if (response.optString("code").equals("100") || response.optString("code").equals("101")) {
                    parseLoginResponse(response.toString());
                    SdkContext.getInstance().putBoolean("LOGIN_TYPE_WAP", true);
                    if (activity != null) {
                        activity.finish();
                    }
                } else if (response.optString("code").equals("102") && result != null && result.optJSONObject("user") != null
                        && result.optJSONObject("config") != null) {

                    JSONObject uesrJsonObject = result.optJSONObject("user");

                    SyncConfigParser syncParser = new SyncConfigParser();
                    SyncGameUserDialog registerDialog = new SyncGameUserDialog(SdkContext.getInstance().getCurrentActivity(), uesrJsonObject,
                            syncParser.parse(result.optJSONObject("config")), null, null);
                    registerDialog.show();
                    SdkContext.getInstance().putBoolean("LOGIN_TYPE_WAP", true);

                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    Logger.warn(" response: code is not 100 or 101");
                    // Clearing the flag allows another URL to be intercepted.
                    intercepting = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Failures also clear the flag and show a network-error toast using the
                // application context.
                intercepting = false;
                ToastUtils.show(AppContextHolder.getContext(), ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                intercepting = false;
                ToastUtils.show(AppContextHolder.getContext(), ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }
        });
    }

}
