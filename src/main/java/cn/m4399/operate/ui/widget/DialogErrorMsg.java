/*
 * Shows an error dialog with a result code and reason that the user cannot cancel. One button
 * re-runs the update check through UpdateManager and the other ends the process. Both button
 * listeners dismiss the dialog first. They then post a message to the shared handler, which
 * performs the action on the looper of the thread that built the dialog.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.update.UpdateManager;

public class DialogErrorMsg extends DialogCommon {

    /**
     * Message 1 exits the process and message 2 starts a new update check; any other value does
     * nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                System.exit(0);
            } else if (msg.what == 2) {
                UpdateManager.getInstance().check();
            }
            return false;
        }
    });

    public DialogErrorMsg(Context context, int code, String reason) {
        super(context);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        DialogParams params = buildErrorInfo(code, reason);

        setupDialog(params, new OnRightClickListener() {
            @Override
            public void onClick() {
                DialogErrorMsg.this.dismiss();
                handler.sendEmptyMessage(2);
            }
        }, new OnLeftClickListener() {
            @Override
            public void onClick() {
                DialogErrorMsg.this.dismiss();
                // The exit is posted 100 ms later, so it runs only after this click handler,
                // including the dismiss call, has returned.
                handler.sendEmptyMessageDelayed(1, 100);
            }
        });
    }

    private DialogParams buildErrorInfo(int code, String reason) {
        DialogParams params = new DialogParams();

        String title = getText("m4399_ope_check_error");
        String retryCheck = getText("m4399_ope_update_retry_check");
        String quit = getText("m4399_ope_update_quit_game");
        params.title = title;
        params.buttonTexts = new String[]{quit, retryCheck};
        params.logoRes = ResourceUtils.getDrawableId("m4399_ope_account_type_sina_weibo");

        // Code and reason are formatted with separate resource templates and joined by a newline
        // into a two-line message.
        String errorCode = String.format(getText("m4399_ope_result_code"), code);
        String errorMsg = String.format(getText("m4399_ope_result_msg"), reason);

        params.message = errorCode + "\n" + errorMsg;

        return params;
    }

    private String getText(String resName) {
        return ResourceUtils.getString(resName);
    }

    @Override
    public void onBackPressed() {
        // Back key is ignored; the dialog can only be closed by its buttons
    }
}
