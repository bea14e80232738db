/*
 * Opens links in a WapDialog instead of the default link handling. The touch point is mapped to a
 * character offset in the text, and any URLSpan at that offset is looked up there. Press selects
 * the link, and release opens its URL.
 */
package cn.m4399.operate.control.initilize;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ui.widget.WapDialog;

/**
 * Movement method that opens links in a {@link WapDialog} instead of a browser.
 */
public class UrlLinkMovementMethod extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only press and release are checked for links; all other actions go straight to the
        // superclass.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves screen coordinates into layout coordinates. For example, x=50 with a left
            // padding of 10 and scrollX 0 gives x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    String url = link[0].getURL();

                    // Load url in web controller
                    Context context = SdkContext.getInstance().getContext();
                    new WapDialog(context, url).show();
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                // Consumes the event so the superclass does not also act on the link.
                return true;
            } else {
                // A touch that misses every link clears the selection and then falls through to
                // the superclass.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
