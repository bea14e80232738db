/*
 * Runs SDK start-up in the background: it loads the native library, fetches a channel id from the
 * game center service when none is known, then loads configuration, restores the session and
 * validates the user, reporting each result through InitCallback. start must be called first.
 * Channel replies, bind failures and a 1500 ms timeout all arrive as messages to udidHandler. The
 * udidReceived flag makes the first of these messages the only one that calls initSdk. If the
 * channel id is already known, initSdk runs straight away.
 */
package cn.m4399.operate.control.initilize;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.ConfigLoader;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.TokenExchanger;
import cn.m4399.operate.control.accountcenter.UserValidator;

import com.m4399.gamecenter.service.aidl.ISdkTaskCallback;
import com.m4399.gamecenter.service.aidl.ITaskBinder;

import org.json.JSONObject;

/**
 * A backstage sdk initialization worker. To do:
 * 1. Read the game box UDID from the game center.
 * 2. Init configurations.
 * 3. Try to restore the user session and validate the user.
 */
public class SdkInitializer {
    /**
     * Created only when the device channel id is null; kept so the handler can unbind it once an
     * outcome is known.
     */
    private UdidServiceConnection udidService;
    /**
     * Set in onServiceConnected; the remote callback also uses it to unregister itself.
     */
    private ITaskBinder taskBinder;
    private Activity activity;
    private TokenExchanger accountCenter;
    private ConfigLoader configLoader;
    private InitCallback initCallback;
    private UserValidator loginValidator;
    /**
     * Set on both validation outcomes, so it means validation finished, not that it succeeded.
     */
    private boolean validationDone;
    /**
     * Set by whichever of messages 0, 1 or 2 is handled first; later messages are ignored.
     */
    private boolean udidReceived;

    public interface InitCallback {
        void onConfigLoaded(JSONObject config);

        void onValidated(boolean checked, User user);
    }

    public SdkInitializer(Activity activity) {
        this.activity = activity;
        accountCenter = new TokenExchanger(activity);
        loginValidator = new UserValidator();
        configLoader = new ConfigLoader(activity);
        validationDone = false;
    }

    public void start(InitCallback initCallback) {
        this.initCallback = initCallback;

        // Without the native library, initialization stops here: the global listener gets false
        // and an empty User, and initCallback is never called.
        if (!loadNativeLibrary()) {
            OperateCenter.getInstance().getOnInitGloabListener().onInitFinished(false, new User());
            return;
        }

        requestUdid();
        bindChannelService();
    }

