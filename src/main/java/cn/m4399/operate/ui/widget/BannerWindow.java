/*
 * Shows a small banner as a sub-window in the top end corner of the current activity, holding HTML
 * text with an optional clickable button text after it. Callers first call attach, which stores
 * the view, fills its text and installs a swipe-to-close touch handler. They then call show, which
 * adds the view through the activity's WindowManager, and dismiss removes it again. A static flag,
 * shared by every instance, records whether a banner is on screen. While it is set, show calls
 * dismiss on this instance before adding the view.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.BannerEntry;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;

public class BannerWindow {
    private View bannerView;
    /**
     * Created once and reused by every show call, so values set in the constructor and flags from
     * earlier calls carry over.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private WindowManager windowManager;
    /**
     * Static, so one instance's show or dismiss changes what every other instance sees.
     */
    private static boolean showing = false;

    public BannerWindow() {
        // With TOP|END gravity, the x and y offsets set in show count inward from the top and end
        // edges rather than from the top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.windowAnimations = ResourceUtils.getStyleId("m4399AnimBanner");
    }

    /**
     * If the entry's action lacks a link or button text, the content is shown as plain HTML with
     * no clickable part. Otherwise the button text is appended on the same line, and after layout
     * it may be rebuilt onto its own line.
     */
    private void setBannerContent(final BannerEntry bannerEntry, final View.OnClickListener clickListener) {
        final TextView contentText = (TextView) bannerView.findViewById(ResourceUtils.getViewId("m4399_ope_id_banner_content"));
        final String btnTx = bannerEntry.getAction().getButtonText();
        final String content = bannerEntry.getContent();
        if (TextUtils.isEmpty(bannerEntry.getAction().getLink()) || TextUtils.isEmpty(btnTx)) {
            contentText.setText(Html.fromHtml(content));
            return;
        }

        appendText(true, contentText, btnTx, content, clickListener);

        // 按钮文字在末行过短时改为换行显示
        contentText.post(new Runnable() {
            @Override
            public void run() {
                if (contentText.getLineCount() > 1) {
                    Layout layout = contentText.getLayout();
                    int lastLineEnd = layout.getLineEnd(contentText.getLineCount() - 1);
                    int secondLastLineEnd = layout.getLineEnd(contentText.getLineCount() - 2);
                    // Counts the characters on the last line, e.g. line ends at 37 and 40 give 3.
                    // That is fewer than 4, so the text is rebuilt with a line break before the
                    // button text.
                    int width = lastLineEnd - secondLastLineEnd;
                    if (width < 4) {
                        // The rebuilt text is not checked again, so this relayout happens at most
                        // once per setBannerContent call.
                        appendText(false, contentText, btnTx, content, clickListener);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the whole text from the content each time, so a second call replaces the first
     * result instead of appending the button twice. When onLine is false, a newline goes before
     * the button text.
     */
    private void appendText(boolean onLine, final TextView contentText, final String btnTx, String content, final View.OnClickListener clickListener) {
        contentText.setText(Html.fromHtml(content));
        // An ideographic space separates the content from the button text.
        contentText.append("\u3000");
        // A transparent highlight colour hides the background flash that a ClickableSpan otherwise
        // shows when tapped.
        contentText.setHighlightColor(SdkContext.getInstance().getContext().getResources().getColor(android.R.color.transparent));
        SpannableStringBuilder shareBody = buildClickableText(btnTx, clickListener);
        if (!onLine) {
            contentText.append("\n");
        }
        contentText.append(shareBody);
        // Without LinkMovementMethod, touches never reach the ClickableSpan and the button text
        // would not respond.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wraps the whole button text in one ClickableSpan that forwards taps to the caller's
     * listener.
     */
    private SpannableStringBuilder buildClickableText(final String btnTx, final View.OnClickListener
            clickListener) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(btnTx);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                clickListener.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(SdkContext.getInstance().getContext().getResources().getColor(ResourceUtils.getColorId("m4399_ope_verify_sms_title_color")));
            }
        };
        spannableBuilder.setSpan(clickSpan, 0, btnTx.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableBuilder;
    }

    /**
     * Requires a prior attach, because the stored banner view is what gets added.
     */
    public BannerWindow show() {
        Activity activity = SdkContext.getInstance().getCurrentActivity();
        if (showing) {
            dismiss();
        }
        // With no live activity, a toast is shown and no window is added, leaving the showing flag
        // as dismiss left it.
        if (activity == null || activity.isFinishing()) {
            ToastUtils.show(SdkContext.getInstance().getContext(),ResourceUtils.getString("m4399_ope_process_killed"));
            return this;
        }
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return this;
        }
        // A sub-window must carry its parent's token, which is why the decor view's window token
        // is set just below.
        layoutParams.type = WindowManager.LayoutParams.FIRST_SUB_WINDOW;
        layoutParams.width = activity.getResources().getDimensionPixelSize(ResourceUtils.getResId("m4399_ope_banner_width", "dimen"));
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // NOT_FOCUSABLE lets key input keep going to the activity while the banner is up; OR-ing
        // keeps any flags set before.
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        // The x and y offsets both read the same dimension, so the banner sits the same distance
        // from the end edge and the top edge.
        layoutParams.x = activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("m4399_ope_bind_input_margin_left"));
        layoutParams.y = activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("m4399_ope_bind_input_margin_left"));
        windowManager.addView(bannerView, layoutParams);
        showing = true;
        return this;
    }

    /**
     * Must run before show; returns this so show can be chained.
     */
    public BannerWindow attach(View bannerView, BannerEntry bannerEntry, final View.OnClickListener clickListener) {
        this.bannerView = bannerView;
        // 向右滑动超过 120 像素时关闭横幅
        bannerView.setOnTouchListener(new View.OnTouchListener() {
            private float touchedX;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchedX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a rightward drag counts: a down at x=30 and an up at x=200 give
                        // 170, which is over 120 and dismisses. Leftward drags give negative
                        // values and never dismiss.
                        float delta = event.getX() - touchedX;
                        if (delta > 120) {
                            dismiss();
                        }
                        break;
                    default:
                        break;
                }
                // Returning true claims the down event, which is needed for the matching up to
                // reach this listener.
                return true;
            }
        });

        setBannerContent(bannerEntry, clickListener);
        return this;
    }

    /**
     * Does nothing before show has obtained a window manager. The flag is cleared only after a
     * successful removal; a failure is printed and swallowed, and the flag stays set.
     */
    public BannerWindow dismiss() {
        if (windowManager != null && bannerView != null) {
            try {
                windowManager.removeViewImmediate(bannerView);
                showing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
