/*
 * Hosts a click-the-characters captcha. The image and its prompt codes load through
 * ClickCaptchaPresenter, EasyClickCaptchaLayout reports the clicked points, and the presenter
 * verifies them; a pass is reported to the hosting CaptchaCallback activity. After a wrong answer
 * the failure state shows first, then retryTask reloads a new captcha 800 ms later through
 * retryHandler. refreshPending makes the countdown start once a requested refresh has actually
 * loaded.
 */
package cn.m4399.operate.ui.fragment.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.CaptchaCallback;
import cn.m4399.operate.ClickCaptchaPresenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.ui.widget.captcha.EasyClickCaptchaLayout;

import java.util.List;

/**
 * 文字点选验证码页面
 */
public class EasyClickCaptchaFragment extends Fragment implements EasyClickCaptchaLayout.ClickCaptchaListener,
        ClickCaptchaPresenter.ClickCaptchaCallback {
    private CaptchaCallback host;
    private EasyClickCaptchaLayout captchaLayout;
    private ClickCaptchaPresenter presenter;

    // Get captcha data source
    private String url;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler retryHandler = new Handler();

    private boolean refreshPending = false;

    // 点选验证错误后重新加载验证码
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // 正在加载验证码图片
            captchaLayout.showLoading();
            presenter.loadCaptcha(url);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (ActivityGuard.isInvalid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Requires arguments holding fragment_url; retries and refreshes reuse this value.
        this.url = getArguments().getString("fragment_url");

        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_click_captcha_fragment"), container, false);
        captchaLayout = (EasyClickCaptchaLayout) view.findViewById(ResourceUtils.getId("click_captcha_layout"));
        captchaLayout.setListener(this);
        presenter = new ClickCaptchaPresenter(this);

        // 显示加载中
        captchaLayout.startRefreshing();
        captchaLayout.showLoading();

        // 加载验证码图片
        presenter.loadCaptcha(url);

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
            presenter.release();
        }
        // Removing the pending retry keeps it from touching captchaLayout and presenter after the
        // view is gone.
        retryHandler.removeCallbacks(retryTask);

        super.onDestroyView();
    }

    @Override
    public void onCaptchaSubmitted(List<Pair<Integer, Integer>> clicks) {
        captchaLayout.startRefreshing();
        // Clicks are passed as (x, y) integer pairs in the order the layout collected them.
        presenter.verify(clicks);
    }

    @Override
    public void onRefreshRequested(boolean refreshImmediated) {
        captchaLayout.startRefreshing();
        captchaLayout.showLoading();

        presenter.loadCaptcha(url);
        // Assigned directly, so a non-immediate refresh also clears a countdown still pending from
        // an earlier request.
        refreshPending = refreshImmediated;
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
            return;
        }

        // 先显示错误，稍后再请求新的验证码
        captchaLayout.showVerifyFailed();
        // Removing before posting keeps at most one retry queued: two quick failures give a single
        // reload 800 ms after the second.
        retryHandler.removeCallbacks(retryTask);
        retryHandler.postDelayed(retryTask, 800);
    }

    @Override
    public void onCaptchaLoaded(Bitmap captcha, String codes) {
        captchaLayout.stopRefreshing();
        captchaLayout.showCaptcha(captcha, codes);

        if (refreshPending) {
            refreshPending = false;
            captchaLayout.startCountdown();
        }
    }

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
