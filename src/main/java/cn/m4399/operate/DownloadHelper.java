/*
 * Queues a file download with the system DownloadManager into the public Downloads directory and
 * shows a toast once it is queued. If enqueueing throws, it hands the URL to whichever app handles
 * a view intent instead. When external storage is not mounted or the directory cannot be created,
 * it only shows a no-storage toast. startDownload forwards to download unchanged.
 */
package cn.m4399.operate;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * 下载助手
 */
public class DownloadHelper {
    /**
     * 下载应用
     *
     * @param context  上下文
     * @param downpath 下载地址
     */
    public static void download(Context context, String downpath) {
        if (context == null || TextUtils.isEmpty(downpath)) {
            Logger.debug("context is null or url is empty,can't download");
            return;
        }
        DownloadManager downloadmanager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downpath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        if (getDownloadDir() != null) {
            String fileName = downpath.substring(downpath.lastIndexOf('/'));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setDescription(ResourceUtils.getString("m4399_ope_usercenter_download_dest_tip"));
            // A notification that stays after completion is only requested above API level 11.
            if (Build.VERSION.SDK_INT > 11) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            try {
                downloadmanager.enqueue(request);
                Toast.makeText(context, ResourceUtils.getString("m4399_ope_usercenter_download_tips"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Fall back to opening the link in another app
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downpath));
                intent.addFlags(0x10000000);
                context.startActivity(intent);
            }

        } else {
            Toast.makeText(context, ResourceUtils.getString("m4399_ope_usercenter_download_error_no_storage"), Toast.LENGTH_LONG).show();
        }

    }

    public static void startDownload(Context context, String downpath) {
        download(context, downpath);
    }

    /**
     * Returns the public Downloads directory, creating it if missing, or null when storage is not
     * mounted or creation fails. download only checks this for null and sets its destination
     * through DownloadManager itself.
     */
    private static File getDownloadDir() {
        boolean hasDir = true;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) {
                hasDir = dir.mkdirs();
            }
            if (hasDir)
                return dir;
            else
                return null;
        } else {
            return null;
        }
    }
}
