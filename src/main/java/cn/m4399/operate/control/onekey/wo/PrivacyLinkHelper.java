/*
 * Turns a TextView's text into a string with inline clickable spans. Each LinkSpec names a
 * substring and a listener. setLinkText finds the first occurrence of each substring, draws it in
 * the TextView's link colour without underline, and enables link movement so that taps reach the
 * listeners.
 */
package cn.m4399.operate.control.onekey.wo;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.TextLayoutUtils;

class PrivacyLinkHelper {
    private final TextView textView;

    /**
     * Pairs the substring to mark with the listener to call when it is tapped.
     */
    static class LinkSpec {
        String text;
        View.OnClickListener listener;

        LinkSpec(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    static LinkSpec createLink(String text, View.OnClickListener listener) {
        return new LinkSpec(text, listener);
    }

    PrivacyLinkHelper(TextView textView) {
        this.textView = textView;
    }

    /**
     * If a substring is missing, indexOf gives -1 and setSpan throws; the catch then returns plain
     * text with no links at all, even for specs that did match. Example: text "Read Terms" with
     * link "Terms" gets a span over 5..10.
     */
    private SpannableStringBuilder buildSpannable(String text, LinkSpec... links) {
        SpannableStringBuilder spannable;
        try {
            spannable = new SpannableStringBuilder(text);
            for (LinkSpec item : links) {
                // When the substring appears more than once, only its first occurrence is linked.
                int start = text.indexOf(item.text);
                spannable.setSpan(createClickableSpan(item.listener),
                        start, start + item.text.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            spannable = new SpannableStringBuilder(text);
        }
        return spannable;
    }

    private ClickableSpan createClickableSpan(final View.OnClickListener listener) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                listener.onClick(view);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The colour is read from the TextView each time the span is drawn, through
                // TextLayoutUtils.
                ds.setUnderlineText(false);
                ds.setColor(TextLayoutUtils.getLinkColor(textView));
            }
        };
    }

    void setLinkText(String text, LinkSpec... links) {

        textView.setText(buildSpannable(text, links));
        // ClickableSpan only receives taps when a LinkMovementMethod is set; the transparent
        // highlight removes the press tint.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
