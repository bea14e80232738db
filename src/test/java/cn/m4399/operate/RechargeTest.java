package cn.m4399.operate;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.other.HelpFragment;
import cn.m4399.recharge.ui.fragment.other.HistoryRecordFragment;
import cn.m4399.recharge.ui.fragment.other.MainFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;
import cn.m4399.recharge.result.PaySuccessFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WoCfmFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import server.ApiServer;
import server.RechargeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeTest extends SdkTest {
    private final List<String> results = new ArrayList<>();
    private final OperateCenter.OnRechargeFinishedListener recharged = new OperateCenter.OnRechargeFinishedListener() {
        @Override
        public void onRechargeFinished(boolean success, int code, String message) {
            results.add(success + " " + code + " " + message);
        }
    };
    private ActivityController<RechargeActivity> page;

    private void recharge(int amount, String mark) {
        OperateCenter.getInstance().recharge(activity, amount, mark, "60 gems", recharged);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty() || shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    /** Opens the recharge page the SDK started, as Android would. */
    private MainFragment openPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(67, intent.getIntExtra("dId", -1));
        page = Robolectric.buildActivity(RechargeActivity.class, intent).setup();
        return (MainFragment) page.get().getSupportFragmentManager().findFragmentById(ResourceUtils.getViewId("frag_content"));
    }

    /** Taps pay with no channel chosen, then picks the channel as the channel page does. */
    private void payWith(MainFragment main, int payId) {
        main.getView().findViewById(ResourceUtils.getViewId("goto_pay")).performClick();
        assertEquals(6, shadowOf(activity).getNextStartedActivity().getIntExtra("fragment_type", -1));
        SparseArray<PayIco> icons = PayChannelList.getEnabledIcons();
        for (int i = 0; i < icons.size(); i++) {
            if (icons.get(i).getId() == payId) {
                PayChannelList.setSelectedPayId(i);
            }
        }
        main.onActivityResult(202, 0, null);
    }

    /** Taps pay with no channel chosen (or the channel row) and picks the channel in the channel page. */
    private void pickChannel(MainFragment main, String tapped, int payId) {
        main.getView().findViewById(ResourceUtils.getViewId(tapped)).performClick();
        ActivityController<CommonActivity> picker = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        final ListView list = (ListView) picker.get().findViewById(ResourceUtils.getViewId("channel_lv"));
        // The list shows once the Youbi balance is known or its query has failed (after retries).
        for (int i = 0; i < 3 && list.getAdapter() == null; i++) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter() != null;
                }
            });
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PayIco) list.getAdapter().getItem(i)).getId() == payId) {
                list.performItemClick(null, i, 0);
            }
        }
        assertTrue(picker.get().isFinishing());
        main.onActivityResult(202, 0, null);
    }

    private Fragment shown(final String tag) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.get().getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        return page.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The pay page reaches the server's result address, as after the player pays there. */
    private void reachResultPage(String orderId) {
        DialogFragment dialog = (DialogFragment) shown("PayWebDialog");
        WebView web = (WebView) dialog.getView().findViewById(ResourceUtils.getViewId("pay_webview"));
        shadowOf(web).getWebViewClient().onPageStarted(web,
                server.baseUrl() + "sdk_pay_notify.php?ac=display&porder=" + orderId, null);
    }

    private RechargeApi.Order lastOrder() {
        RechargeApi.Order last = null;
        for (RechargeApi.Order order : RechargeApi.orders.values()) {
            if (last == null || order.id.substring(14).compareTo(last.id.substring(14)) > 0) {
                last = order;
            }
        }
        return last;
    }

    private Fragment waitForContent(final Class<? extends Fragment> type) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(content()) && content().getView() != null;
            }
        });
        return content();
    }

    private Fragment content() {
        return page.get().getSupportFragmentManager().findFragmentById(ResourceUtils.getViewId("frag_content"));
    }

    private String finishPage() {
        page.get().finish();
        page.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results.toString();
    }

    @Test
    public void amountAndMarkAreCheckedFirst() {
        saveSession("alice");
        init(false);
        OperateCenter.getInstance().recharge(activity, 0, "m1", "gems", recharged);
        OperateCenter.getInstance().recharge(activity, 10, "a b", "gems", recharged);
        OperateCenter.getInstance().recharge(activity, 10, "123456789012345678901234567890123", "gems", recharged);
        assertEquals("[false 67 充值金额须在 1 到 50000 元之间, "
                + "false 68 订单号含有不允许的字符：' ', false 68 订单号不能超过 32 个字符]", results.toString());
    }

    @Test
    public void orderTokenRepliesReachTheGame() throws Exception {
        saveSession("alice");
        init(false);
        recharge(10, "paid-1");
        lastOrder().paid = true;
        results.clear();
        shadowOf(activity).clearNextStartedActivities();
        recharge(10, "paid-1");
        assertEquals("[true 58 order paid-1 already paid]", results.toString());

        results.clear();
        server.sessions.clear();
        recharge(10, "m2");
        assertEquals("[false 606 尚未登录，请先登录]", results.toString());

        results.clear();
        server.stop();
        recharge(10, "m3");
        assertEquals("[false -2 充值失败，原因未知]", results.toString());
        server = new ApiServer(URI.create(System.getProperty("m4399.api.base")).getPort()).start();
    }

    @Test
    public void webPayLeavesTheOrderUnpaid() {
        saveSession("alice");
        init(false);
        recharge(10, "m1");
        MainFragment main = openPage();
        assertEquals("alice", ((TextView) main.getView().findViewById(ResourceUtils.getViewId("rec_account"))).getText().toString());
        payWith(main, 77);
        reachResultPage(lastOrder().id);
        assertEquals("77", lastOrder().payType);
        waitForContent(PayResultFragment.class).getView().findViewById(ResourceUtils.getViewId("go_help")).performClick();
        waitForContent(HelpFragment.class).getView().findViewById(ResourceUtils.getViewId("sdk_title_right")).performClick();
        ListView history = (ListView) waitForContent(HistoryRecordFragment.class).getView()
                .findViewById(ResourceUtils.getViewId("lv_order_list"));
        View newest = history.getAdapter().getView(0, null, history);
        assertEquals(lastOrder().id.substring(6, 18),
                ((TextView) newest.findViewById(ResourceUtils.getViewId("tv_record_porder"))).getText().toString());
        assertEquals("10", ((TextView) newest.findViewById(ResourceUtils.getViewId("tv_record_pmoney"))).getText().toString());
        assertEquals("[false 0 支付结果未知]", finishPage());
    }

    @Test
    public void webPayPaidByTheTestReportsSuccess() {
        saveSession("alice");
        init(false);
        recharge(10, "m1");
        pickChannel(openPage(), "goto_pay", 77);
        shown("PayWebDialog");
        lastOrder().paid = true;
        reachResultPage(lastOrder().id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !(page.get().getSupportFragmentManager()
                        .findFragmentById(ResourceUtils.getViewId("frag_content")) instanceof MainFragment);
            }
        });
        assertEquals("[true 9000 支付成功]", finishPage());
    }

    @Test
    public void channelRowsShowTheYoubiBalanceAndWhatTheAmountAndCouponsAllow() throws Exception {
        saveSession("alice");
        init(false);
        RechargeApi.youbi.put(server.accounts.get("alice").uid, "12.00");
        List<JSONObject> coupons = new ArrayList<>();
        coupons.add(coupon("c1", 5, 10));
        RechargeApi.coupons.put(server.accounts.get("alice").uid, coupons);
        recharge(50, "m1");
        openPage().getView().findViewById(ResourceUtils.getViewId("goto_pay")).performClick();
        final ListView list = (ListView) Robolectric.buildActivity(CommonActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(ResourceUtils.getViewId("channel_lv"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        Map<Integer, String> rows = new TreeMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = (TextView) row.findViewById(ResourceUtils.getViewId("item_label"));
            TextView balance = (TextView) row.findViewById(ResourceUtils.getViewId("item_remaind_money"));
            rows.put(((PayIco) list.getAdapter().getItem(i)).getId(), (label.getVisibility() == View.VISIBLE ? label.getText() : "")
                    + (balance.getVisibility() == View.VISIBLE ? " " + balance.getText() : ""));
        }
        // 50 yuan with a coupon: SMS 79 takes 1-10 yuan; card 160 and phone bill 149 take no coupon.
        assertEquals("{39=, 54=, 77=, 79=不支持此金额, 80=不可用券, 126= 余额12游币, 136=, 149=不可用券, 160=不可用券}", rows.toString());
    }

    @Test
    public void amountOutsideTheChannelRangeMakesNoOrder() {
        saveSession("alice");
        init(false);
        recharge(600, "m1");
        payWith(openPage(), 136);
        assertEquals("此支付方式的金额范围为 1-500 元", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RechargeApi.orders.size());
        assertEquals("[false 6001 用户取消]", finishPage());
    }

    @Test
    public void bestCouponIsTakenOffTheAmount() throws Exception {
        saveSession("alice");
        init(false);
        final String uid = server.accounts.get("alice").uid;
        List<JSONObject> coupons = new ArrayList<>();
        coupons.add(coupon("c1", 3, 5));
        coupons.add(coupon("c2", 5, 10));
        coupons.add(coupon("c3", 8, 50));
        RechargeApi.coupons.put(uid, coupons);
        recharge(10, "m1");
        MainFragment main = openPage();
        TextView sum = (TextView) main.getView().findViewById(ResourceUtils.getViewId("sum"));
        assertEquals("5", sum.getText().toString());
        assertEquals("已选 5 元优惠券", ((TextView) main.getView().findViewById(ResourceUtils.getViewId("tv_coupon_url"))).getText().toString());

        // Phone bill takes no coupon, so choosing it drops the coupon; choosing web pay again does not bring it back.
        pickChannel(main, "choose_channel_view", 149);
        pickChannel(main, "choose_channel_view", 77);
        assertEquals("10", sum.getText().toString());

        // The player picks the smaller coupon in the coupon page instead; the one for 50 and up stays unchosen.
        main.getView().findViewById(ResourceUtils.getViewId("ll_coupon_container")).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("10", picker.getStringExtra("coupon_select_order_money"));
        ActivityController<CommonActivity> couponPage = Robolectric.buildActivity(CommonActivity.class, picker).setup();
        final ListView list = (ListView) couponPage.get().findViewById(ResourceUtils.getViewId("coupon_lv"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        list.performItemClick(null, 2, 0);
        assertFalse(couponPage.get().isFinishing());
        list.performItemClick(null, 0, 0);
        assertEquals(1002, shadowOf(couponPage.get()).getResultCode());
        main.onActivityResult(201, 1002, null);
        assertEquals("7", sum.getText().toString());

        // The order charges what the page shows, and the coupon picked is locked for it.
        main.getView().findViewById(ResourceUtils.getViewId("goto_pay")).performClick();
        shown("PayWebDialog");
        assertEquals("7", lastOrder().money);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RechargeApi.coupons.get(uid).get(0).optBoolean("coupon_locked");
            }
        });
    }

    @Test
    public void qqWalletPaidOrderEndsInSuccessWhenPolled() {
        saveSession("alice");
        init(false);
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Wallet");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqapi");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, filter);
        recharge(10, "m1");
        payWith(openPage(), 39);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent started = shadowOf(page.get()).peekNextStartedActivity();
                return started != null && "com.tencent.mobileqq".equals(started.getPackage());
            }
        });
        assertEquals("39", lastOrder().payType);
        // The player pays in the app (the test marks it); the SDK's status polling then sees it.
        lastOrder().paid = true;
        pollUntilResult();
        String result = finishPage();
        assertTrue(result, result.startsWith("[true 9000"));
    }

    @Test
    public void weChatPageHandsOnToTheAppThenPollsTheOrder() throws Exception {
        saveSession("alice");
        init(false);
        ComponentName app = new ComponentName("com.tencent.mm", "com.tencent.mm.Pay");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        recharge(10, "m1");
        payWith(openPage(), 54);
        DialogFragment dialog = (DialogFragment) shown("GlassPayWebDialog");
        WebView web = (WebView) dialog.getView().findViewById(ResourceUtils.getViewId("pay_webview"));
        String appUrl = "weixin://wap/pay?prepayid=" + lastOrder().id;
        shadowOf(web).getWebViewClient().onReceivedError(web, -10, "unknown scheme", appUrl);
        assertEquals(appUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        page.pause().resume();
        pollUntilResult();
        String result = finishPage();
        assertTrue(result, result.startsWith("[false 7003") || result.startsWith("[false 9002"));
    }

    @Test
    public void cardPayChecksTheCardBeforeTheOrder() {
        saveSession("alice");
        init(false);
        recharge(10, "m1");
        payWith(openPage(), 160);
        View card = waitForContent(SingleCardMissFragment.class).getView();
        ((EditText) card.findViewById(ResourceUtils.getViewId("serial"))).setText("12345");
        ((EditText) card.findViewById(ResourceUtils.getViewId("passwd"))).setText("1234567890123456");
        card.findViewById(ResourceUtils.getViewId("goto_pay")).performClick();
        assertEquals("充值卡 的卡号应为 16 位（密码 16 位）", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RechargeApi.orders.size());
        ((EditText) card.findViewById(ResourceUtils.getViewId("serial"))).setText("1234567890123456");
        card.findViewById(ResourceUtils.getViewId("goto_pay")).performClick();
        reachResultPage(lastOrder().id);
        assertEquals("160", lastOrder().payType);
        waitForContent(PayResultFragment.class);
        assertEquals("[false 0 支付结果未知]", finishPage());
    }

    @Test
    public void phoneBillPayAsksForAnElevenDigitPhoneAndTheNextRechargeOpensItsPage() {
        saveSession("alice");
        init(false);
        recharge(10, "m1");
        pickChannel(openPage(), "goto_pay", 149);
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(ResourceUtils.getViewId("edt_tel"))).setText("1380000");
        phone.findViewById(ResourceUtils.getViewId("alert_sure")).performClick();
        assertEquals(ResourceUtils.getString("m4399_ope_perfect_info_phone_length_wrong"), ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(ResourceUtils.getViewId("edt_tel"))).setText("13800000000");
        phone.findViewById(ResourceUtils.getViewId("alert_sure")).performClick();
        reachResultPage(lastOrder().id);
        assertEquals("149", lastOrder().payType);
        waitForContent(PayResultFragment.class);
        assertEquals("13800000000", PreferenceManager.getDefaultSharedPreferences(activity).getString("REGISTERPHONE", null));
        assertEquals("[false 0 支付结果未知]", finishPage());

        // The next recharge opens the phone-bill page itself, with the phone kept; this order is paid.
        results.clear();
        shadowOf(activity).clearNextStartedActivities();
        recharge(10, "m2");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(149, next.getIntExtra("dId", -1));
        page = Robolectric.buildActivity(RechargeActivity.class, next).setup();
        waitForContent(SmsMissFragment.class).getView().findViewById(ResourceUtils.getViewId("goto_pay")).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getViewId("alert_sure")).performClick();
        shown("PayWebDialog");
        assertEquals("m2 149", lastOrder().mark + " " + lastOrder().payType);
        lastOrder().paid = true;
        reachResultPage(lastOrder().id);
        waitForContent(PaySuccessFragment.class);
        assertEquals("[true 9000 支付成功]", finishPage());
    }

    @Test
    public void smsPaySendsTheServersMessage() {
        saveSession("alice");
        init(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        recharge(10, "m1");
        payWith(openPage(), 79);
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getViewId("alert_sure")).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null;
            }
        });
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658", sms.getDestinationAddress());
        assertEquals("PAY " + lastOrder().id, sms.getText());
        assertEquals("79", lastOrder().payType);
        // After sending, the SDK polls the order's status; it stays unpaid.
        String result = finishPage();
        assertTrue(result, result.startsWith("[false 9002") || result.startsWith("[false 7003"));
    }

    @Test
    public void captchaConfirmPaysOnlyWithTheRightCaptcha() {
        saveSession("alice");
        init(false);
        recharge(10, "m1");
        payWith(openPage(), 80);
        View wo = waitForContent(WoCfmFragment.class).getView();
        ((EditText) wo.findViewById(ResourceUtils.getViewId("edt_tel"))).setText("13800000000");
        final int shownBefore = ShadowDialog.getShownDialogs().size();
        wo.findViewById(ResourceUtils.getViewId("btn_get_captcha")).performClick();
        // The order is made, and its reply has reached the page: its progress dialog came and went.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                for (Dialog dialog : shown.subList(shownBefore, shown.size())) {
                    if (dialog instanceof FtnnProgressDialog) {
                        return !dialog.isShowing() && "80".equals(lastOrder().payType);
                    }
                }
                return false;
            }
        });
        EditText captcha = (EditText) wo.findViewById(ResourceUtils.getViewId("edt_captcha"));
        captcha.setText("0000");
        wo.findViewById(ResourceUtils.getViewId("goto_pay")).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("wrong captcha");
            }
        });
        assertEquals("", captcha.getText().toString());
        captcha.setText(lastOrder().captcha);
        wo.findViewById(ResourceUtils.getViewId("goto_pay")).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !(content() instanceof WoCfmFragment);
            }
        });
        String result = finishPage();
        assertTrue(result, result.startsWith("[false 9002") || result.startsWith("[false 7003"));
    }

    private void pollUntilResult() {
        for (int i = 0; i < 20 && !(content() instanceof PayResultFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    Thread.sleep(50);
                    return true;
                }
            });
        }
    }

    private JSONObject coupon(String id, int amount, int limit) throws Exception {
        return new JSONObject().put("coupon_id", id).put("coupon_cid", "cid-" + id).put("coupon_amount", amount)
                .put("coupon_limit", limit).put("game_key", GAME_KEY).put("coupon_expired", 4102444800L);
    }
}
