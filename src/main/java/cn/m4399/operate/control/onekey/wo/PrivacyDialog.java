package cn.m4399.operate.control.onekey.wo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

/**
 * Asks to agree to the Unicom and 4399 privacy terms before a one-key login whose checkbox was
 * left unticked; each term's name opens it.
 */
abstract class PrivacyDialog extends Dialog {
    PrivacyDialog(Activity activity) {
        super(activity);
        setContentView(ResourceUtils.getLayoutId("ct_account_privacy_dialog"));
        TextView privacy = findViewById(ResourceUtils.getViewId("ct_account_dialog_privacy"));
        String unicom = ResourceUtils.getString("unicom_link_privacy_name");
        String account4399 = ResourceUtils.getString("m4399_ope_quick_auth_agreement");
        new PrivacyLinkHelper(privacy).setLinkText(
                activity.getString(ResourceUtils.getStringId("al_two_formatter_privacy_prompt"), unicom, account4399),
                PrivacyLinkHelper.createLink(unicom, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUnicomPrivacy();
                    }
                }),
                PrivacyLinkHelper.createLink(account4399, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        on4399Privacy();
                    }
                }));
        findViewById(ResourceUtils.getViewId("ct_account_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(ResourceUtils.getViewId("ct_account_dialog_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onAgree();
            }
        });
    }

    abstract void onAgree();

    abstract void onUnicomPrivacy();

    abstract void on4399Privacy();
}
