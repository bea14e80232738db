/*
 * Hosts the tap-order captcha. EasyClickCaptchaView collects taps on an image and, once it has
 * four, this layout forwards them to a ClickCaptchaListener. The owner switches between
 * showLoading and showCaptcha; showCaptcha swaps the image, sets the hint text and clears earlier
 * markers. After a rejected answer, showVerifyFailed restyles the hint bar. A refresh icon asks
 * the listener for a new image, and startCountdown can hide that icon for three timer ticks; the
 * timer shares its countdown number with startCountdown.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

import java.util.List;

public class EasyClickCaptchaLayout extends RelativeLayout
        implements View.OnClickListener, EasyClickCaptchaView.ClickResultListener {
    private View loadingView;
    private LoadingView refreshView;
    private TextView countdownText;
    private int countdown = 3;
    private EasyClickCaptchaView captchaView;
    private EasyClickCaptchaLayout.ClickCaptchaListener listener;
    private TextView barText;

    public EasyClickCaptchaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyClickCaptchaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View root = LayoutInflater.from(getContext())
                .inflate(ResourceUtils.getLayout("m4399_ope_easy_click_captcha_view"), this);

        loadingView = root.findViewById(ResourceUtils.getId("click_captcha_loading_view"));
        // The refresh icon and the countdown text are looked up by the same id names that the
        // slider layout uses.
        refreshView = (LoadingView) root.findViewById(ResourceUtils.getId("seek_captcha_refresh_progress"));
        captchaView = (EasyClickCaptchaView) root.findViewById(ResourceUtils.getId("click_captcha_view"));
        countdownText = (TextView) root.findViewById(ResourceUtils.getId("seek_captcha_refresh_countdown"));
        barText = (TextView) root.findViewById(ResourceUtils.getId("click_captcha_bar"));

        captchaView.setListener(this);
        refreshView.setOnClickListener(this);
        // The layout starts in the loading state, with the image hidden and the hint bar empty.
        showLoading();
    }

    /**
     * Ticks arrive roughly once a second for three seconds. Each tick shows the current number and
     * then decrements it; onFinish brings the refresh icon back.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            countdownText.setText(String.valueOf(countdown));
            countdown--;
        }

        @Override
        public void onFinish() {
            countdownText.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    };

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        captchaView.setVisibility(View.INVISIBLE);
        barText.setText("");
        barText.setBackgroundResource(ResourceUtils.getDrawable("m4399_ope_click_catpcha_text_bar_bg"));
    }

    public void showCaptcha(Bitmap bmp, String tips) {
        loadingView.setVisibility(View.INVISIBLE);
        captchaView.setVisibility(View.VISIBLE);
        barText.setText(tips);
        barText.setTextColor(Color.parseColor("#999999"));
        barText.setBackgroundResource(ResourceUtils.getDrawable("m4399_ope_click_catpcha_text_bar_bg"));
        // getHeight is the laid-out height, which is 0 before the first layout pass. Corners are
        // then rounded by 5 dp.
        bmp = BitmapUtils.scaleBitmap(bmp, captchaView.getHeight());
        bmp = BitmapUtils.roundCorners(bmp, BitmapUtils.dpToPx(getContext(), 5));
        captchaView.setImageBitmap(bmp);
        // Clearing the markers also resets numbering to 1, so each new image starts a fresh set of
        // four taps.
        captchaView.clear();
    }

    public void showVerifyFailed() {
        // Only the hint bar is restyled; the markers stay until showCaptcha clears them, and the
        // view ignores taps while four are present.
        barText.setText("验证失败");
        barText.setTextColor(Color.WHITE);
        barText.setBackgroundResource(ResourceUtils.getDrawable("m4399_ope_click_catpcha_text_bar_fail_bg"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId("seek_captcha_refresh_progress")) {
            if (listener != null) {
                listener.onRefreshRequested(true);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPointsSelected(List<Pair<Integer, Integer>> points) {
        if (listener != null) {
            // The points arrive already scaled by the captcha view to its 544x306 reference size.
            listener.onCaptchaSubmitted(points);
        }
    }

    public interface ClickCaptchaListener {
        void onCaptchaSubmitted(List<Pair<Integer, Integer>> pos);

        void onRefreshRequested(boolean userClicked);
    }

    public void setListener(EasyClickCaptchaLayout.ClickCaptchaListener listener) {
        this.listener = listener;
    }

    public void startRefreshing() {
        refreshView.startLoading();
    }

    public void stopRefreshing() {
        refreshView.stopLoading();
    }

    public void startCountdown() {
        // Resetting before start makes a repeated countdown show 3 again.
        countdown = 3;
        countdownText.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        countDownTimer.start();
    }

    public void stopCountdown() {
        // Cancelling skips onFinish, so the visibility that onFinish would restore is set here
        // directly.
        countDownTimer.cancel();
        countdownText.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
    }
}
