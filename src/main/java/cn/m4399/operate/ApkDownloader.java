package cn.m4399.operate;

import android.content.Context;
import android.os.Handler;

/**
 * Downloads the full package; once it is there, it is ready to install as it is.
 */
public class ApkDownloader extends PatchUpgrader {

    public ApkDownloader(Context context, String dir, String apkCache, String downloadUrl, String meta, boolean force) {
        super(context, dir, apkCache, downloadUrl, meta, force);
    }

    @Override
    public void process(Handler handler, String startPid) {
        handler.sendEmptyMessage(downloadCount);
    }
}
