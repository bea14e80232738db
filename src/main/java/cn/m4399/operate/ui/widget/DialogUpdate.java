/*
 * Shows the update prompt in the common dialog frame: a title with the version, the description, a
 * release time and size line, and two buttons. Its wording switches between installing an already
 * downloaded package and downloading one. bindData shows it without the left button and without
 * cancel, while initContentView shows it with the left button. For a forced update, back presses
 * are watched so that rapid repeats end the process.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.UpdateInfo;
import cn.m4399.operate.ResourceUtils;

public class DialogUpdate extends DialogCommon {
    /**
     * Bound to the looper of the thread that constructs the dialog; the exit checks run there.
     */
    Handler handler = new Handler();
    private UpdateInfo updateInfo;
    private int clickCount = 0;

    public DialogUpdate(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    private void setupDialog(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        DialogParams params = new DialogParams();

        String confirm;
        String titleFormat;
        if (updateInfo.isDownloaded()) {
            confirm = "m4399_ope_install_now";
            titleFormat = "m4399_ope_dialog_install_title";
        } else {
            confirm = "m4399_ope_update_now";
            titleFormat = "m4399_ope_dialog_update_title";
        }

        params.title = String.format(ResourceUtils.getString(titleFormat), updateInfo.getVersionName());
        params.message = updateInfo.getDescription();

        String btnConfirm = ResourceUtils.getString(confirm);
        String btnCancel = ResourceUtils.getString("m4399_ope_action_next_time");

        params.buttonTexts = new String[]{btnCancel, btnConfirm};

        setupDialog(params);

        LinearLayout contentLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("dialog_content"));
        int updateItemId = ResourceUtils.getLayoutId("m4399_ope_dialog_update_content");
        View updateItem = LayoutInflater.from(context).inflate(updateItemId, null);
        contentLayout.addView(updateItem);

        fillContent(updateItem, updateInfo);
    }

    private void fillContent(View updateItem, UpdateInfo updateInfo) {
        TextView tvTime = (TextView) updateItem.findViewById(ResourceUtils.getViewId("m4399_ope_dialog_update_time"));
        TextView tvSizeNew = (TextView) updateItem.findViewById(ResourceUtils.getViewId("dialog_content_size"));
        TextView tvSizeOld = (TextView) updateItem.findViewById(ResourceUtils.getViewId("dialog_content_size_original"));

        tvTime.setText(String.format(ResourceUtils.getString("m4399_ope_dialog_update_time"), updateInfo.getUpdateTime()));

        boolean diff = updateInfo.isDiffUpdate();
        // Sizes arrive as megabyte strings; a diff update shows the diff size as the new size.
        float sizeNew = Float.valueOf(diff ? updateInfo.getDiffSize() : updateInfo.getSize());
        if (diff && !updateInfo.isDownloaded()) {
            float sizeOld = Float.valueOf(updateInfo.getSize());
            CharSequence text = String.format("(%.1fM)", sizeOld);
            SpannableString sp = new SpannableString(text);
            // The span runs from index 1 to length minus 1, so "(45.3M)" gets the line through
            // "45.3M" while the brackets stay plain. The full size is struck through only for a
            // diff that is not yet downloaded.
            sp.setSpan(new StrikethroughSpan(), 1, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSizeOld.setText(sp);
        }

        if (updateInfo.isDownloaded()) {
            tvSizeNew.setText(String.format("%.1fM(" + "下载完成" + ")", sizeNew));
        } else {
            tvSizeNew.setText(String.format("%.1fM", sizeNew));
        }
    }

    /**
     * 显示更新对话框
     *
     * @param updateInfo 更新信息
     */
    public void showUpdate(UpdateInfo updateInfo) {
        setupDialog(updateInfo);
    }

    public void bindData() {
        leftButton.setVisibility(View.GONE);

        setCancelable(false);
        show();
    }

    public void initContentView() {
        leftButton.setVisibility(View.VISIBLE);

        show();
    }

    @Override
    public void onBackPressed() {
        // Each back press on a forced update shows a hint and schedules one run of exitTask 2 s
        // later. The superclass call still follows, and whether it closes the dialog depends on
        // the cancelable flag.
        if (updateInfo != null && updateInfo.isForceUpdate()) {
            Toast.makeText(context, ResourceUtils.getString("m4399_ope_update_force_hint"), Toast.LENGTH_SHORT).show();
            clickCount++;
            handler.postDelayed(exitTask, 2000);
        }

        super.onBackPressed();
    }

    // Exits the process unless another back press happened within 2 seconds
    private Runnable exitTask = new Runnable() {
        private int tick = 0;

        @Override
        public void run() {
            // tick counts runs and clickCount counts presses; a run finds them unequal only when
            // another press arrived before it. A single press leaves both at 1, so nothing
            // happens. A second press within 2 s of the first makes the first run compare 1
            // against 2 and exit.
            tick++;
            if (clickCount != tick) {
                System.exit(0);
            }
        }
    };
}
