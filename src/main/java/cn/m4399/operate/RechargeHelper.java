/*
 * Validates a recharge, makes sure payment config is loaded, asks the server for an order token
 * and hands that token to RechargeManager to carry on the payment. recharge stores amount, mark
 * and subject in fields that later steps read, then either calls requestRecharge directly or first
 * goes through loadConfigThenPay, which fetches online config, applies it and then calls
 * requestRecharge. Every outcome, validation errors included, goes to one
 * OnRechargeFinishedListener. The fields are shared by all calls on one instance, so a second
 * recharge overwrites the first one's values.
 */
package cn.m4399.operate;

import android.content.Context;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class RechargeHelper {

    /**
     * Receives the loaded config in applyConfig and the order token in startPay, and carries out
     * the payment from there.
     */
    private RechargeManager payClient;

    /**
     * A no-op default, so the checks and callbacks can always call the listener even when recharge
     * was given null.
     */
    private OperateCenter.OnRechargeFinishedListener rechargeListener = new OperateCenter.OnRechargeFinishedListener() {
        @Override
        public void onRechargeFinished(boolean success, int code, String message) {
        }
    };

    private final SdkContext session;
    /**
     * Set only when applyConfig gets a non-null config; from then on recharge skips the online
     * config fetch.
     */
    private boolean configLoaded;

    private String subject;
    private int amount;
    private String mark;
    /**
     * Must be set with setAmountLocked before recharge, since applyConfig, requestRecharge and the
     * jelock parameter all read it.
     */
    private boolean amountLocked;

    public RechargeHelper(Context ctx) {
        session = SdkContext.getInstance();
        payClient = new RechargeManager(ctx);
    }

    /**
     * Code 67 on failure; for example 0 and 50001 are rejected, while 1 and 50000 pass.
     */
    private boolean checkAmount() {
        if (amount < 1 || amount > 50000) {            // 范围是 [1, 50000]
            rechargeListener.onRechargeFinished(false,
                    67, ResourceUtils.getString("m4399_ope_pay_failed_je_error"));
            return false;
        }
        return true;
    }

    /**
     * An empty mark passes both checks. Over 32 characters fails with code 68, and otherwise the
     * first character outside the allowed set is reported, quoted, after the resource message; for
     * example "ab c" fails at the space.
     */
    private boolean checkMark() {
        int markLen = mark.length();
        if (markLen > 32) {
            rechargeListener.onRechargeFinished(false,
                    68, ResourceUtils.getString("m4399_ope_pay_failed_mark_length_error"));
            return false;
        }

        // 字符在 1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM_|- 任一个
        String allowedChars = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM_|-";
        for (int i = 0; i < markLen; ++i) {
            if (allowedChars.indexOf(mark.charAt(i)) == -1) {
                rechargeListener.onRechargeFinished(false,
                        68, ResourceUtils.getString("m4399_ope_pay_failed_mark_char_error") + "'" + mark.charAt(i) + "'");
                return false;
            }
        }
        return true;
    }

    /**
     * Loads config through the application context; success applies it and then requests the
     * recharge, and failure reports code 66 with its message from PayResult.
     */
    private void loadConfigThenPay(final Context ctx) {
        final Context applicationContext = ctx.getApplicationContext();
        ConfigLoader loader = new ConfigLoader(applicationContext);
        loader.load(false, new ConfigLoader.Callback() {
            @Override
            public void onConfigLoaded(JSONObject result) {
                // Applying first gives payClient its config before any token arrives and, for a
                // non-null result, sets configLoaded for later calls.
                applyConfig(result);
                requestRecharge(ctx);
            }

            @Override
            public void onConfigLoadFailed() {
                rechargeListener.onRechargeFinished(false,
                        66, getErrorMessage(66));
            }
        });
    }

    /**
     * Posts the order request to RECHARGE_URL while a progress dialog is shown from onStart until
     * onFinish, then routes the reply by its code.
     */
    private void requestRecharge(Context ctx) {
        payClient.setYoubiEnabled(amountLocked);

        AsyncHttpClient client = new OperateHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", session.buildJsonWithCurrentUid());
        params.put("state", session.getUserInfo().getState());
        params.put("mark", mark);
        params.put("pay_type", "77");
        params.put("token", session.getUserInfo().getToken());
        params.put("subject", subject);
        params.put("pay_money", String.valueOf(amount));
        params.put("jelock", amountLocked ? "1" : "0");
        // The signature is computed from the same amount and mark fields that are sent here, so
        // they must not change in between.
        params.put("sdk_sign", buildSign());
        params.put("rtnType", "info");
        params.put("server", session.getUserInfo().getServerId());
        params.put("body", session.getGameInfo().getGameId());
        Logger.debug("rechargeImp,:{" + ApiUrls.RECHARGE_URL + ", " + params);
        final FtnnProgressDialog progressDialog = new FtnnProgressDialog(ctx, ResourceUtils.getString("m4399_ope_requesting_recharge"));
        client.post(ApiUrls.RECHARGE_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("onSuccess: [ " + "statusCode=" + statusCode + ", response=" + response + "]");
                // A null body reports -2. Code 200 with a result object starts payment with
                // result.token. 606 reports the not-logged-in resource message. 58 is reported as
                // success with the server's message and starts no payment. Any other code is a
                // failure carrying the server's code and message.
                if (response == null) {
                    notifyFailed();
                } else if (response.optInt("code") == 200 && response.optJSONObject("result") != null) {
                    String token = response.optJSONObject("result").optString("token");
                    startPay(ctx, token);
                } else if (response.optInt("code") == 606) {
                    rechargeListener.onRechargeFinished(false, response.optInt("code"), ResourceUtils.getString("m4399_ope_error_unlogin"));
                } else if (response.optInt("code") == 58) {
                    rechargeListener.onRechargeFinished(true, response.optInt("code"), response.optString("message"));
                } else {
                    rechargeListener.onRechargeFinished(false, response.optInt("code"), response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("onFailure: [ " + "statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                notifyFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("onFailure: [ " + "statusCode=" + statusCode + ", responseString=" + responseString + "]");
                notifyFailed();
            }

            private void notifyFailed() {
                rechargeListener.onRechargeFinished(false, -2, getErrorMessage(-2));
            }
        });
    }

    /**
     * Builds the payment map for payClient.fetchConfig and forwards its result to the listener
     * unchanged; jelock is always "1" here whatever amountLocked is, and suid is added only when
     * the game enables it.
     */
    private void startPay(Context ctx, String token) {
        HashMap<String, String> payParams = new HashMap<>();
        payParams.put("token", token);
        payParams.put("uid", session.getUserInfo().getUid());
        payParams.put("uname", session.getUserInfo().getUsername());
        payParams.put("server", session.getUserInfo().getServerId());
        payParams.put("mark", mark);
        payParams.put("subject", subject);
        payParams.put("je", String.valueOf(amount));
        payParams.put("jelock", "1");
        if (session.getGameInfo().isSuidEnabled()) {
            payParams.put("suid", session.getUserInfo().getSuid());
        }
        payParams.put("device_info", SdkContext.getInstance().buildJsonWithCurrentUid());

        Logger.debug("RechargeHelper, pay params: " + payParams);
        payClient.fetchConfig(ctx, payParams, new RechargeManager.ConfigCallback() {
            @Override
            public void onConfigResult(boolean success, int code, String message) {
                rechargeListener.onRechargeFinished(success, code, message);
            }
        });
    }

    /**
     * Looks the code up in PayResult.MESSAGES and falls back to the unknown-error resource string
     * when the code has no entry.
     */
    private String getErrorMessage(int ret) {
        return PayResult.MESSAGES.get(ret) == null
                ? ResourceUtils.getString("m4399_ope_pay_failed_unknown_error") : PayResult.getMessage(ret);
    }

    /**
     * Concatenates the fields in the order given below, with the username URL-encoded (kept raw if
     * encoding fails). It encodes the result as URL-safe Base64 without line breaks, hashes it
     * with ParseUtils.md5 and keeps the 16 characters at positions 8 to 23; for example, amount
     * 100 with mark "a1" contributes "77100a1" after the app id.
     */
    private String buildSign() {
        final SdkContext sctx = SdkContext.getInstance();
        String username = sctx.getUserInfo().getUsername();
        try {
            username = URLEncoder.encode(username, "UTF-8");
        } catch (final UnsupportedEncodingException ex) {
            Logger.warn("URLEncode error: %s", new Object[]{ex.getMessage()});
        }

        final StringBuffer buff = new StringBuffer();
        // ap_id + pay_type + money + mark + uid + username + token
        buff.append(sctx.getGameInfo().getAppId())
                .append("77")
                .append(String.valueOf(amount))
                .append(mark)
                .append(sctx.getUserInfo().getUid())
                .append(username)
                .append(sctx.getUserInfo().getToken());

        // getBytes uses the platform default charset, so non-ASCII values in the concatenation
        // depend on it.
        final String base64Buff = Base64.encodeToString(buff.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        final String sign = ParseUtils.md5(base64Buff);
        return sign.substring(8, 24);
    }

    public void setAmountLocked(boolean locked) {
        this.amountLocked = locked;
    }

    /**
     * Builds RechargeSettings from the debug flag, game id, app id, orientation, amount lock and
     * server id, then hands a non-null config to payClient.
     */
    public void applyConfig(JSONObject config) {
        final SdkContext sctx = SdkContext.getInstance();
        final String serverId = sctx.getUserInfo().getServerId();
        final OperateCenterConfig ogconfig = OperateCenter.getInstance().getConfig();

        new RechargeSettings.RechargeSettingsBuilder()
                .setSupportExcess(ogconfig.isDebugEnabled())
                .setGameUnion(sctx.getGameInfo().getGameId())
                .setGameName(sctx.getGameInfo().getAppId())
                .setOrientation(ogconfig.getOrientation()) //横竖屏
                .setFeatureEnabled(amountLocked)  //金额锁定
                .setServerId(serverId)  //区服ID
                .build();

        // A null config leaves configLoaded false, so the next recharge fetches the config again.
        if (config != null) {
            payClient.loadConfig(config);
            configLoaded = true;
        }
    }

    /**
     * A null listener keeps the previous one. Checks run after the fields are stored and amount
     * comes first, so an amount of 0 with a bad mark reports only code 67.
     */
    public void recharge(Context ctx, int amount, String mark, String subject, OperateCenter.OnRechargeFinishedListener listener) {
        this.amount = amount;
        this.mark = mark;
        this.subject = subject;
        if (listener != null) {
            this.rechargeListener = listener;
        }

        if (!checkAmount() || !checkMark()) {
            return;
        }

        if (configLoaded) {
            requestRecharge(ctx);
        } else {
            loadConfigThenPay(ctx);
        }
    }
}
