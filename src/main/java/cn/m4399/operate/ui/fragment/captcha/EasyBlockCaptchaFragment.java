/*
 * Hosts a slider puzzle captcha. The image is loaded through BlockCaptchaPresenter from the url
 * argument, EasyBlockCaptchaLayout reports the slide offset, and that offset goes back to the
 * presenter for verification. The fragment implements both the layout's listener and the
 * presenter's callback, so it sits between them and reports a pass to the hosting activity.
 * refreshPending carries an immediate refresh across the asynchronous load so the countdown starts
 * only once the new image is shown.
 */
package cn.m4399.operate.ui.fragment.captcha;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.BlockCaptchaPresenter;
import cn.m4399.operate.CaptchaCallback;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.ui.widget.captcha.BlockCaptchaImage;
import cn.m4399.operate.ui.widget.captcha.EasyBlockCaptchaLayout;

/**
 * 滑块拼图验证码页面
 */
public class EasyBlockCaptchaFragment extends Fragment implements EasyBlockCaptchaLayout.BlockCaptchaListener,
        BlockCaptchaPresenter.BlockCaptchaCallback {
    private CaptchaCallback host;
    private EasyBlockCaptchaLayout captchaLayout;
    private BlockCaptchaPresenter presenter;

    // Get captcha data source
    private String url;

    /**
     * Set by an immediate refresh request and consumed by the next onCaptchaLoaded.
     */
    private boolean refreshPending = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // When the activity is invalid, no layout or presenter is created and the default view is
        // returned.
        if (ActivityGuard.isInvalid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Requires arguments holding fragment_url; the same value is reused for every reload.
        this.url = getArguments().getString("fragment_url");

        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_block_captcha_fragment"), container, false);
        captchaLayout = (EasyBlockCaptchaLayout) view.findViewById(ResourceUtils.getId("block_captcha_layout"));
        captchaLayout.setListener(this);
        presenter = new BlockCaptchaPresenter(this);

        // Enable loading view on captcha layout.
        captchaLayout.startRefreshing();
        captchaLayout.showLoading();

        presenter.loadCaptcha(this.url);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the activity does not implement CaptchaCallback.
        host = (CaptchaCallback) context;

        super.onAttach(context);
    }

   @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The null check covers the early return in onCreateView, where no presenter is made.
            presenter.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onSeekCompleted(int offsetX) {
        captchaLayout.startRefreshing();
        // Refreshing state stays on until the presenter answers through onCaptchaPassed or
        // onCaptchaCheckResult.
        presenter.verify(offsetX);
    }

    @Override
    public void onRefreshRequested(boolean refreshImmediated) {
        // Each refresh reloads from the same url; a failed load reaches onRequestFailed, which
        // also stops any countdown.
        captchaLayout.startRefreshing();
        captchaLayout.showLoading();

        presenter.loadCaptcha(url);

        if (refreshImmediated) {
            // 稍后展示倒计时
            refreshPending = true;
        }
    }

    @Override
    public void onCaptchaPassed() {
        captchaLayout.stopRefreshing();

        host.onVerifySuccess();
    }

    @Override
    public void onCaptchaCheckResult(String message) {
        // 如果是网络请求错误，则显示toast
        if (message.equals(ResourceUtils.getString("m4399_ope_verify_network_err_text"))) {
            ToastUtils.show(getContext(), message);
            captchaLayout.stopRefreshing();
            captchaLayout.resetSeekBar(false);
            return;
        }

        // 否则仅仅重置滑动条
        captchaLayout.resetSeekBar(true);
    }

    @Override
    public void onCaptchaLoaded(BlockCaptchaImage captcha) {
        captchaLayout.stopRefreshing();
        captchaLayout.showCaptcha(captcha);

        if (refreshPending) {
            refreshPending = false;
            captchaLayout.startCountdown();
        }
    }

    /**
     * Stopping the countdown here keeps a countdown from running over a captcha that failed to
     * load.
     */
    @Override
    public void onRequestFailed(String message) {
        captchaLayout.stopRefreshing();
        captchaLayout.stopCountdown();

        // 如果是网络错误，则显示toast
        if (message.equals(ResourceUtils.getString("m4399_ope_verify_network_err_text"))) {
            ToastUtils.show(getContext(), message);
        }
    }
}
