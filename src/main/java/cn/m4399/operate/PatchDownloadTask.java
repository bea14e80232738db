/*
 * Rebuilds a full APK from a downloaded patch and reports completion through a Handler. With
 * forceUpdate set, process sends the message at once without merging. Otherwise a background
 * thread derives the target path, recreates an empty file there and applies the patch against the
 * old APK. clearMeta removes both the patch and the merged file after the parent's cleanup.
 */
package cn.m4399.operate;

import android.content.Context;
import android.os.Handler;

import cn.m4399.operate.control.update.BSpatch;

import java.io.File;
import java.io.IOException;

public class PatchDownloadTask extends PatchUpgrader {

    public PatchDownloadTask(Context context, String url, String newMd5, String oldMd5, String apkPath, boolean forceUpdate) {
        super(context, url, newMd5, oldMd5, apkPath, forceUpdate);
    }

    @Override
    public void process(final Handler handler, final String oldFilePath) {
        // On this path no patch is merged, and the receiver gets the same message code as after a
        // merge.
        if (forceUpdate) {
            handler.sendEmptyMessage(downloadCount);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every ".patch" in the path is removed, so "/sdcard/game.apk.patch" becomes
                // "/sdcard/game.apk".
                String newFilePath = apkPath.replace(".patch", "");
                File newFile = new File(newFilePath);
                if (newFile.exists())
                    newFile.delete();
                try {
                    // If creation fails, the error is only printed and the merge still runs.
                    newFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 合成
                BSpatch.applyPatch(oldFilePath, apkPath, newFilePath);
                // Sent once applyPatch returns, with downloadCount as the message code, just as on
                // the forceUpdate path.
                handler.sendEmptyMessage(downloadCount);
            }
        }).start();
    }

    @Override
    public void clearMeta() {
        super.clearMeta();
        File newApk = new File(apkPath);
        if (newApk.exists()) {
            newApk.delete();
        }
        // Derives the merged path the same way process does, so both files written by a merge are
        // deleted.
        newApk = new File(apkPath.replace(".patch", ""));
        if (newApk.exists()) {
            newApk.delete();
        }
    }
}
