package cn.m4399.operate;

import android.widget.TextView;

/**
 * Colours of a text view's links.
 */
public class TextLayoutUtils {
    public static int getLinkColor(TextView textView) {
        return textView.getLinkTextColors() != null
                ? textView.getLinkTextColors().getDefaultColor() : textView.getCurrentTextColor();
    }
}
