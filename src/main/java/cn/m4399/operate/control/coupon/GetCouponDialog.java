/*
 * Shows a coupon-claim dialog. The caller stores the amount and validity strings through the
 * setters. The inherited lifecycle hooks then look up the views by resource name, fill them with
 * those strings and wire the claim button to the inherited success listener.
 */
package cn.m4399.operate.control.coupon;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.initilize.AbsBaseDialog;

public class GetCouponDialog extends AbsBaseDialog {
    private Button button;
    private TextView validityView;
    private TextView moneyView;
    private String moneyText;
    private String validityText;

    public GetCouponDialog(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((Dialog) this).setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_coupon"));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        button = ((Button) findViewById(ResourceUtils.getViewId("m4399_ope_id_btn_get")));
        moneyView = ((TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_money")));
        validityView = ((TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_validity")));
    }

    @Override
    protected void bindData() {
        super.bindData();
        if (moneyView != null) {
            moneyView.setText(moneyText);
        }
        // A validity string that was never set leaves the layout's own text in place.
        if (validityText != null) {
            validityView.setText(validityText);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // A click only notifies successListener, if one is set; nothing here dismisses the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (successListener != null) {
                    successListener.onSuccess();
                }
            }
        });
    }

    /**
     * The setters only store values, which reach the views when bindData runs, so call them before
     * that point.
     */
    public void setMoneyText(String moneyText) {
        this.moneyText = moneyText;
    }

    public void setValidityText(String validityText) {
        this.validityText = validityText;
    }
}
