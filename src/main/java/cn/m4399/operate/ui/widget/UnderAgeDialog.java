/*
 * A full-screen under-age tip dialog with two buttons. The cancel button hands off to
 * CancelClickListener, which binds the stored name and ID card through the RealNameBinder;
 * AuthResultListener then reports the outcome. The next button and the back key both close this
 * dialog and open a NameAuthenticationDialog built from the same user data. CancelClickListener
 * and AuthResultListener read the package-visible fields directly, so those fields must stay set
 * while the dialog lives.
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
import cn.m4399.operate.NameAuthInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.control.accountcenter.RealNameBinder;

public class UnderAgeDialog extends Dialog {

    /**
     * Used to build the name-auth dialog here and the progress dialog in CancelClickListener.
     */
    Context context;

    /**
     * Passed to both the bind call and the name-auth dialog; the bind is skipped when either is
     * empty.
     */
    String userName;
    String idCard;
    private boolean isFromLogin;

    private AntiAuthInfo tipInfo;
    private NameAuthInfo authConfig;

    RealNameBinder accountController;
    OperateCenter.NameAuthSuccessListener authListener;
    /**
     * Kept so that a second name-auth dialog is not opened while one is still showing.
     */
    private NameAuthenticationDialog nameAuthDialog;

    // Whether the name-auth dialog opened by the back key is registered as a second-level dialog
    private boolean isSecondLevel;

    UnderAgeDialog(Context context1, boolean isFromLogin1, RealNameBinder controller, OperateCenter.NameAuthSuccessListener nameAuthListener,
                   String userName1, String idCard1, NameAuthInfo info, AntiAuthInfo tipInfo1) {
        super(context1, ResourceUtils.getStyleId("m4399FullscreenTheme"));
        context = context1;
        isFromLogin = isFromLogin1;
        accountController = controller;
        authListener = nameAuthListener;
        userName = userName1;
        idCard = idCard1;
        authConfig = info;
        tipInfo = tipInfo1;
        isSecondLevel = false;
    }

    private void initViews() {
        AlignTextView title = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip_title"));
        AlignTextView message = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip_content"));
        // Unlike the message, the title stays visible even when its text is empty.
        setTextStyle(title, ResourceUtils.getColorId("m4399_rec_color_black_333333"), 6, 16, tipInfo.getTitle().isEmpty() ? "" : tipInfo.getTitle());

        message.setVisibility(tipInfo.getMessage().isEmpty() ? View.GONE : View.VISIBLE);
        setTextStyle(message, ResourceUtils.getColorId("m4399_ope_bind_label_gray"), 3, 14, tipInfo.getMessage().isEmpty() ? "" : tipInfo.getMessage());

        TextView iKnow = (TextView) findViewById(ResourceUtils.getViewId("id_bind_cancel"));
        iKnow.setText(tipInfo.getCancelButton().getText());
        // Cancel starts the real-name bind rather than just closing the dialog.
        iKnow.setOnClickListener(new CancelClickListener(this));
        TextView next = (TextView) findViewById(ResourceUtils.getViewId("id_bind_submit"));
        next.setText(tipInfo.getConfirmButton().getText());
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name-auth dialog opens only with a context and a listener and when none is
                // already showing; this dialog is dismissed either way.
                if (context != null && authListener != null &&
                        (nameAuthDialog == null || !nameAuthDialog.isShowing())) {
                    nameAuthDialog = new NameAuthenticationDialog(context, isFromLogin, authListener, userName, idCard, authConfig);
                    nameAuthDialog.show();
                }
                dismiss();
            }
        });
    }

    private void setTextStyle(AlignTextView view, int colorId, int lineSpacingId, int textSize, String string) {
        view.setTextColor(SdkContext.getInstance().getContext().getResources().getColor(colorId));
        view.setLineSpacing((float) lineSpacingId);
        view.setTextSize(textSize);
        view.setText(string);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_under_age"));
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back dismisses first, then opens the name-auth dialog under the same conditions
                // as the next button.
                dismiss();
                if (context != null && authListener != null &&
                        (nameAuthDialog == null || !nameAuthDialog.isShowing())) {
                    nameAuthDialog = new NameAuthenticationDialog(context, isFromLogin, authListener, userName, idCard, authConfig);
                    if (isSecondLevel) {
                        // Registers the new dialog with the anti-fraud manager under the
                        // second-level key before it is shown.
                        SdkContext.getInstance().getAntiFraudManager().putDialog("second_level_dialog", nameAuthDialog);
                    }
                    nameAuthDialog.show();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Back is always consumed; other keys fall through to the default handling.
        return true;
    }

}
