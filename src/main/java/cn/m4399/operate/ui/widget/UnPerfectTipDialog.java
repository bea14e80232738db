/*
 * A full-screen tip dialog whose title, message and button text come from an AntiAuthInfo. An
 * empty title or message hides that view. The button and the back key cancel the dialog without
 * telling the listener. The close icon dismisses it and reports onCancel. Views are looked up in
 * initViews, so it must run after setContentView in onCreate.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.AntiAuthInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;

public class UnPerfectTipDialog extends Dialog {

    private AntiAuthInfo tipInfo;
    private OperateCenter.NameAuthSuccessListener authListener;

    /**
     * authInfo must be non-null, with non-null title, message and confirm button, since initViews
     * reads them without checks.
     */
    UnPerfectTipDialog(Context context, AntiAuthInfo authInfo, OperateCenter.NameAuthSuccessListener listener) {
        super(context, ResourceUtils.getStyleId("m4399FullscreenTheme"));
        tipInfo = authInfo;
        authListener = listener;
    }

    private void initViews() {
        AlignTextView title = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip_title"));
        title.setVisibility(tipInfo.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
        // The title uses line spacing 6 and text size 16; the message below uses 3 and 14.
        setTextStyle(title, ResourceUtils.getColorId("m4399_rec_color_black_333333"), 6, 16, tipInfo.getTitle().isEmpty() ? "" : tipInfo.getTitle());

        AlignTextView message = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip_content"));
        message.setVisibility(tipInfo.getMessage().isEmpty() ? View.GONE : View.VISIBLE);
        setTextStyle(message, ResourceUtils.getColorId("m4399_ope_bind_label_gray"), 3, 14, tipInfo.getMessage().isEmpty() ? "" : tipInfo.getMessage());

        TextView button = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_write"));
        button.setText(tipInfo.getConfirmButton().getText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() closes the dialog but does not call the listener; only the close icon
                // reports onCancel.
                cancel();
            }
        });
        findViewById(ResourceUtils.getViewId("m4399_ope_id_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (authListener != null) {
                    authListener.onCancel();
                }
            }
        });
    }

    /**
     * Resolves the color through the SDK-wide context rather than the dialog's own. lineSpacingId
     * is used directly as the spacing value, not looked up as a resource.
     */
    private void setTextStyle(AlignTextView view, int colorId, int lineSpacingId, int textSize, String string) {
        view.setTextColor(SdkContext.getInstance().getContext().getResources().getColor(colorId));
        view.setLineSpacing((float) lineSpacingId);
        view.setTextSize(textSize);
        view.setText(string);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the dialog never close it.
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_un_perfect_tip"));
        initViews();
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Back is consumed on both down and up, but only the up event cancels, so one press
        // cancels once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.cancel();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
