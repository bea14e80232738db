/*
 * Clears a copy highlight one second after a tap by covering the same range with a transparent
 * background span and redrawing the text.
 */
package cn.m4399.operate.ui.widget;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

class ResetHighlightTask implements Runnable {
	final CopyableSpan span;
	final TextView view;

	ResetHighlightTask(CopyableSpan span, TextView view) {
		this.span = span;
		this.view = view;
	}

	/**
	 * The span's own prefix and spannable are redrawn, so the view shows the same text without the
	 * highlight.
	 */
	@Override
	public void run() {
		span.spannable.setSpan(new BackgroundColorSpan(0), span.start,
				span.end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.dialog.setTextWithSpan(view, span.tip, span.spannable);
	}
}