    private boolean loadNativeLibrary() {
        try {
            System.loadLibrary("m4399OperateSDKNative");
            return true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the UDID request task when no UDID is known yet.
     */
    private void requestUdid() {
        // Starts ChannelLoadTask only when the game info channel is empty. On API levels above 10
        // it runs on the shared thread pool; on older levels it uses plain execute.
        if (ParseUtils.isEmpty(SdkContext.getInstance().getGameInfo().getChannel())) {
            if (Build.VERSION.SDK_INT > 10) {
                ChannelLoadTask task = new ChannelLoadTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                ChannelLoadTask task = new ChannelLoadTask();
                task.execute(new String[0]);
            }
        }
    }

    /**
     * Built with the looper of the thread that constructs SdkInitializer, so messages sent from
     * binder threads are handled on that thread.
     */
    private Handler udidHandler = new Handler(new Handler.Callback() {
        private void unbindUdidService() {
            try {
                if (udidService != null) {
                    activity.unbindService(udidService);
                }
            } catch (Exception e) {
                Logger.warnFormat("Unbind udid service: %s", e.getMessage());
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 carries the reply from the service, 1 means binding or the request failed,
            // and 2 is the timeout.
            if (msg.what == 0 && !udidReceived) {
                String channelId = (String) msg.obj;

                if (ParseUtils.isEmpty(channelId)) {
                    SdkContext.getInstance().getDeviceInfo().setChannelId("");
                } else if (!channelId.startsWith("1000")) {
                    SdkContext.getInstance().getDeviceInfo().setChannelId(channelId);
                }
                udidReceived = true;
                unbindUdidService();

                initSdk();
            } else if (msg.what == 1 && !udidReceived) {
                SdkContext.getInstance().getDeviceInfo().setChannelId("");
                udidReceived = true;
                unbindUdidService();

                initSdk();
            } else if (msg.what == 2) {
                // The delayed message 2 is never removed, so it still arrives after a reply has
                // been handled; in that case it only logs.
                Logger.debug("Read udid timeout...?: " + SdkContext.getInstance().getDeviceInfo().getChannelId());
                if (!udidReceived) {
                    SdkContext.getInstance().getDeviceInfo().setChannelId("");
                    udidReceived = true;
                    unbindUdidService();

                    initSdk();
                }
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });

    private void bindChannelService() {
        String channelId = SdkContext.getInstance().getDeviceInfo().getChannelId();
        Logger.debug("GameCenter Channel Id: " + SdkContext.getInstance().getDeviceInfo().getChannelId());
        // Only null triggers binding. An empty string counts as known, so it goes straight to
        // initSdk.
        if (channelId == null) {
            udidService = new UdidServiceConnection();
            Intent serviceIntent = new Intent("com.m4399.gamecenter.aidl.channel.service");
            serviceIntent.setPackage("com.m4399.gamecenter");
            // A failed bind reports message 1 at once. A successful bind arms the 1500 ms timeout
            // in case the service never answers.
            if (!activity.bindService(serviceIntent, udidService, Service.BIND_AUTO_CREATE)) {
                udidHandler.obtainMessage(1).sendToTarget();
                Logger.warn("Unable to start game center channel service...");
            } else {
                udidHandler.sendEmptyMessageDelayed(2, 1500);
            }
        } else {
            initSdk();
        }
    }

    private void initSdk() {
        // A config load failure is only logged; initCallback is not told about it.
        configLoader.load(true, new ConfigLoader.Callback() {
            @Override
            public void onConfigLoaded(JSONObject config) {
                initCallback.onConfigLoaded(config);
            }

            @Override
            public void onConfigLoadFailed() {
                Logger.error("Failed to pre-init sdk config...");
            }
        });
        accountCenter.restoreSession();
        loginValidator.validate(activity, false, new UserValidator.ValidateListener() {
            @Override
            public void validated(User user) {
                // On success, the stored last heartbeat uid is cleared and the anti-fraud manager
                // is reset before the caller is notified.
                validationDone = true;
                SdkContext.getInstance().putPref("last_heartbeat_uid", "");
                SdkContext.getInstance().getAntiFraudManager().reset();
                initCallback.onValidated(true, user);
            }

            @Override
            public void invalidated(int errorCode, String message, String userId) {
                // The error code, message and user id are dropped; the caller only gets false and
                // an empty User.
                validationDone = true;
                initCallback.onValidated(false, new User());
            }
        });

        // Runs right after validation is started and does not wait for its result.
        showDebugDialog();
    }

    private void showDebugDialog() {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        if (config != null && config.isDebugEnabled()) {
            new BaseDialog.Builder(activity)
                    .title(ResourceUtils.getString("m4399_ope_prompt_sdk_version") + SdkContext.getInstance().getSdkVersion())
                    .message(ResourceUtils.getString("m4399_ope_prompt_debug_mode"))
                    // match_parent width, wrap_content height
                    .size(new Pair<Integer, Integer>(-1, -2))
                    .positiveButton(ResourceUtils.getString("m4399_ope_prompt_know_and_close"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    public boolean isValidated() {
        return validationDone;
    }

    /**
     * Binds to the game center channel service and asks it for the game box UDID through a
     * registered callback.
     */
    private class UdidServiceConnection implements ServiceConnection {
        private ISdkTaskCallback udidCallback = new ISdkTaskCallback.Stub() {
            @Override
            public void onGetUdId(String value) throws RemoteException {
                Logger.debug("onGetUdId: " + value);
                // Runs on a binder thread, so the value is posted to udidHandler. The callback
                // then unregisters so no later replies arrive.
                udidHandler.obtainMessage(0, value).sendToTarget();
                taskBinder.unregisterCallback(udidCallback);
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            taskBinder = ITaskBinder.Stub.asInterface(service);
            try {
                // The callback is registered before the request so the reply cannot be missed. Any
                // exception is reported as message 1.
                taskBinder.registerCallback(udidCallback);
                taskBinder.getGameBoxUdId();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn("Game center has no such service...");
                udidHandler.obtainMessage(1).sendToTarget();
            }
        }

        /**
         * Does nothing; the timeout message covers a service that drops out before replying.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
