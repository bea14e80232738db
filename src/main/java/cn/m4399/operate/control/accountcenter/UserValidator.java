/*
 * Decides whether the stored session is still valid and reports the verdict to one
 * ValidateListener. validate and validateSilently set the instance fields and may post to the
 * validate endpoint; the response handlers, handleResponse, onUserValidated, onValidateFailed and
 * fallbackOrFail read those fields when the reply arrives. A valid user enables offline use and,
 * unless silent, sees the greeting and follow-up pages; a rejected one has the session cleared and
 * receives login URLs; a failed request can fall back to cached data when allowed. A second call
 * before the reply changes how the first reply is handled.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.AccountStore;
import cn.m4399.operate.EventReporter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Validate user.
 */
public class UserValidator {

    /**
     * Set by validate: true only when no session is stored, so the loading dialog appears for a
     * fresh login.
     */
    private boolean showProgress;
    private boolean fallbackAllowed;
    /**
     * Set by validateSilently and not reset by validate, so it stays on for this instance; it
     * suppresses the greeting and follow-up pages.
     */
    private boolean silentMode;

    private Activity activity;
    private FtnnProgressDialog progressDialog;
    /**
     * No-op default, so a null listener argument still leaves a callable target.
     */
    private ValidateListener callback = new ValidateListener() {
        @Override
        public void validated(User userInfo) { }

        @Override
        public void invalidated(int action, String loginUrl, String backupUrl) { }
    };

    /**
     * Posts device info, session state, stored account names and, when the game enables suid, the
     * active uid, with a 30-second timeout. A null body goes to fallbackOrFail(-2), and a
     * transport failure goes there with its HTTP status; each of these is also reported as
     * login.web.request_url with the request params.
     */
    private void validateOnServer() {
        AsyncHttpClient client = new OperateHttpClient();
        UserInfo user = SdkContext.getInstance().getUserInfo();

        final RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithSmId());
        params.put("state", user.getState());
        params.put("usernames", AccountStore.getInstance().getAccountsRaw());

        if (SdkContext.getInstance().getGameInfo().isSuidEnabled()) {
            params.put("suid", SdkContext.getInstance().getUserInfo().getActiveUid());
        }

        params.put("top_bar", 1);

