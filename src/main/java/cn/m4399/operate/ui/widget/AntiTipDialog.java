/*
 * Shows a tip that cannot be cancelled: title, destroy text and tip are rendered from HTML in an
 * AntiTipInfo, and there are a negative and a positive button. Labels come from the info's button
 * array by position, index 0 for negative and 1 for positive, and a missing entry leaves that
 * label empty. Clicks pass BUTTON_NEGATIVE or BUTTON_POSITIVE to the given listeners; the dialog
 * does not dismiss itself.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.AntiTipInfo;
import cn.m4399.operate.ResourceUtils;

/**
 * Anti-addiction tip dialog with up to two buttons.
 */

public class AntiTipDialog extends Dialog {

  private DialogInterface.OnClickListener negativeListener;
  private DialogInterface.OnClickListener positiveListener;
  private AntiTipInfo tipInfo;

  public AntiTipDialog(Context context, AntiTipInfo tipInfo,
      DialogInterface.OnClickListener negativeListener,
      DialogInterface.OnClickListener positiveListener) {
    super(context, ResourceUtils.getStyleId("m4399DialogStyle"));

    this.tipInfo = tipInfo;
    this.negativeListener = negativeListener;
    this.positiveListener = positiveListener;
  }

  private void initViews() {
    TextView tvTitle = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_title"));
    TextView tvDestroyText = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_destroy"));
    TextView tvPunishText = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip"));
    TextView btnNegative = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_negative"));
    TextView btnPositive = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_positive"));
    View line = findViewById(ResourceUtils.getViewId("m4399_ope_id_view_line"));

    // The divider shows only for exactly two buttons; for example, one button gives a hidden
    // divider, a negative label and an empty positive label.
    line.setVisibility(tipInfo.getButtons() != null && tipInfo.getButtons().length == 2
        ? View.VISIBLE : View.GONE);
    // Html.fromHtml lets the configured strings carry markup.
    tvTitle.setText(Html.fromHtml(tipInfo.getTitle()));
    tvDestroyText.setText(Html.fromHtml(tipInfo.getDestroyText()));
    tvPunishText.setText(Html.fromHtml(tipInfo.getTip()));
    btnNegative.setText(tipInfo.getButtons() == null || tipInfo.getButtons().length < 1
        ? "" : tipInfo.getButtons()[0].getLabel());
    btnPositive.setText(tipInfo.getButtons() == null || tipInfo.getButtons().length < 2
        ? "" : tipInfo.getButtons()[1].getLabel());

    // Both buttons get listeners even when their label is empty, so a tap on either still reaches
    // its listener.
    btnNegative.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        negativeListener.onClick(AntiTipDialog.this, DialogInterface.BUTTON_NEGATIVE);
      }
    });
    btnPositive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        positiveListener.onClick(AntiTipDialog.this, DialogInterface.BUTTON_POSITIVE);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCanceledOnTouchOutside(false);
    // Neither back nor outside touches close it, so the listeners are the only exit.
    setCancelable(false);
    setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_anti_tip"));

    initViews();
  }
}
