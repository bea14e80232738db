package cn.m4399.operate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

/**
 * Process the downloaded package(apk or patch).
 */
public abstract class PatchUpgrader {
    public static int downloadCount = 0;

    protected String apkPath;
    protected Context context;
    private AsyncHttpClient client;
    protected String url;
    protected OperateCenter.OnDownloadListener listener;
    protected boolean forceUpdate;
    protected String dir;
    protected String metaName;

    public PatchUpgrader(Context context, String dir, String apkCache, String downloadUrl, String meta, boolean force) {
        this.context = context;
        apkPath = apkCache;
        url = downloadUrl;
        this.dir = dir;
        metaName = meta;
        forceUpdate = force;
        client = new AsyncHttpClient();
    }

    public static PatchUpgrader create(Context context, UpdateInfo updateInfo) {
        boolean force = updateInfo.isForceUpdate();
        String apk = updateInfo.getApkPath();
        if (updateInfo.isPatch()) {
            String meta = updateInfo.getPatchMetaName();
            String patchUrl = updateInfo.getPatchUrl();
            return new PatchDownloadTask(context, updateInfo.getDir(), apk, patchUrl, meta, force);
        } else {
            String meta = updateInfo.getApkMetaName();
            String apkUrl = updateInfo.getApkUrl();
            return new ApkDownloader(context, updateInfo.getDir(), apk, apkUrl, meta, force);
        }
    }

    private boolean prepareFile() {
        writeUpgradeMeta();
        File apkCache = new File(apkPath);
        try {
            return apkCache.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void writeUpgradeMeta() {
        File metaFile = new File(dir + "/" + ".upgrade_meta");
        FileUtils.write(metaFile, metaName);
    }

    private void removeUpgradeMeta() {
        File metaFile = new File(dir + "/" + ".upgrade_meta");
        if (metaFile.exists()) {
            metaFile.delete();
        }
    }

    public boolean isForce() {
        return forceUpdate;
    }

    public void startDownload(OperateCenter.OnDownloadListener listener) {
        prepareFile();
        this.listener = listener;

        File apk = new File(apkPath);
        Logger.i("doDownload, " + url);
        client.get(context, url, new RangeFileAsyncHttpResponseHandler(apk) {
            @Override
            public void onStart() {
                super.onStart();
                Logger.d("doDownload, onStart...");
                if (PatchUpgrader.this.listener != null) {
                    PatchUpgrader.this.listener.onDownloadStart();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                Logger.d("doDownload, onProgress, written:total = "
                        + bytesWritten + ": " + totalSize);
                if (PatchUpgrader.this.listener != null) {
                    PatchUpgrader.this.listener.onDownloadProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Logger.i("doDownload, download patch(apk) onSuccess " + statusCode);
                if (PatchUpgrader.this.listener != null) {
                    if (statusCode != 200 && statusCode != 416 && statusCode != 206) {
                        Logger.d("doDownload, abnormal circumstance in download progress : {" + statusCode + "}");
                        PatchUpgrader.this.listener.onDownloadFail(statusCode, null);
                    } else {
                        PatchUpgrader.this.listener.onDownloadSuccess();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                Logger.d("doDownload, dowload onFailure: "
                        + error.getMessage());
                if (PatchUpgrader.this.listener != null) {
                    PatchUpgrader.this.listener.onDownloadFail(statusCode, error.getLocalizedMessage());
                }
            }
        });

    }

    public void cancelDownload() {
        client.cancelRequests(context, true);
        listener = null;
    }

    public abstract void process(Handler handler, String startPid);

    public void installDownloaded() {
        installApk(apkPath.replace(".patch", ""));
    }

    public void clearMeta() {
        removeUpgradeMeta();
    }

    public int installApk(String apkName) {
        File apkFile = new File(apkName);
        if (apkFile.exists() && apkFile.isFile()) {
            FileUtils.chmod(apkFile, "666");
        } else {
            return -1;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.d("Prepare install apk: %s, %s", apkName, context.getPackageName());
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".operate.FileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkName), "application/vnd.android.package-archive");
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("Install apk failed: %s", e.getMessage());
        }

        return 0;
    }
}
