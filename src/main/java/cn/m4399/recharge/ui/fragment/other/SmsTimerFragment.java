/*
 * After an SMS payment, counts down and polls a remote endpoint once per tick for the order's
 * status, delivering at most one PayResult to the registered PayCallback. readArguments derives
 * the timeout from the pay type or the channel rule. onStart starts an InquiryTimer that queries
 * and decrements leftMillis each second, and onStop cancels it. A success response ends the
 * countdown with a success result. Otherwise a failed or empty query after the time is used up, or
 * the timer's finish, reports a timeout or pending result. The shared resultSent flag lets only
 * the first of these paths reach the callback.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.PayChannelRegistry;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.PayCallback;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayMethod;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 短信支付后倒计时并轮询支付结果的页面.
 */
public class SmsTimerFragment extends BaseFragment {
    private int payType;
    private PayMethod payConfig;
    /**
     * Milliseconds still to poll; it starts at timeoutMillis and drops by 1000 on each tick, and
     * notifyTimeout reports only once it reaches zero.
     */
    private long leftMillis;
    private long timeoutMillis;
    private InquiryTimer countdownTimer;
    private PayCallback resultCallback;
    private String orderNo;
    /**
     * Set as soon as any JSON response is parsed; buildFinalResult uses it for pay type 39 to tell
     * a pending result from a no-response one.
     */
    private boolean responseReceived;
    /**
     * Each of the three reporting paths checks and then sets this flag, so the callback receives
     * at most one result.
     */
    private boolean resultSent;

    private void initNavBar() {
        navBar = (RechargeNavBarView) findView("nav");

        // Needs payConfig, which readArguments loads from the registry.
        navBar.setLeftText(payConfig.rule.fullName);
        navBar.setRightVisible(false);
        navBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
            }
        });
    }

    private void showLeftTime() {
        TextView tvTime;

        // Shows whole seconds: leftMillis 2000 gives "2" in the accent colour, combined with the
        // hint. Nothing is shown if the view is missing or the timeout is not above 1 ms.
        if ((tvTime = (TextView) findView("left_time_text")) != null && hasTimeRemaining()) {
            tvTime.setVisibility(View.VISIBLE);

            String num = String.valueOf(leftMillis / 1000);
            String hint = getString("m4399_rec_duanxin_timer");
            tvTime.setText(ParseUtils.buildSpannable(num, hint,
                    new CharacterStyle[]{new ForegroundColorSpan(0xffff7f17)}));
        }
    }

    private boolean hasTimeRemaining() {
        return timeoutMillis > 1L;
    }

    private class InquiryTimer extends CountDownTimer {
        public InquiryTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reached only if the countdown was not cancelled, and reports buildFinalResult unless
            // an earlier path already reported.
            if (!resultSent) {
                resultCallback.onPayResult(buildFinalResult());
                resultSent = true;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick fires one asynchronous query and then decrements, so at most
            // timeoutMillis/1000 queries are sent; for 3000 ms they go out while leftMillis is
            // 3000, 2000 and 1000.
            if (leftMillis > 0) {
                // 每隔 1 秒轮询一次：远程查询 + 提示
                queryPayResult();
                leftMillis -= 1000;
                showLeftTime();
            }
        }
    }

    /**
     * Response handlers run asynchronously, so by the time they fire, onTick has already
     * decremented leftMillis.
     */
    private void queryPayResult() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        final String url = "https://pay.example/sdk_pay_notify.php?ac=display&porder="
                + orderNo;

        Logger.debug("inquiryPayResult, url: " + url);

        httpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("inquiryPayResult, onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");

                // A null body is handled the same as a failed request.
                if (response == null) {
                    notifyTimeout();
                } else {
                    handlePayResponse(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("inquiryPayResult, onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");
                notifyTimeout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("inquiryPayResult, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");
                notifyTimeout();
            }
        });
    }

    private void handlePayResponse(JSONObject response) {
        responseReceived = true;
        final int paySuccess = 1;
        // Success needs all three fields: upstat 1, order_stat "1" and stat "success". Any other
        // response only marks responseReceived, and polling continues.
        if (response.optInt("upstat") == paySuccess && response.optString("order_stat").equals("1")
                && response.optString("stat").equals("success")) {
            // Cancelling stops further ticks and also prevents onFinish from running.
            countdownTimer.cancel();
            PayResult result = new PayResult(payType, 9000,
                    getResultMessage(9000), orderNo, "");
            if (!resultSent) {
                resultCallback.onPayResult(result);
                resultSent = true;
            }
        }
    }

    private void notifyTimeout() {
        // Failures while time remains are ignored so a later tick can retry; only once leftMillis
        // has reached zero is a 7003 result with the channel hint sent.
        if (leftMillis <= 0 && !resultSent) {
            PayResult result = new PayResult(payType, 7003,
                    getResultMessage(7003), orderNo,
                    this.buildHintMessage());
            resultCallback.onPayResult(result);
            resultSent = true;
        }
    }

    private String buildHintMessage() {
        // Hint is the prefix string followed by the channel rule's intro.
        return getString("m4399_rec_sms_hint_prefix") + payConfig.rule.intro;
    }

    private PayResult buildFinalResult() {
        PayResult result = null;

        // For pay type 39, any received response gives 9002 with the inquiring message, and no
        // response gives 3002 with the no-response tip; every other type gets 9002 with the
        // channel hint.
        if (payType == 39) {
            if (responseReceived) {
                // 超时后的提示
                result = new PayResult(payType, 9002,
                        getString("m4399_rec_result_inquriying_result"), orderNo,
                        buildHintMessage());
            } else {
                // 支付查询无返回值
                String tip = getString("m4399_rec_sms_hint_prefix")
                        + getString("m4399_rec_result_no_response_result");
                result = new PayResult(payType, 3002,
                        getResultMessage(3002), orderNo, tip);
            }
        } else {
            result = new PayResult(payType, 9002,
                    getResultMessage(9002), orderNo,
                    this.buildHintMessage());
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (hasCustomView()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(getLayoutRes("m4399_rec_page_duanxin_timer"), container, false);

        initViews();

        return rootView;
    }

    @Override
    protected void readArguments() {
        payType = getPayType();
        payConfig = PayChannelRegistry.find(payType);
        orderNo = getArguments().getString("porder");
        // Types 54 and 39 poll for a fixed 3000 ms; others use the rule's finishTime in seconds
        // times 1000, e.g. 20 gives 20000. A result of 0 falls back to 15000, which allows at most
        // 15 queries.
        if (payType == 54 || payType == 39) {
            // 这两种支付方式的查询时长固定为 3s
            timeoutMillis = 3000L;
        } else {
            timeoutMillis = payConfig.rule.finishTime * 1000;
        }
        if (timeoutMillis == 0) {
            timeoutMillis = 15000;
        }
        leftMillis = timeoutMillis;
    }

    protected void initViews() {
        initNavBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new timer starts from the full timeoutMillis on each start, while leftMillis keeps its
        // value, so after a stop and restart only the remaining queries are sent.
        countdownTimer = new InquiryTimer(timeoutMillis, 1000);
        countdownTimer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling on stop also skips onFinish, so no result is delivered from this timer once
        // stopped.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * 注册支付结果回调对象.
     *
     * @param callback 用来接收支付结果的回调对象。
     */
    public void setResultCallback(PayCallback callback) {
        // Must be set before onStart, since every reporting path calls the callback without a null
        // check.
        this.resultCallback = callback;
    }
}
