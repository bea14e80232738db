/*
 * Static helpers that build and show a dialog with a picture above an HTML message. The calls
 * chain from showDownloadDialog through showPictureDialog into showDialog, each one filling in
 * default texts. The optional callback receives true from the confirm button and false from the
 * cancel button, and the dialog is dismissed after the callback runs.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ResourceUtils;

/**
 * 带大图的对话框
 */
public class PictureDialogs {

    /**
     * 监听对话框点击取消/确定
     */
    public interface ResultCallback {
        /**
         * True for the confirm button, false for the cancel button.
         */
        void onResult(boolean isConfirmed);
    }

    /**
     * Uses the default title, makes the dialog not cancelable and passes no dismiss listener.
     */
    public static void showPictureDialog(Context context, int picId, String content,
                                         String confirmTxt, String cancelTxt, ResultCallback callback) {
        String title = ResourceUtils.getString("m4399_ope_pop_title");
        showDialog(context, title, false, picId, content, confirmTxt, cancelTxt, callback, null);
    }

    /**
     * Returns without showing anything if the layout or its image or message view cannot be found.
     */
    public static void showDialog(Context context, String title, boolean cancelable, int picId, String content,
                                  String confirmTxt, String cancelTxt,
                                  final ResultCallback callback, DialogInterface.OnDismissListener onDismissListener) {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_dialog_contain_picture"), null);
        if (view == null) {
            return;
        }

        ImageView pic = (ImageView) view.findViewById(ResourceUtils.getViewId("dialog_style_image"));
        TextView message = (TextView) view.findViewById(ResourceUtils.getViewId("dialog_style_content"));

        if (pic == null || message == null) {
            return;
        }

        String gamename = SdkContext.getInstance().getGameInfo().getGameName();
        // The game name is wrapped in a coloured font tag inside 《》 brackets before it is
        // formatted into the message.
        gamename = "<font color='#74C956'>《" + gamename + "》</font>";

        // The content must be a format string with one string placeholder. For "Play %s now", the
        // coloured, bracketed game name replaces the %s, and the result is then parsed as HTML.
        Spanned sp = Html.fromHtml(String.format(content, gamename));
        // The picture is set as the ImageView's background, not its image source.
        pic.setBackgroundResource(picId);
        message.setText(sp);

        BaseDialog.Builder pp = new BaseDialog.Builder(context);
        pp.setTitle(title, cancelable).
                setContentView(view).
                setSize(new Pair<Integer, Integer>(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)).
                setNegativeButton(cancelTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        // Dismissed after the callback so the callback runs before the dialog
                        // closes.
                        dialog.dismiss();
                    }
                }).setPositiveButton(confirmTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        dialog.dismiss();
                    }
                });
        // The dismiss listener is attached only when one is given.
        if(onDismissListener != null) {
            pp.setOnDismissListener(onDismissListener);
        }

        Dialog dlg = pp.create();
        dlg.show();
    }

    /**
     * Confirm and cancel labels come from the download and cancel string resources.
     */
    public static void showDownloadDialog(Context context, int picId, String content, ResultCallback callback) {
        String confirm = ResourceUtils.getString("m4399_ope_to_download");
        String cancel = ResourceUtils.getString("m4399_ope_cancel");
        showPictureDialog(context, picId, content, confirm, cancel, callback);
    }
}
