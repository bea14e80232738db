/*
 * Web payment that opens in an app through a URI scheme. Before creating an order, it checks that
 * the channel is not blocked, that canPay allows it, and that the target package is installed and
 * can handle the scheme. The order comes from a JSON request whose order and url fields set
 * orderId and the page to load. The page runs in a GlassPayWebDialog wired to callback2, which
 * queries the order status on result or cancel and reports errors with the channel intro as a
 * hint.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.List;

import cn.m4399.operate.BasePayImpl;
import cn.m4399.operate.InquiryTask;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OrderJsonRequest;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.PayState;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 微信网页支付.
 */
public class WeChatPayImpl extends WebPayImpl {

    public static class Factory implements BasePayImpl.PayImplFactory {
        @Override
        public BasePayImpl create(FragmentActivity context, int payType) {
            return new WeChatPayImpl(context, payType);
        }
    }


    public WeChatPayImpl(FragmentActivity context, int payType) {
        super(context, payType);
        payStrategy = new PayState();
    }

    @Override
    protected void handleResponse(String url, JSONObject response) {

    }

    @Override
    public boolean startPay() {
        // When blocked, or when the app check fails, no order is created, yet true is still
        // returned. A failed app check has already shown its install tip.
        if (!checkPayBlocked() && isWechatInstalled()) {
            // 创建订单，成功后加载支付页
            final RequestParams reqParams = buildOrderParams(String.valueOf(payId), orderInfo);

            // Unlike WebPayImpl, this uses OrderJsonRequest and reads the order id and page URL
            // from named JSON fields.
            new InquiryTask<JSONObject>(activity,
                    new OrderJsonRequest(reqParams),
                    new InquiryTask.Callback<JSONObject>() {
                        @Override
                        public void onResult(boolean success, int code, String desc, JSONObject response) {
                            if (success) {
                                orderId = response.optString("order");
                                onOrderCreated();
                                loadPage(payId, response.optString("url"));
                            } else {
                                reportOrderError(reqParams, response, code);
                                // reportOrderError runs first on every failure. Then 4002 reports
                                // PayResult.REPEAT_MARK and any other code shows desc.
                                if (code == 4002) {
                                    onPayResult(PayResult.REPEAT_MARK);
                                } else {
                                    showError(desc);
                                }
                            }
                        }
                    }).start(BasePayImpl.getResString("m4399_rec_on_processing"));

        }

        return true;
    }

    @Override
    public void loadPage(int payType, String url) {
        GlassPayWebDialog dialog = GlassPayWebDialog.newInstance(url);
        dialog.setPayCallback(callback2);
        dialog.show(activity.getSupportFragmentManager(), "GlassPayWebDialog");
    }

    // 支付被拦截或当前不能支付时返回 true
    private boolean checkPayBlocked() {
        // Checked first, so a blocked channel shows its shutdown tip and canPay is never
        // consulted.
        if (channel.isBlocked()) {
            notifyBlocked(channel.rule.shutdownTip);
            return true;
        }
        if (!canPay()) {
            return true;
        }
        return false;
    }

    // 检测微信是否安装并支持 weixin:// 协议，不满足时弹出提示
    private boolean isWechatInstalled() {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent();
        intent.setData(Uri.parse("weixin://"));

        try {
            PackageInfo info = packageManager.getPackageInfo("com.tencent.mm", 0);
            if (info == null) {
                return false;
            }
            Logger.info("Wechat app installed: %s, %s, %s",
                    info.packageName, info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("The package %s inquired not exist", "com.tencent.mm");
            Toast.makeText(activity,
                    ResourceUtils.getStringId("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG).show();

            return false;
        }

        // Resolves the bare scheme intent against default-category activities. Zero matches means
        // no app can open the payment link, and the same install tip is shown.
        if (canHandleIntent(activity, intent)) {
            Logger.info("Support weixin:// protocol");
            return true;
        } else {
            Toast.makeText(activity,
                    ResourceUtils.getStringId("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG).show();
            Logger.info("Do not Support weixin:// protocol");

            return false;
        }
    }

    private boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }


    /**
     * The channel's intro text with a prefix, used as extra info only for errors the page reports.
     */
    private String buildHintText() {
        return BasePayImpl.getResString("m4399_rec_sms_hint_prefix") + channel.rule.intro;
    }

    // 微信支付页面的回调处理
    protected ResultCallback callback2 = new ResultCallback() {

        @Override
        public void onResult(String result) {
            // A page result and a user cancel both lead to an order query, so the outcome comes
            // from the server rather than from the page.
            queryResult();
        }

        @Override
        public void onError(int resultCode, String desc) {
            PayResult result = new PayResult(payId, resultCode, desc, orderId,
                    buildHintText());

            onPayResult(result);
        }

        @Override
        public void onCancel() {
            queryResult();
        }
    };
}
