package cn.m4399.operate.control.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.PatchUpgrader;
import cn.m4399.operate.UpdateInfo;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.operate.ui.widget.DialogErrorMsg;
import cn.m4399.operate.ui.widget.DialogLoading;
import cn.m4399.operate.ui.widget.DialogUpdate;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Game update: asks the server whether a newer version (or a patch to the installed one) exists,
 * offers it (DialogUpdate), downloads it with progress (DialogLoading, retry on failure), patches
 * the installed package when the download is a patch and hands the result to the installer. A
 * failed check shows DialogErrorMsg, whose buttons check again or quit.
 */
public class UpdateManager {
    private static UpdateManager instance;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void check() {
        final Activity activity = SdkContext.getInstance().getCurrentActivity();
        GameInfo gameInfo = SdkContext.getInstance().getGameInfo();
        RequestParams params = new RequestParams();
        params.put("gamekey", gameInfo.getGameKey());
        params.put("package", gameInfo.getPkgName());
        params.put("version_code", String.valueOf(gameInfo.getVersionCode()));
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        new OperateHttpClient().post(ApiUrls.UPDATE_CHECK, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int code = response.optInt("code");
                JSONObject result = response.optJSONObject("result");
                if (code == 200 && result != null) {
                    showUpdate(activity, new UpdateInfo(activity, result));
                } else if (code != 201) {
                    new DialogErrorMsg(activity, code, response.optString("message")).show();
                } else {
                    Logger.d("No update for version %d", SdkContext.getInstance().getGameInfo().getVersionCode());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                new DialogErrorMsg(activity, statusCode, String.valueOf(throwable.getMessage())).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                new DialogErrorMsg(activity, statusCode, String.valueOf(throwable.getMessage())).show();
            }
        });
    }

    private void showUpdate(final Activity activity, final UpdateInfo info) {
        final DialogUpdate dialog = new DialogUpdate(activity);
        dialog.setLeftListener(new DialogCommon.OnLeftClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setRightListener(new DialogCommon.OnRightClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                download(activity, info);
            }
        });
        dialog.showUpdate(info);
        if (info.isForceUpdate()) {
            dialog.bindData();
        } else {
            dialog.initContentView();
        }
    }

    private void download(final Activity activity, final UpdateInfo info) {
        final PatchUpgrader upgrader = PatchUpgrader.create(activity, info);
        if (info.isDownloaded()) {
            install(activity, upgrader, null);
            return;
        }
        final DialogLoading loading = new DialogLoading(activity);
        loading.setLeftListener(new DialogCommon.OnLeftClickListener() {
            @Override
            public void onClick() {
                upgrader.cancelDownload();
                loading.dismiss();
            }
        });
        loading.showDownloading(info);
        loading.bindLeftClick();
        loading.setButtonEnabled(!info.isForceUpdate());
        loading.setCancelable(!info.isForceUpdate());
        loading.show();
        upgrader.startDownload(new OperateCenter.OnDownloadListener() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadProgress(long written, long total) {
                loading.updateDownloaded(written);
            }

            @Override
            public void onDownloadSuccess() {
                loading.bindData();
                install(activity, upgrader, loading);
            }

            @Override
            public void onDownloadFail(int status, String msg) {
                Logger.warn("Update download failed: %d, %s", status, msg);
                final OperateCenter.OnDownloadListener listener = this;
                loading.setupDialog(new DialogLoading.RetryListener() {
                    @Override
                    public void onRetry() {
                        loading.bindLeftClick();
                        upgrader.startDownload(listener);
                    }
                });
            }
        });
    }

    /**
     * Patches the installed package first when the download is a patch, then installs.
     */
    private void install(Activity activity, final PatchUpgrader upgrader, final DialogLoading loading) {
        upgrader.process(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (loading != null) {
                    loading.dismiss();
                }
                upgrader.installDownloaded();
            }
        }, activity.getApplicationInfo().sourceDir);
    }
}
