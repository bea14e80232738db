/*
 * Balance bar that shows a spinning loading icon until a result arrives. It then swaps the icon
 * for styled balance text, or for a clickable refresh prompt when the query fails. initView
 * inflates the layout and puts the icon and a hidden text view into the same content frame, and
 * showBalanceText switches which one is visible. queryBalance sets the prefix and unit labels and
 * starts an InquiryTask; queryBalanceWithRetry wraps it so a failure installs a prompt whose click
 * starts the same query again. The host context must be an Activity.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.InquiryTask;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.YoubiParamsRequest;
import com.loopj.android.http.RequestParams;

/**
 * 查询游币余额的信息条。
 *
 */
public class InquiryBar extends FrameLayout {
    private ImageView loadingIcon;
    private FrameLayout contentLayout;
    private TextView balanceView;
    private TextView prefixView;
    private TextView suffixView;
    private Animation loadingAnim;

    public InquiryBar(Context context) {
        super(context);
        initView(context);
    }


    public InquiryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public InquiryBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }


    /**
     * 载入布局
     *
     * @param context 父 view 的 context
     */
    private void initView(Context context) {
        // Passing this as the root attaches the layout directly, so the findViewById calls below
        // search it.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_inquiry_bar"), this);

        loadingIcon = new ImageView(getContext());
        loadingIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadingIcon.setLayoutParams(new FrameLayout.LayoutParams(ResourceUtils.dpToPx(12.0F), ResourceUtils.dpToPx(12.0F)));
        loadingIcon.setImageResource(ResourceUtils.getDrawableId("m4399_small_circle"));

        contentLayout = (FrameLayout) findViewById(ResourceUtils.getViewId("content"));
        // The icon and the balance text share this one frame, and their visibility decides which
        // is seen.
        contentLayout.addView(loadingIcon);
        loadingAnim = AnimationUtils.loadAnimation(getContext(), ResourceUtils.getAnimId("m4399_rec_loading_anim"));
        // The animation is kept in a field so a retry click can restart it on the same icon.
        loadingIcon.startAnimation(loadingAnim);

        prefixView = (TextView) findViewById(ResourceUtils.getViewId("content_prefix"));
        suffixView = (TextView) findViewById(ResourceUtils.getViewId("content_suffix"));

        createBalanceView();
    }


    /**
     * Starts GONE, so only the loading icon shows until a balance or a refresh prompt is set.
     */
    private void createBalanceView() {
        balanceView = new TextView(getContext());

        balanceView.setGravity(Gravity.CENTER);
        balanceView.setVisibility(GONE);

        contentLayout.addView(balanceView);
    }


    private void showBalanceText(SpannableStringBuilder ssb) {
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(GONE);

        if (balanceView == null) return;

        // The params come from contentLayout.addView, so they are FrameLayout params. They are
        // reset here to wrap content, centered vertically, with no margins.
        LayoutParams params = (LayoutParams) balanceView.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(0, 0, 0, 0);
        balanceView.setLayoutParams(params);
        balanceView.setVisibility(VISIBLE);
        balanceView.setText(ssb);
    }


    /**
     * Lets result callbacks skip UI updates once the host Activity is gone or finishing.
     */
    final boolean isActivityFinished() {
        boolean bl = getActivity() == null || getActivity().isFinishing();
        if (bl) {
            Logger.log("inquiryBar's activity is finished!");
            return true;
        }
        return false;
    }


    /**
     * The cast throws ClassCastException if the view was created with a context that is not an
     * Activity.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }


    public void setTextSize(int size) {
        if (balanceView != null) {
            balanceView.setTextSize(size);
        }
    }


    public void setInquiryPrefix(String prefix) {
        if (prefixView != null) {
            prefixView.setVisibility(VISIBLE);
            prefixView.setText(prefix);
        }
    }


    public void setInquirySuffix(String suffix) {
        if (suffixView != null) {
            suffixView.setVisibility(VISIBLE);
            suffixView.setText(suffix);
        }
    }


    public void setYoubiText(String balance) {
        // ParseUtils.highlight with the "%1s" marker styles the balance in a fixed ARGB color and
        // bold.
        CharacterStyle[] styles = {new ForegroundColorSpan(0xffff7f17), new StyleSpan(Typeface.BOLD)};
        showBalanceText(ParseUtils.highlight(balance, "%1s", styles));
    }


    /**
     * 显示可点击的刷新提示，点击后重新查询
     *
     * @param retry 重试回调
     */
    public void setRefreshText(final RetryCallback retry) {
        CharacterStyle[] styles = {new ForegroundColorSpan(0xffff7f17)};
        // The refresh prompt from resources gets the same color but not bold. The prefix and unit
        // are hidden so only the prompt is shown.
        SpannableStringBuilder ssb = ParseUtils.highlight(ResourceUtils.getString("m4399_rec_inquiry_refresh"), "%1s", styles);

        if (prefixView != null) {
            prefixView.setVisibility(GONE);
        }
        if (suffixView != null) {
            suffixView.setVisibility(GONE);
        }

        showBalanceText(ssb);
        balanceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is swapped back for the spinning icon before retry.onRetry starts a
                // new query, so progress shows at once.
                InquiryBar.this.balanceView.setOnClickListener(null);
                InquiryBar.this.balanceView.setVisibility(GONE);
                InquiryBar.this.loadingIcon.setVisibility(VISIBLE);
                InquiryBar.this.loadingIcon.startAnimation(loadingAnim);
                retry.onRetry();
            }
        });
    }


    public void setYoubiBalance(String balanceStr) {
        // "12.00" becomes "12", while "12.50" stays as it is.
        if (null != balanceStr && balanceStr.endsWith(".00")) {
            balanceStr = balanceStr.replace(".00", "");
        }
        setYoubiText(balanceStr);
    }


    /**
     * Runs an InquiryTask in progress mode with a loading message. On success the balance is shown
     * before the caller's callback runs. The callback is invoked on both success and failure with
     * the message and the raw balance string.
     */
    public void fetchYoubiBalance(String uid, String token, String union, final QueryResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("game_union", union);
        new InquiryTask<>(getContext(), new YoubiParamsRequest(params), new InquiryTask.Callback<String>() {
            @Override
            public void onResult(boolean success, int code, String msg, String youbis) {
                if (success) {
                    setYoubiBalance(youbis);
                }
                callback.onResult(success, msg, youbis);
            }
        }).start(InquiryTask.MODE_PROGRESS, ResourceUtils.getString("m4399_rec_fetching_youbi_balance"));
    }


    /**
     * The labels are set before the request, so they appear while the result is pending.
     */
    public void queryBalance(String uid, String token, String union, final QueryResultCallback callback) {
        setInquiryPrefix(ResourceUtils.getString("m4399_ope_usercenter_youbi_pre_label"));
        setInquirySuffix(ResourceUtils.getString("m4399_ope_usercenter_youbi_unit"));
        fetchYoubiBalance(uid, token, union, callback);
    }


    /**
     * Same labels as queryBalance, but shows a balance the caller already has, with no request.
     */
    public void setYoubiBalanceStr(String balanceStr) {
        setInquiryPrefix(ResourceUtils.getString("m4399_ope_usercenter_youbi_pre_label"));
        setInquirySuffix(ResourceUtils.getString("m4399_ope_usercenter_youbi_unit"));
        setYoubiBalance(balanceStr);
    }


    public void queryBalanceWithRetry(final String uid, final String token, final String union) {
        queryBalance(uid, token, union, new QueryResultCallback() {
            @Override
            public void onResult(boolean success, String message, String balance) {
                // The request may finish after the screen closes, so all UI work is skipped once
                // the Activity is finishing.
                if (isActivityFinished()) return;
                if (success) {
                    // fetchYoubiBalance has already shown this value on success. This shows it
                    // again with every ".00" removed.
                    setYoubiBalance(balance.replace(".00", ""));
                } else {
                    // On failure the refresh prompt's retry calls this same method with the same
                    // uid, token and union. That allows one new attempt per click, with no limit.
                    setRefreshText(new InquiryBar.RetryCallback() {
                        @Override
                        public void onRetry() {
                            queryBalanceWithRetry(uid, token, union);
                        }
                    });
                }
            }
        });
    }

    public void bind(String uid, String token, String union) {
        queryBalanceWithRetry(uid, token, union);
    }

    public interface RetryCallback {
        void onRetry();
    }

    public interface QueryResultCallback {
        void onResult(boolean success, String message, String youbi);
    }
}
