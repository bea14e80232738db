package cn.m4399.operate;

import android.content.Context;
import android.content.Intent;

import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayMethod;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class RechargeManager {

    public static ConfigCallback configCallback;
    private boolean configReady = false;

    private ConfigLoader configLoader;
    private PayChannelRegistry channelChecker;
    private PayChannelList iconList;

    public RechargeManager(Context ctx) {
        RechargeSdkContext.getInstance().init(ctx);
        channelChecker = new PayChannelRegistry();
        iconList = new PayChannelList();
        configLoader = ConfigLoader.getInstance();
    }

    public interface YoubiInquiryListener {
        void onInquiry(boolean success, int code, String msg, String youbi);
    }

    /**
     * Interface used for reporting the recharge config result.
     */
    public interface ConfigCallback {
        void onConfigResult(boolean success, int code, String msg);
    }

    /**
     * Request YOUBI balance.
     *
     * @param uid      user id
     * @param token    auth token
     * @param listener YOUBI query listener
     */
    private static void inquireYoubi(Context context,
                                     String uid,
                                     String token,
                                     String gameUnion,
                                     int flags,
                                     final YoubiInquiryListener listener) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("game_union", gameUnion);
        Logger.d("inquiryYoubiImpl params: " + params);

        InquiryTask task = new InquiryTask<>(context,
                new YoubiParamsRequest(params),
                new InquiryTask.Callback<String>() {

                    @Override
                    public void onResult(boolean success, int code, String msg, String data) {
                        listener.onInquiry(success, code, msg, data);
                    }
                });
        task.start(flags, ResourceUtils.getString("m4399_rec_fetching_youbi_balance"));
    }

    /**
     * Retry to fetch the config from the web.
     */
    private void retryFetchConfig(final Context context) {
        Logger.d("Retry to get rec config from web...");
        configLoader.load(context, false, new ConfigLoader.LoadCallback() {
            @Override
            public void onLoaded(JSONObject config) {
                if (config != null) {
                    applyConfig(config.optJSONObject("pay_channels"));
                    if (configReady) {
                        prepareRecharge(context);
                    } else {
                        configCallback.onConfigResult(false,
                                3008,
                                ResourceUtils.getString("m4399_rec_result_access_rec_config_error"));
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                configCallback.onConfigResult(false, code, msg);
                LaunchRecord.setEnabled(true);
            }
        });
    }

    private void applyConfig(JSONObject payChannels) {
        if (payChannels != null) {

            int youbiPayId = ConfigLoader.getInstance().getYoubiPayId();
            if (youbiPayId > 0 && !PayBlacklist.blockedIds.contains(youbiPayId)) {
                if (!payChannels.isNull(String.valueOf(youbiPayId))) {
                    PayBlacklist.youbiPayId = youbiPayId;
                }
            }

            boolean channelComplete = channelChecker.validateChannels(payChannels);
            // init pay channels
            boolean iconsComplete = iconList.parseChannels(payChannels);

            configReady = channelComplete && iconsComplete;
        }
    }

    /**
     * Forcibly set config which is got from outside.
     *
     * @param config config json
     */
    public void loadConfig(JSONObject config) {
        Logger.i("Get rec config from outside...");
        if (config != null) {
            configLoader.setRemoteConfig(config);
            applyConfig(config.optJSONObject("pay_channels"));
        }
    }

    /**
     * Query the coupons, then start the recharge, fetching the config again
     * first if it is not ready.
     */
    public void fetchConfig(final Context context, final HashMap<String, String> params, ConfigCallback configCallback) {
        this.configCallback = configCallback;

        RechargeSdkContext.getInstance().setClientInfo(params.get("device_info"));

        Order.getInstance().fromMap(params).getPayType().queryCoupons(
                new ApiResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        if (result.isSuccess()) {
                            LaunchRecord.setEnabled(false);
                            if (configReady) {
                                prepareRecharge(context);
                            } else {
                                retryFetchConfig(context);
                            }
                        } else {
                            LaunchRecord.setEnabled(true);
                            RechargeManager.configCallback.onConfigResult(false,
                                    3008,
                                    ResourceUtils.getString("m4399_rec_result_access_rec_config_error"));
                        }
                    }
                }, new CouponHelper.CouponMatcher() {
                    @Override
                    public boolean test(int money, int id) {
                        // The coupon matches when the amount reaches its money
                        return ParseUtils.parseInt(params.get("je"), -1) >= money;
                    }
                }
        );
    }

    /**
     * Prepare for recharge: prefetch the YOUBI balance, and launch.
     */
    public void prepareRecharge(Context context) {
        RechargeStats.recordPrepare();

        Order model = Order.getInstance();

        // Pre-fetch balance of YOUBI
        inquireYoubi(context, model.getUid(), model.getToken(),
                RechargeSettings.getInstance().getGameUnion(), InquiryTask.CANCELABLE | InquiryTask.SILENT_ERROR,
                new YoubiInquiryListener() {
                    @Override
                    public void onInquiry(boolean success, int code, String msg, String youbi) {
                        Logger.d("Pre-inquiry youbi: " + success + ", " + code + ", " + youbi);
                        if (success) {
                            RechargeStats.recordYoubiBalance(youbi);
                        }
                    }
                });

        startRecharge(context);
    }

    public void setYoubiEnabled(boolean enabled) {
        RechargeSettings.getInstance().setSupportExcess(enabled);
    }

    /**
     * Launch the recharge page.
     *
     * @param context context
     */
    public void startRecharge(Context context) {
        // direct preset payId
        int payId;
        if (LaunchRecord.getTimes() == 0) {
            payId = 67;
        } else {
            payId = deducePayId();
        }

        // launch to preset channel
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra("dId", payId);
        context.startActivity(intent);
    }

    /**
     * Direct to the correct pay menu(recharge page), or land on the default
     * page if no proper one.
     */
    public int deducePayId() {
        int payId = LaunchRecord.getType();

        // Filter available payId
        if (payId == 68 || PayBlacklist.blockedIds.contains(payId)) {
            payId = 67;
        } else {
            PayMethod payChannel = PayChannelRegistry.getChannel(payId);
            if (payChannel == null || payChannel.isDisabled()) {
                payId = 67;
            } else {
                // check by selected amount
                boolean excess = RechargeSettings.getInstance().isSupportExcess();
                String amount = Order.getInstance().getJe();
                if (excess ? !payChannel.isAllowedExcess(amount) : !payChannel.isAllowedNormal(amount)) {
                    payId = 67;
                }
            }
        }

        Logger.d("deducePayId: " + payId);
        return payId;
    }
}
