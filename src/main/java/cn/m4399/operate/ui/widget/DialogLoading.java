/*
 * Shows update download progress inside the common dialog frame: a progress bar, a
 * downloaded/total size line and a speed line. showDownloading builds the frame and inflates the
 * progress item, and every later method reads that item, so it must run first. bindLeftClick
 * resets the counters and updateDownloaded feeds byte counts. A 500 ms task on the main looper
 * redraws until the total is reached. bindData switches to the final preparing state, and
 * setupDialog(RetryListener) swaps the buttons for a retry action.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.UpdateInfo;
import cn.m4399.operate.ResourceUtils;

import java.util.Locale;

public class DialogLoading extends DialogCommon {

    private View downloadItemView;
    ProgressBar progressBar;

    private Handler handler = new Handler(Looper.getMainLooper());
    private String totalSize;
    private long totalBytes, lastBytes, downloadedBytes;
    /**
     * Runs every 500 ms on the main looper; after redrawing it records the current count, so the
     * next speed reading covers only the following interval.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            lastBytes = downloadedBytes;
        }
    };

    public DialogLoading(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    private DialogParams buildInfo(UpdateInfo updateInfo) {
        if (updateInfo.isDiffUpdate()) {
            totalSize = updateInfo.getDiffSize();
            // The diff size is a megabyte string converted to bytes: "12.5" gives 13107200.
            totalBytes = (long) (Double.valueOf(totalSize) * 1048576d);
        } else {
            totalBytes = updateInfo.getSizeBytes();
            totalSize = updateInfo.getSize();
        }

        String title = ResourceUtils.getString("m4399_ope_dialog_update_title");
        String message = ResourceUtils.getString("m4399_ope_dialog_downloding_msg");
        String btnCancel = ResourceUtils.getString("m4399_ope_cancel");

        DialogParams dialogParams = new DialogParams();
        dialogParams.buttonTexts = new String[]{btnCancel};
        updateInfo.isForceUpdate();
        dialogParams.message = message;
        dialogParams.title = String.format(title, updateInfo.getVersionName());

        return dialogParams;
    }

    private void refresh() {
        bindRightClick();
        updateSizeText();
        updateSpeedText();
        // The loop reschedules itself only while bytes are still missing; dismiss and bindData
        // also cancel it.
        if (downloadedBytes < totalBytes) {
            handler.postDelayed(progressTask, 500);
        }
    }

    private void bindRightClick() {
        if (progressBar == null) {
            progressBar = (ProgressBar) downloadItemView.findViewById(ResourceUtils.getViewId("dialog_progress_bar"));
        }

        // Percent of the total, so totalBytes must be non-zero; 6553600 of 13107200 bytes gives
        // 50.
        progressBar.setProgress((int) (downloadedBytes * 100 / totalBytes));
    }

    private void updateSizeText() {
        ((TextView) downloadItemView.findViewById(ResourceUtils.getViewId("tv_download_size"))).setText(String.format(Locale.US, "%.2fM/%sM", downloadedBytes / 1048576f, totalSize));
    }

    private void updateSpeedText() {
        // Bytes gained since the last tick are doubled into a per-second rate, then divided by
        // 1024 in integer arithmetic: 262144 bytes in one tick shows 512kb/s. The first reading
        // after updateDownloaded seeds lastBytes is negative, because downloadedBytes still holds
        // the old count, hence the clamp.
        double speed = (downloadedBytes - lastBytes) * 2 / 1024; // In 500ms
        if (speed < 0) {
            speed = 0;
        }
        ((TextView) downloadItemView.findViewById(ResourceUtils.getViewId("tv_download_status"))).setText(String.format("%.0fkb/s", speed));
    }

    public void setButtonEnabled(boolean b) {
        if (leftButton != null) {
            leftButton.setEnabled(b);
        }
    }

    public void showDownloading(UpdateInfo updateInfo) {
        setupDialog(buildInfo(updateInfo));

        LinearLayout contentLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("dialog_content"));
        int downloadItemId = ResourceUtils.getLayoutId("m4399_ope_dialog_downloading_item");
        downloadItemView = LayoutInflater.from(context).inflate(downloadItemId, null);
        contentLayout.addView(downloadItemView);
    }

    public void bindLeftClick() {
        downloadedBytes = 0;
        lastBytes = 0;

        updateSpeedText();
        updateSizeText();

        progressBar = (ProgressBar) downloadItemView.findViewById(ResourceUtils.getViewId("dialog_progress_bar"));
        progressBar.setMax(100);
        bindRightClick();
    }

    public void updateDownloaded(long downloaded) {
        // A zero lastBytes marks the first report after a reset. It seeds the baseline and starts
        // the refresh loop at once, cancelling any pending tick so only one loop runs. That first
        // refresh still draws the previous count, since downloadedBytes is assigned afterwards.
        if (lastBytes == 0) {
            lastBytes = downloaded;
            handler.removeCallbacks(progressTask);
            refresh();
        }

        downloadedBytes = downloaded;
    }

    public void initContentView() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacks(progressTask);
    }

    public void bindData() {
        handler.removeCallbacks(progressTask);
        ((TextView) downloadItemView.findViewById(ResourceUtils.getViewId("tv_download_status")))
                .setText(ResourceUtils.getString("m4399_ope_dialog_prepare_apk"));
        progressBar.setProgress(100);
        ((TextView) downloadItemView.findViewById(ResourceUtils.getViewId("tv_download_size")))
                .setVisibility(View.INVISIBLE);
    }

    public void setupDialog(final RetryListener listener) {
        leftButton.setVisibility(View.GONE);
        leftListener = null;

        // The retry listener is attached only when the right button is hidden, so repeated calls
        // keep the first listener.
        if (rightButton.getVisibility() == View.GONE) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(ResourceUtils.getString("m4399_ope_retry"));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetry();
                }
            });
        }
    }

    public interface RetryListener {
        void onRetry();
    }
}
