/*
 * Undoes the highlight from a CopySpan click by laying a transparent background span over the same
 * range of the shared spannable, then redraws the prefix and spannable into the view. CopySpan
 * posts it 1000 ms after the click.
 */
package cn.m4399.operate.ui.widget;

import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

class CopyResetRunnable implements Runnable {
  final CopySpan span;
  final TextView view;

  CopyResetRunnable(CopySpan copySpan, TextView view) {
    this.span = copySpan;
    this.view = view;
  }

  @Override
  public void run() {
    span.spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), span.start, span.end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.dialog.setTextWithSpan(view, span.displayText, span.spannable);
  }
}
