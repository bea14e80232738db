/*
 * A customer-service contact dialog that inflates its own layout, closes on touches outside, and
 * routes taps on the QQ and phone entries to its own onClick. A QQ tap copies the qq field to the
 * clipboard and shows a confirmation toast. The phone entry is handled through contactHelper.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.PlaceholderInfo;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;

public class ContactServiceDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String qq;
    private PlaceholderInfo contactHelper;

    public ContactServiceDialog(Context context) {
        super(context);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a null parent, the inflater does not apply the root's layout_ attributes.
        setContentView(LayoutInflater.from(getContext()).inflate(
                ResourceUtils.getLayoutId("m4399_ope_contact_service_dialog"), null, false));

        setCanceledOnTouchOutside(true);

        LinearLayout llServiceQQ = (LinearLayout) findViewById(
                ResourceUtils.getViewId("m4399_ope_id_ll_service_qq"));
        LinearLayout llServicePhone = (LinearLayout) findViewById(
                ResourceUtils.getViewId("m4399_ope_id_ll_service_phone"));
        TextView tvServiceTip = (TextView) findViewById(
                ResourceUtils.getViewId("m4399_ope_id_tv_service_tip"));
        TextView tvServiceTime = (TextView) findViewById(
                ResourceUtils.getViewId("m4399_ope_id_tv_service_time"));

        TextView contactQQLabel = (TextView) findViewById(ResourceUtils.getViewId("contact_qq_label"));
        TextView contactPhoneLabel = (TextView) findViewById(ResourceUtils.getViewId("contact_phone_label"));
        TextView contactPhone = (TextView) findViewById(ResourceUtils.getViewId("contact_phone"));
        TextView contactQQ = (TextView) findViewById(ResourceUtils.getViewId("contact_qq"));

        // Both entries use this dialog as their click listener, and onClick tells them apart by
        // view id.
        contactPhone.setOnClickListener(this);
        contactQQ.setOnClickListener(this);
        contactHelper.getName();
        throw null;
    }

    @Override
    public void onClick(View v) {
        // The ids are resolved by name on every click and compared with the tapped view's id.
        if (v.getId() == ResourceUtils.getViewId("contact_qq")) {
            qq = ((TextView) v).getText().toString();
            ClipboardUtils.copyToClipboard(context, qq);
            ToastUtils.show(context, ResourceUtils.getString("m4399_ope_copy_qq_success"));
        } else if (v.getId() == ResourceUtils.getViewId("contact_phone")) {
            new StringBuilder().append("tel:");
            contactHelper.getUrl();
            throw null;
        }
    }
}
