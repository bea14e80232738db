/*
 * Receives a game-user sync result and passes it to finishSwitchUser along with the uid, account
 * type and listeners stored in the SwitchUserHandler.
 */
package cn.m4399.operate.ui.activity;

import cn.m4399.operate.control.syncuser.SyncUserManager;

import org.json.JSONObject;

class SyncUserCallback implements SyncUserManager.SyncResultCallback {
    final SwitchUserHandler handler;

    SyncUserCallback(SwitchUserHandler switchHandler) {
        handler = switchHandler;
    }

    @Override
    public void onSyncResult(JSONObject result) {
        handler.activity.finishSwitchUser(result, handler.uid, handler.accountType, handler.refreshListener, handler.loadListener);
    }
}
