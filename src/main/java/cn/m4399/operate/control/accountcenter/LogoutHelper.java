/*
 * Logs the current user out in two stages: local cleanup, then a server call carrying the session
 * state read before that cleanup. logout decides, from silent and from whether a session exists,
 * which stages run. The global init listener hears onUserAccountLogout from whichever stage ends a
 * non-silent call; a silent call never notifies it.
 */
package cn.m4399.operate.control.accountcenter;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ParseUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LogoutHelper {

    /**
     * State is read before logoutLocally clears user info because the server request still needs
     * it. Example: silent with no session returns at once; non-silent with no session only
     * notifies the listener; any call with a session clears local data and posts the logout.
     */
    public static void logout(final boolean defaultLogout, final boolean silent) {
        SdkContext sdk = SdkContext.getInstance();

        final String state = sdk.getUserInfo().getState();

        // The anti-fraud manager hears a non-silent request even when nobody is logged in.
        if (!silent) {
            SdkContext.getInstance().getAntiFraudManager().onLogoutRequested();
        }

        if (silent && ParseUtils.isEmpty(state)) {
            return;
        }

        // True only without a session, which here means a non-silent call whose listener was
        // already notified.
        if (logoutLocally(defaultLogout)) {
            return;
        }

        AsyncHttpClient client = new OperateHttpClient();

        RequestParams params = new RequestParams();
        params.put("device", sdk.buildJsonWithCurrentUid());
        params.put("state", state);
        Logger.debug("logout, params: " + params);
        client.post(ApiUrls.LOGOUT, params,
                new JsonHttpResponseHandler() {

                    // Success and both failure shapes end alike; the server's answer does not
                    // change what the caller is told.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.debug("onSuccess: [ statusCode=" + statusCode + ", response="
                                + response + "]");
                        notifyLogoutListener();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable e) {
                        super.onFailure(statusCode, headers, responseString, e);
                        Logger.debug("onFailure: [ statusCode=" + statusCode + ", responseString="
                                + responseString + "]");
                        notifyLogoutListener();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Logger.debug("onFailure: [ statusCode=" + statusCode + ", errorResponse="
                                + errorResponse + "]");
                        notifyLogoutListener();
                    }

                    private void notifyLogoutListener() {
                        if (!silent) {
                            OperateCenter.getInstance().getOnInitGloabListener()
                                    .onUserAccountLogout(defaultLogout);
                        }
                    }
                });
    }

    /**
     * Returns true after notifying the listener when no session exists; otherwise clears user
     * info, offline use, the coupon cache and anti-fraud state, and returns false so logout
     * continues with the server request.
     */
    private static boolean logoutLocally(boolean defaultLogout) {
        SdkContext sdk = SdkContext.getInstance();

        // Not logged in: no need to logout remotely and clean up data locally.
        if (ParseUtils.isEmpty(sdk.getUserInfo().getState())) {
            Logger.debug("logout, not logging: " + sdk.getUserInfo());

            OperateCenter.getInstance().getOnInitGloabListener()
                    .onUserAccountLogout(defaultLogout);

            return true;
        }
        // Clear up user info.
        AccountCenterController.logout();
        // User logged out. Not to use user info offline.
        AccountCenterController.setOffline(false);
        // Delete coupon cache.
        SdkContext.getInstance().getCouponManager().cancel();
        SdkContext.getInstance().getAntiFraudManager().onLogout();
        return false;
    }

}
