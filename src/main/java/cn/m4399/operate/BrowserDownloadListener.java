/*
 * Hands WebView downloads to whatever app handles a VIEW intent for the URL, instead of
 * downloading in place.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class BrowserDownloadListener implements DownloadListener {

    final Context context;

    BrowserDownloadListener(Context context) {
        this.context = context;
    }

    // 下载链接交给外部应用打开
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // Any failure, such as no app handling the URL, is swallowed.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed when the context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Throwable ex) {
        }
    }
}
