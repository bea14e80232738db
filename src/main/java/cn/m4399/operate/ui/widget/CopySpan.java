/*
 * A clickable part of the AntiAuthDialog tip that copies its text to the clipboard, shows a
 * success toast and briefly highlights itself. The highlight is a background span on the shared
 * spannable, made visible by redrawing through setTextWithSpan, and CopyResetRunnable clears it
 * 1000 ms later. The text is drawn gray without underline.
 */
package cn.m4399.operate.ui.widget;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;

class CopySpan extends ClickableSpan {
  final AntiAuthDialog dialog;
  final String copyText;
  final SpannableString spannable;
  final int start, end;
  /**
   * The plain prefix drawn before the spannable on each redraw, including the newline added
   * outside landscape.
   */
  final String displayText;

  CopySpan(AntiAuthDialog dialog, String copyText, SpannableString spannable, int start, int end,
      String displayText) {
    this.dialog = dialog;
    this.copyText = copyText;
    this.spannable = spannable;
    this.start = start;
    this.end = end;
    this.displayText = displayText;
  }

  @Override
  public void onClick(@NonNull View view) {
    ClipboardUtils.copyToClipboard(view.getContext(), copyText);
    ToastUtils.show(view.getContext(), ResourceUtils.getString("m4399_ope_copy_success"));
    spannable.setSpan(new BackgroundColorSpan(dialog.getContext().getResources()
        .getColor(ResourceUtils.getColorId("m4399_ope_selector_spannable_click"))), start, end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // LinkMovementMethod passes the TextView that holds the span, which is what makes this cast
    // hold.
    TextView textView = (TextView) view;
    dialog.setTextWithSpan(textView, displayText, spannable);
    // After 1000 ms the reset runnable redraws the same range with a transparent background.
    textView.postDelayed(new CopyResetRunnable(this, textView), 1000);
  }

  @Override
  public void updateDrawState(@NonNull TextPaint ds) {
    super.updateDrawState(ds);
    ds.setColor(
        dialog.getContext().getResources().getColor(ResourceUtils.getColorId("m4399_rec_color_gray_bbbbbb")));
    ds.setUnderlineText(false);
  }
}
