/*
 * Handles the JSON reply of the switch-user request for UserCenterActivity. Code 200 finishes the
 * switch at once. Code 10219 with both a user and a config object shows a sync dialog whose
 * confirm listener and sync callback both lead back to finishSwitchUser. Any other code shows the
 * server message or a generic toast. A network failure shows the generic toast and reports the
 * load as failed.
 */
package cn.m4399.operate.ui.activity;

import android.app.Dialog;
import android.widget.Toast;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.syncuser.SyncConfigParser;
import cn.m4399.operate.control.syncuser.SyncGameUserDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class SwitchUserHandler extends JsonHttpResponseHandler {
    final UserCenterActivity.RefreshListener refreshListener;
    final UserCenterActivity.LoadStateListener loadListener;
    final UserCenterActivity activity;
    final String uid;
    final String accountType;

    SwitchUserHandler(UserCenterActivity activity, UserCenterActivity.LoadStateListener loadListener, String uid, String accountType,
                      UserCenterActivity.RefreshListener refreshListener) {
        this.activity = activity;
        this.loadListener = loadListener;
        this.uid = uid;
        this.accountType = accountType;
        this.refreshListener = refreshListener;
    }

    @Override
    public void onStart() {
        // The load listener is moved to state 2 before the request begins.
        if (loadListener != null) {
            loadListener.onStateChanged(2);
        }
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Logger.d("onSuccess: [ statusCode=" + statusCode
                + ", response=" + response + "]");
        // Load success is reported for every parsed reply, even when its code later turns out to
        // be an error.
        if (loadListener != null) {
            loadListener.onLoadSuccess();
        }
        // A missing code reads as 0 and a missing result as null, so both fall to the message
        // branch unless the code is 200; with code 200 a null result still reaches
        // finishSwitchUser, which then skips saving.
        int code = response.optInt("code");
        JSONObject jsonResult = response.optJSONObject("result");
        if (code == 200) {
            activity.finishSwitchUser(jsonResult, uid, accountType, refreshListener, loadListener);
        } else if (code == 10219
                && jsonResult != null
                && jsonResult.optJSONObject("user") != null
                && jsonResult.optJSONObject("config") != null) {
            new SyncGameUserDialog(activity, jsonResult.optJSONObject("user"),
                    new SyncConfigParser().parse(jsonResult.optJSONObject("config")),
                    new SwitchConfirmListener(SwitchUserHandler.this, jsonResult),
                    new SyncUserCallback(SwitchUserHandler.this)).show();
        } else {
            String message = response.optString("message");
            // An empty server message is swapped for the generic failure text, so the user always
            // sees a toast.
            if (ParseUtils.isEmpty(message)) {
                Toast.makeText(
                        activity,
                        ResourceUtils
                                .getString("m4399_ope_switch_user_failed_error_known"),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        activity,
                        message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
        Logger.d("onFailure: [ statusCode=" + statusCode + ", errorResponse="
                + errorResponse + "]");
        Toast.makeText(
                activity,
                ResourceUtils
                        .getString("m4399_ope_switch_user_failed_error_known"),
                Toast.LENGTH_SHORT).show();
        if (loadListener != null) {
            loadListener.onLoadFailed();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        onFailure(statusCode, headers, String.valueOf(errorResponse), e);
    }

}
