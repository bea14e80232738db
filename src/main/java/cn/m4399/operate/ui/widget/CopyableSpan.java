/*
 * Makes a piece of the tip text tappable. A tap copies the piece to the clipboard, shows a toast
 * and highlights the piece. It redraws the tip text and posts a ResetHighlightTask that removes
 * the highlight one second later. start and end mark the piece inside spannable, and tip is the
 * plain prefix redrawn in front of it.
 */
package cn.m4399.operate.ui.widget;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;

class CopyableSpan extends ClickableSpan {
	final String text;
	final SpannableString spannable;
	final int start;
	final int end;
	final String tip;
	final NameAuthenticationDialog dialog;

	CopyableSpan(NameAuthenticationDialog dialog, String text, SpannableString spannable, int start, int end, String tip) {
		this.dialog = dialog;
		this.text = text;
		this.spannable = spannable;
		this.start = start;
		this.end = end;
		this.tip = tip;
	}

	/**
	 * The highlight is a new span added to the shared spannable. The TextView must be redrawn
	 * through setTextWithSpan to show it, because the view holds its own copy of the text.
	 */
	@Override
	public void onClick(@NonNull View widget) {
		ClipboardUtils.copyToClipboard(widget.getContext(),
				text);
		ToastUtils.show(widget.getContext(),
				ResourceUtils
						.getString("m4399_ope_copy_success"));
		// The colour is read from the dialog's resources, so the dialog must still hold a context
		// when the span is tapped.
		spannable.setSpan(
				new BackgroundColorSpan(dialog.getContext().getResources()
						.getColor(ResourceUtils
								.getColorId("m4399_ope_selector_spannable_click"))),
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView textView = (TextView) widget;
		dialog.setTextWithSpan(textView,
				tip, spannable);
		// The reset runs on the view's handler 1000 ms later with the same view and span.
		textView.postDelayed(new ResetHighlightTask(this, textView),
				1000);
	}

	/**
	 * Draws the piece in the gray resource colour without the default link underline.
	 */
	@Override
	public void updateDrawState(@NonNull TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(dialog.getContext().getResources()
				.getColor(ResourceUtils
						.getColorId("m4399_rec_color_gray_bbbbbb")));
		ds.setUnderlineText(false);
	}
}
