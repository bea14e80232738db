/*
 * Hosts the slider captcha. A seek bar moves a puzzle block that EasySeekCaptchaView draws, and
 * releasing the bar sends the block's offset, scaled to a 544-pixel width, to a
 * BlockCaptchaListener. The owner switches between a loading state (showLoading) and a playable
 * state (showCaptcha). After a result, resetSeekBar slides the block back and then asks the
 * listener for a new image. A refresh icon also requests a new image, and startCountdown can swap
 * that icon for a three-step countdown whose number the timer shares with it.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class EasyBlockCaptchaLayout extends RelativeLayout
        implements View.OnClickListener, TextSeekBar.SeekBarListener {
    private EasySeekCaptchaView seekView;
    private TextSeekBar seekBar;

    private View loadingView;
    private LoadingView refreshView;
    private TextView countdownText;
    /**
     * The next number the countdown shows. startCountdown resets it to 3 and each timer tick
     * decrements it.
     */
    private int countdown = 3;

    /**
     * The seek bar position for a fresh puzzle, 20 below where the block's movable range begins.
     */
    private int startProgress;

    private BlockCaptchaListener listener;

    public interface BlockCaptchaListener {
        void onSeekCompleted(int shift);

        /**
         * userClicked is true when the refresh icon was tapped and false when the request follows
         * the reset animation.
         */
        void onRefreshRequested(boolean userClicked);
    }

    public EasyBlockCaptchaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyBlockCaptchaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final View root = LayoutInflater.from(getContext())
                .inflate(ResourceUtils.getLayout("m4399_ope_easy_block_captcha_view"), this);

        seekBar = (TextSeekBar) root
                .findViewById(ResourceUtils.getId("seek_captcha_bar"));
        seekView = (EasySeekCaptchaView) root
                .findViewById(ResourceUtils.getId("seek_captcha_view"));
        loadingView = root.findViewById(ResourceUtils.getId("seek_captcha_loading_view"));
        refreshView = (LoadingView) root
                .findViewById(ResourceUtils.getId("seek_captcha_refresh_progress"));
        countdownText = (TextView) root
                .findViewById(ResourceUtils.getId("seek_captcha_refresh_countdown"));

        refreshView.setOnClickListener(this);

        seekBar = (TextSeekBar) findViewById(ResourceUtils.getId("seek_captcha_bar"));
        // The sizes come from the captcha view's layout attributes, so they are known here before
        // layout. With a width of 600, baseShift is 50, startProgress is 30 and the bar max is
        // 550. EasySeekCaptchaView clamps progress to 50..550 and stores an offset of 0..500.
        final int baseShift = seekView.getW() / 12;
        seekView.setBaseOffset(baseShift);
        startProgress = baseShift - 20;
        seekBar.setMax(seekView.getW() - baseShift);
        seekBar.setProgress(startProgress);
        seekBar.setListener(this);
    }

    /**
     * Ticks arrive about once a second for three seconds. Each tick shows the current number and
     * then decrements it, and onFinish brings the refresh icon back.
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
        // Stops the timer so its callbacks no longer change views after the layout leaves the
        // window.
        countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSeek(int progress) {
        // The captcha view clamps progress and subtracts its base offset. Any progress below
        // baseShift, including startProgress, leaves the block at offset 0.
        seekView.setOffset(progress);
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekStop() {
        // Offset scaled to a 544-pixel reference width.
        int shift = 544 * seekView.getOffset() / seekView.getW();
        // With offset 150 on a 600-pixel view, shift is 544 * 150 / 600 = 136. Multiplying before
        // dividing keeps integer precision.
        if (listener != null) {
            listener.onSeekCompleted(shift);
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        seekView.setVisibility(View.INVISIBLE);
        // The bar is parked at 0 and made untouchable until showCaptcha re-enables it with a new
        // image.
        seekBar.jumpTo(0);
        seekBar.setTouchable(false);
    }

    public void resetSeekBar(boolean animate) {
        if (!animate) {
            seekBar.jumpTo(startProgress);
        } else {
            seekBar.animateTo(startProgress);
        }
        // Once the block has slid back to 0, the listener is asked for a new image with
        // userClicked false.
        seekView.animateReset(new EasySeekCaptchaView.SlideResetListener() {
            @Override
            public void onResetEnd() {
                if (listener != null) {
                    listener.onRefreshRequested(false);
                }
            }
        });
    }

    public void startRefreshing() {
        refreshView.startLoading();
    }

    public void stopRefreshing() {
        refreshView.stopLoading();
    }

    public void showCaptcha(BlockCaptchaImage blocks) {
        loadingView.setVisibility(View.INVISIBLE);
        seekView.setVisibility(View.VISIBLE);
        // The bitmaps are replaced inside the passed object. The caller's instance therefore ends
        // up holding the resized versions, which setBlocks hands to the captcha view.
        blocks.background = BitmapUtils.scaleBitmap(blocks.background, seekView.getH());
        blocks.background = BitmapUtils.roundCorners(blocks.background, BitmapUtils.dpToPx(getContext(), 6));
        blocks.block = BitmapUtils.scaleBitmap(blocks.block, seekView.getH());
        seekView.setBlocks(blocks);
        seekBar.setProgress(startProgress);
        seekBar.setTouchable(true);
    }

    public void startCountdown() {
        countdown = 3;
        countdownText.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        countDownTimer.start();
    }

    public void stopCountdown() {
        countDownTimer.cancel();
        countdownText.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
    }

    public void setListener(BlockCaptchaListener listener) {
        this.listener = listener;
    }
}
