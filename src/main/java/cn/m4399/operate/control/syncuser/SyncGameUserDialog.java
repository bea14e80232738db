package cn.m4399.operate.control.syncuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.LoginFlow;

/**
 * Offers the game user the server found for this account: go on with it as it is (confirm), or
 * sync it first. A switch of account hands each choice to its listeners; a login (no listeners)
 * ends with the login result to the game.
 */
public class SyncGameUserDialog extends AlertDialog {
    private final Activity activity;
    private final JSONObject user;
    private final SyncConfigParser config;
    private final DialogInterface.OnClickListener confirmListener;
    private final SyncUserManager.SyncResultCallback syncCallback;

    public SyncGameUserDialog(Activity activity, JSONObject user, SyncConfigParser config,
                              DialogInterface.OnClickListener confirmListener,
                              SyncUserManager.SyncResultCallback syncCallback) {
        super(activity);
        this.activity = activity;
        this.user = user;
        this.config = config;
        this.confirmListener = confirmListener;
        this.syncCallback = syncCallback;
        setTitle(config.title);
        setMessage(config.message + "\n" + user.optString("nick", user.optString("username")));
        setCancelable(false);
        setButton(BUTTON_NEGATIVE, config.confirmText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm(dialog, which);
            }
        });
        setButton(BUTTON_POSITIVE, config.syncText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSync();
            }
        });
    }

    private void onConfirm(DialogInterface dialog, int which) {
        if (confirmListener != null) {
            confirmListener.onClick(dialog, which);
        } else {
            loginWith(user);
        }
    }

    private void onSync() {
        SyncUserManager.sync(user, config, new SyncUserManager.SyncResultCallback() {
            @Override
            public void onSyncResult(JSONObject result) {
                if (result == null) {
                    ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_sync_user_failed"));
                    if (syncCallback == null) {
                        LoginFlow.handleLoginResult(false, 17, null, activity);
                    }
                } else if (syncCallback != null) {
                    syncCallback.onSyncResult(result);
                } else {
                    loginWith(result);
                }
            }
        });
    }

    private void loginWith(JSONObject userJson) {
        LoginFlow.handleLoginResult(true, 16,
                SdkContext.getInstance().getUserInfo().saveFromJson(userJson), activity);
    }
}
