/*
 * Confirm dialog that asks for a phone number before an SMS recharge. It prefills the field from
 * the default shared preferences under "REGISTERPHONE". On confirm it checks that the trimmed
 * input is 11 characters starting with "1", stores it through RechargeSdkContext, calls the
 * ConfirmListener and closes. Cancel closes without calling the listener, and touching outside
 * never dismisses it.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.RechargeSdkContext;

public class SmsRechargeDialog extends Dialog {

    public interface ConfirmListener {
        /**
         * 确认回调接口
         */
        public void onConfirm();
    }

    /**
     * Called only after the number passes both checks, just before the dialog dismisses.
     */
    private ConfirmListener listener;

    public SmsRechargeDialog(Context context, ConfirmListener listener) {
        super(context, ResourceUtils.getStyle("m4399ConfirmTheme"));
        this.listener = listener;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch-down hides the soft keyboard for the focused view before the event is
        // dispatched normally, so tapping anywhere in the dialog closes the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null && v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout("m4399_rec_dialog_wo_h5"));
        final EditText phoneInput = (EditText) findViewById(ResourceUtils.getId("edt_tel"));
        // A null preference means nothing was stored, and the field stays empty.
        if (PreferenceManager.getDefaultSharedPreferences(SdkContext.getInstance().getContext())
                .getString("REGISTERPHONE", null) != null) {
            phoneInput
                    .setText(PreferenceManager.getDefaultSharedPreferences(SdkContext.getInstance().getContext())
                            .getString("REGISTERPHONE", ""));
        }
        findViewById(ResourceUtils.getId("alert_sure")).setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        String phoneNumber = phoneInput.getEditableText()
                                .toString().trim();
                        // Length is checked before the prefix: "12345678901" passes both,
                        // "23456789012" fails only the prefix check, and "1234" fails on length.
                        // Each failure shows a toast and keeps the dialog open.
                        if (phoneNumber.length() != 11) {
                            Toast.makeText(
                                    SdkContext.getInstance().getContext(),
                                    ResourceUtils.getString(
                                            "m4399_ope_perfect_info_phone_length_wrong"),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!phoneNumber.startsWith("1")) {
                            Toast.makeText(
                                    SdkContext.getInstance().getContext(),
                                    ResourceUtils.getString(
                                            "m4399_ope_bind_phone_wrong_format"),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The number is stored before the listener runs, so it is already set when
                        // onConfirm executes.
                        RechargeSdkContext.getInstance().setPhone(phoneNumber);
                        listener.onConfirm();
                        dismiss();
                    }
                });
        TextView tvCancel = (TextView) findViewById(ResourceUtils.getId("alert_cancel"));
        tvCancel.setText(ResourceUtils.getString("m4399_ope_cancel"));

        TextView confirmBtn = (TextView) findViewById(ResourceUtils.getId("alert_sure_tv"));
        confirmBtn.setText(ResourceUtils.getString("m4399_ope_activation_sure"));

        // Cancel only dismisses; the listener is not called.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