        Logger.debug("validateOnServer: {" + fallbackAllowed + ", " + ApiUrls.VALIDATE + ", " + params + "}");
        client.setTimeout(30000);
        client.post(ApiUrls.VALIDATE, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The dialog appears only when progress is wanted, none is already showing and the
                // activity is alive.
                if (showProgress && (progressDialog == null || !progressDialog.isShowing()) && ActivityUtils.isAlive(activity)) {
                    // Show progress loading.
                    progressDialog = FtnnProgressDialog.showProgress(activity,
                            ResourceUtils.getString("m4399_ope_fetching_login_url"));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (ActivityUtils.isAlive(activity) && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("validateOnServer, onSuccess: [ statusCode=" + statusCode + ", response="
                        + response + "]");
                if (response == null) {
                    JSONObject paramsJson = new JSONObject();
                    try {
                        // Request params
                        paramsJson.put("params", params.toString());

                        RequestParams responseParams = new RequestParams();

                        responseParams.put("statusCode", statusCode);

                        paramsJson.put("response", responseParams.toString());

                        EventReporter.reportEvent("login.web.request_url", paramsJson);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    fallbackOrFail(-2);
                    return;
                }
                handleResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                JSONObject paramsJson = new JSONObject();
                try {
                    // Request params
                    paramsJson.put("params", params.toString());

                    RequestParams responseParams = new RequestParams();

                    responseParams.put("statusCode", statusCode);

                    if (errorResponse != null) {
                        responseParams.put("errorResponse", errorResponse.toString());
                    }

                    if (throwable != null) {
                        responseParams.put("throwable", throwable.toString());
                    }

                    paramsJson.put("response", responseParams.toString());

                    EventReporter.reportEvent("login.web.request_url", paramsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.debug("validateOnServer, onFailure: [ statusCode=" + statusCode
                        + ", response=" + errorResponse + "]");
                fallbackOrFail(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                JSONObject paramsJson = new JSONObject();
                try {
                    // Request params
                    paramsJson.put("params", params.toString());

                    RequestParams responseParams = new RequestParams();

                    responseParams.put("statusCode", statusCode);

                    if (throwable != null) {
                        responseParams.put("throwable", throwable.toString());
                    }

                    paramsJson.put("response", responseParams.toString());

                    EventReporter.reportEvent("login.web.request_url", paramsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.debug("validateOnServer, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");
                fallbackOrFail(statusCode);
            }
        });
    }

    /**
     * code is parsed from a string and defaults to 0. Code 200 with a result merges it into the
     * current user; 607 or 608 reports the login URLs and then stores the phone URLs as account
     * name and token, after the listener has run. Anything else, such as 200 without result, goes
     * to fallbackOrFail with that code.
     */
    private void handleResponse(JSONObject response) {
        int code = ParseUtils.toInt(response.optString("code"), 0);
        JSONObject result = response.optJSONObject("result");

        if (code == 200 && result != null) {
            // Parse the user info of validated successfully.
            onUserValidated(SdkContext.getInstance().getUserInfo().mergeFromJson(result));
        } else if (code == 607 || code == 608) {
            // Response contains login url for validating error this time.
            onValidateFailed(code, result.optString("login_url"), result.optString("login_url_backup"));
            SdkContext.getInstance().setAccountName(result.optString("login_url_phone"));
            SdkContext.getInstance().setAccountToken(result.optString("login_url_backup_phone"));
        } else {
            Logger.debug("Unexpected validate reply: " + response);
            fallbackOrFail(code);
        }
    }

    /**
     * The listener is called before any greeting or page; in silent mode, enabling offline use and
     * that call are the only effects.
     */
    private void onUserValidated(UserInfo userInfo) {
        // User authorized. The other modules are able to use user info offline.
        AccountCenterController.setOffline(true);
        // Report validated with data cached offline.
        callback.validated(userInfo.clone());


        // Show greeting and the follow-up pages.
        if (silentMode) {
            // 静默登录就不弹 Toast
            return;
        }

        LoginFlow.showGreeting(userInfo.getHello());

        if (!userInfo.isActivated()) {
            AccountCenterLauncher.startSecurityCenter(activity);
        } else if (userInfo.getVipState() == 2) {
            SdkContext.getInstance().setReady(true);
            SdkContext.getInstance().getFloatBall().show();
        }
    }

    /**
     * Offline use is disabled and the session cleared before the listener hears the failure.
     */
    private void onValidateFailed(int code, String loginUrl, String backupUrl) {
        Logger.info("Validate user info failed...");

        // User unauthorized. Not to use user info offline.
        AccountCenterController.setOffline(false);
        // Logout here means clearing up resources.
        AccountCenterController.logout();
        // Report invalidate with login url.
        callback.invalidated(code, loginUrl, backupUrl);
    }

    /**
     * With fallback, a cached user with non-empty state and code counts as validated; otherwise
     * the listener gets statusCode with null URLs and offline use is untouched. Without fallback,
     * offline use is turned off first. Example: status 500 with no cached code gives
     * invalidated(500, null, null).
     */
    private void fallbackOrFail(int statusCode) {
        if (fallbackAllowed) {
            // Report validated with data cached offline.
            UserInfo userCached = SdkContext.getInstance().getUserInfo();
            if (!ParseUtils.isEmpty(userCached.getState())
                    && !ParseUtils.isEmpty(userCached.getCode())) {
                onUserValidated(userCached);
            } else {
                callback.invalidated(statusCode, null, null);
            }
        } else {
            // Logout here just means not using user details offline.
            AccountCenterController.setOffline(false);
            // Report validate failure while login url is null.
            callback.invalidated(statusCode, null, null);
        }
    }

    /**
     * A stored uid and state with an active login report validated at once with no request; a
     * stored session without login is rechecked without a dialog. With no session, fallbackAllowed
     * ends with invalidated(-1, null, "") and no request, otherwise the server is asked with a
     * dialog; LoginFlow.login passes false, so it never gets -1.
     */
    public void validate(Activity activity, boolean fallbackAllowed, ValidateListener callback) {
        this.activity = activity;
        this.fallbackAllowed = fallbackAllowed;
        if (callback != null) {
            this.callback = callback;
        }

        UserInfo user = SdkContext.getInstance().getUserInfo();
        if (!ParseUtils.isEmpty(user.getUid()) && !ParseUtils.isEmpty(user
                .getState())) {
            if (OperateCenter.getInstance().isLogin()) {
                this.callback.validated(user.toUser());
            } else {
                showProgress = false;
                validateOnServer();
            }
        } else {
            if (fallbackAllowed) {
                this.callback.invalidated(-1, null, "");
                return;
            }
            // Show progress before requesting.
            showProgress = true;
            validateOnServer();
        }
    }

    /**
     * Always asks the server and marks this instance silent; showProgress keeps its earlier value,
     * false on a new instance.
     */
    public void validateSilently(Activity activity, boolean fallbackAllowed,
            ValidateListener callback) {
        this.activity = activity;
        this.fallbackAllowed = fallbackAllowed;
        this.silentMode = true;
        if (callback != null) {
            this.callback = callback;
        }

        validateOnServer();
    }

    /**
     * invalidated receives login URLs only for server codes 607 and 608; other failures pass null
     * URLs, except the no-session case in validate, which passes an empty backup URL.
     */
    public interface ValidateListener {
        public void validated(User userInfo);

        public void invalidated(int statusCode, String loginUrl, String backupUrl);
    }
}
