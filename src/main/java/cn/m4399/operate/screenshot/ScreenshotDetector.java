/*
 * Watches the internal and external image stores for new rows. When a fresh image looks like a
 * screenshot, it records the path and shows a share warning on the main thread. The constructor
 * registers two ScreenshotObserver instances. On each change, an observer checks the game's
 * dynamic flag and canShowShareWarn, then queries its own store for the newest image added in the
 * last five seconds. onScreenshotDetected needs both a screenshot-like path and image dimensions
 * close to the screen's, in either orientation, before it saves the path through ScreenshotSaver
 * and posts MSG_SHOW_SHARE to the main-looper handler. mContext is shared by the detector and its
 * observers.
 */
package cn.m4399.operate.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import cn.m4399.operate.GameInfo;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.control.accountcenter.AccountCenterController;
import cn.m4399.operate.ui.widget.DialogShareWarn;

public class ScreenshotDetector {

    private static final int MSG_SHOW_SHARE = 2002;

    /**
     * Change callback bound to one store. Because it is built with the main-looper handler,
     * onChange and the query it triggers run on the main thread.
     */
    private class ScreenshotObserver extends ContentObserver {

        private Uri uri;

        public ScreenshotObserver(Context context, Uri uri, Handler handler) {
            super(handler);
            // Writes the outer detector's mContext, so both observers and the detector share one
            // context.
            mContext = context;
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            GameInfo gameInfo = SdkContext.getInstance().getGameInfo();
            // Missing game info or a disabled dynamic flag drops the event before any query is
            // made.
            if (gameInfo == null || !gameInfo.isShowDynamic())
                return;

            if (canShowShareWarn())
                queryLatestScreenshot(uri);

        }
    }

    /**
     * Only the file path and the taken time are read; the time is passed along just for logging.
     */
    private static final String[] QUERY_COLUMNS = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN
    };

    /**
     * 截屏可能存储路径的关键字, 均转换为了小写
     * screen_capture、screen-shot 或 screencapture 等
     * 本地图片的命名
     */
    private static final String[] SCREENSHOT_KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "截屏"
    };

    private Context mContext;
    private ContentObserver internalObserver;
    private ContentObserver externalObserver;
    /**
     * Runs on the main looper, so the warning is shown on the UI thread whichever thread sends the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_SHARE) {
                DialogShareWarn.showWarn();
            }
            super.handleMessage(msg);
        }
    };

    public ScreenshotDetector(Context context) {
        mContext = context;
        internalObserver = new ScreenshotObserver(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new ScreenshotObserver(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);

        // notifyForDescendants is false, so only changes reported on the store URI itself reach
        // the observer.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                false,
                internalObserver
        );

        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false,
                externalObserver
        );
    }

    /**
     * 获取最近5秒内添加的最新一条媒体库图片，并检查是否为截屏
     *
     * @param uri 要查询的媒体库地址
     */
    private void queryLatestScreenshot(Uri uri) {
        Cursor cursor = null;
        try {
            // DATE_ADDED holds seconds, so the window is [now-5, now] in seconds; at now = 1000 s,
            // rows added from 995 to 1000 inclusive match. The "limit 1" appended to the sort
            // clause keeps only the newest row.
            cursor = mContext.getContentResolver()
                    .query(
                            uri,
                            QUERY_COLUMNS,
                            MediaStore.Images.ImageColumns.DATE_ADDED + " <= ? and " +
                                    MediaStore.Images.ImageColumns.DATE_ADDED + " >= ?",
                            new String[]{
                                    String.valueOf(System.currentTimeMillis() / 1000L),
                                    String.valueOf((System.currentTimeMillis() / 1000L - 5))
                            },
                            MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1"
                    );
            if (cursor == null) {
                return;
            }

            if (cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

                String path = cursor.getString(dataIndex);
                long dateTaken = cursor.getLong(dateTakenIndex);
                onScreenshotDetected(path, dateTaken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private boolean isScreenSizeMatch(String mScreenshotFilePath) {
        boolean result = false;
        try {
            // BitmapFactory.decodeFile returns null for an unreadable file, so getWidth then
            // throws and the catch below reports a match.
            Bitmap bitmap = BitmapFactory.decodeFile(mScreenshotFilePath);
            int photoW = bitmap.getWidth();
            int photoH = bitmap.getHeight();
            int mScreenRealWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int mScreenRealHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            if (isWithinRange(mScreenRealWidth, photoW) && isWithinRange(mScreenRealHeight, photoH)) {
                result = true;
            } else if (isWithinRange(mScreenRealHeight, photoW) && isWithinRange(mScreenRealWidth, photoH)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

    /**
     * 容错的范围，照片尺寸与屏幕尺寸相差在300像素之内
     */
    private boolean isWithinRange(int screenSize, int photoSize) {
        int sfix = 300;
        // Both bounds are strict: for a 1080-pixel screen, photo sizes 781 to 1379 pass, while 780
        // and 1380 fail.
        return photoSize > (screenSize - sfix) && photoSize < (screenSize + sfix);
    }

    /**
     * 判断是否是截屏，是则记录路径并发送显示分享的消息
     *
     * @param data      图片路径
     * @param dateTaken 拍摄时间
     */
    private void onScreenshotDetected(final String data, final long dateTaken) {
        if (isScreenshotPath(data) && isScreenSizeMatch(data)) {
            Log.d("4399SDK", data + " " + dateTaken);
            // The path is stored before the message is posted, so it is already set when the
            // handler shows the warning.
            ScreenshotSaver.setSavedPath(data);
            handler.sendEmptyMessage(MSG_SHOW_SHARE);
        } else {
            Log.d("4399SDK", "Not screenshot event");
        }
    }

    /**
     * 判断指定的路径是否是截屏图片的存储路径
     *
     * @param data 要判断的根据路径
     * @return 如果是返回true, 否则返回false
     */
    private boolean isScreenshotPath(final String data) {
        String dat = data.toLowerCase();
        // Looks for the extension substring anywhere in the lowercased path, not only at its end.
        if (!dat.contains(".jpg") && !dat.contains(".jpeg") & !dat.contains(".png")) {
            return false;
        }

        // Keywords are lowercase to match the lowercased path; the first keyword found anywhere in
        // it returns true.
        for (String keyWord : SCREENSHOT_KEYWORDS) {
            if (dat.contains(keyWord)) {
                return true;
            }
        }
        return false;
    }

    private boolean canShowShareWarn() {
        if (!AccountCenterController.isOffline())
            return false;

        // Returns false whenever isOffline returns false. Otherwise the current user's closed
        // count must be below Integer.MAX_VALUE.
        return DialogShareWarn.getClosedCount(SdkContext.getInstance().getUserInfo().getUid()) < Integer.MAX_VALUE;
    }
}
