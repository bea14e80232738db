/*
 * Shows an under-age notice built from an AntiAuthInfo: a title and an optional message, both
 * styled in code, plus cancel and confirm buttons labelled from the info. Each button passes this
 * dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE to its listener and leaves dismissal to that
 * listener. Outside touches are ignored, but back can still cancel the dialog because
 * setCancelable is never called.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.AntiAuthInfo;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;

public class AntiAuthUnderAgeDialog extends Dialog {
  private AntiAuthInfo authInfo;
  private DialogInterface.OnClickListener cancelListener;
  private DialogInterface.OnClickListener submitListener;

  /**
   * Only stores the info and listeners; views are looked up in onCreate.
   */
  AntiAuthUnderAgeDialog(Context context, final AntiAuthInfo authInfo,
      final DialogInterface.OnClickListener cancelListener,
      final DialogInterface.OnClickListener submitListener) {
    super(context, ResourceUtils.getStyleId("m4399FullscreenTheme"));
    this.authInfo = authInfo;
    this.cancelListener = cancelListener;
    this.submitListener = submitListener;
  }

  private void initViews() {
    AlignTextView tip = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip_title"));
    AlignTextView tipContent = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip_content"));
    int color = ResourceUtils.getColorId("m4399_rec_color_black_333333");
    String content = authInfo.getTitle().isEmpty() ? "" : authInfo.getTitle();
    // Title: black, line spacing 6, size 16. The message below uses gray, spacing 3 and size 14.
    styleText(tip, color, 6, 16, content);
    // The message view becomes GONE when the message is empty, but it is still styled and filled.
    tipContent.setVisibility(authInfo.getMessage().isEmpty() ? View.GONE : View.VISIBLE);
    color = ResourceUtils.getColorId("m4399_ope_bind_label_gray");
    String contentDetail = authInfo.getMessage().isEmpty() ? "" : authInfo.getMessage();
    styleText(tipContent, color, 3, 14, contentDetail);

    TextView cancelBt = (TextView) findViewById(ResourceUtils.getViewId("id_bind_cancel"));
    cancelBt.setText(authInfo.getCancelButton().getText());
    cancelBt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener receives this dialog so it can dismiss it or, as RetryListener does, pass
        // it on to submitRealName.
        cancelListener.onClick(AntiAuthUnderAgeDialog.this, DialogInterface.BUTTON_NEGATIVE);
      }
    });

    TextView submitBt = (TextView) findViewById(ResourceUtils.getViewId("id_bind_submit"));
    submitBt.setText(authInfo.getConfirmButton().getText());
    submitBt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitListener.onClick(AntiAuthUnderAgeDialog.this, DialogInterface.BUTTON_POSITIVE);
      }
    });
  }

  private void styleText(AlignTextView textView, int color, int spacingAdd, int size,
      String content) {
    // The colour is resolved through SdkContext's context, not the dialog's own.
    textView.setTextColor(SdkContext.getInstance().getContext().getResources().getColor(color));
    textView.setLineSpacing(spacingAdd);
    textView.setTextSize(size);
    textView.setText(content);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCanceledOnTouchOutside(false);

    setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_under_age"));
    initViews();
  }
}
