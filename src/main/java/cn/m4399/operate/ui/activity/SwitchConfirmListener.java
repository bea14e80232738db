/*
 * Dialog button listener that completes an account switch using the "user" object from the switch
 * reply, together with the uid, type and listeners held by the SwitchUserHandler.
 */
package cn.m4399.operate.ui.activity;

import android.content.DialogInterface;

import org.json.JSONObject;

class SwitchConfirmListener implements DialogInterface.OnClickListener {
    final JSONObject mResult;
    final SwitchUserHandler handler;

    SwitchConfirmListener(SwitchUserHandler switchHandler, JSONObject jsonResult) {
        handler = switchHandler;
        mResult = jsonResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.activity.finishSwitchUser(mResult.optJSONObject("user"), handler.uid, handler.accountType, handler.refreshListener, handler.loadListener);
    }
}
