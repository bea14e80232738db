package cn.m4399.operate;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Loads the game's online config. Its "operate_config" part fills GameInfo (GameInfo.updateConfig:
 * the setters named after its keys, game_name: setGameName, and the shortcuts and assist list); the
 * whole result goes to the callback.
 */
public class ConfigLoader {
    private static JSONObject loaded;

    public interface Callback {
        void onConfigLoaded(JSONObject config);

        void onConfigLoadFailed();
    }

    public ConfigLoader(Context context) {
    }

    // The recharge module's form: one shared loader; its "pay_config" part holds the pay settings.
    private static ConfigLoader instance;
    private int status;

    public interface LoadCallback {
        void onLoaded(JSONObject config);

        void onError(int code, String msg);
    }

    public static synchronized ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader(null);
        }
        return instance;
    }

    public void load(Context context, boolean refresh, final LoadCallback callback) {
        load(refresh, new Callback() {
            @Override
            public void onConfigLoaded(JSONObject config) {
                status = 0;
                callback.onLoaded(config);
            }

            @Override
            public void onConfigLoadFailed() {
                status = -1;
                callback.onError(3003, ResourceUtils.getString("m4399_rec_result_faile_fetch_online_date"));
            }
        });
    }

    public void setRemoteConfig(JSONObject config) {
        loaded = config;
        status = 0;
    }

    private static JSONObject payConfig() {
        JSONObject pay = loaded == null ? null : loaded.optJSONObject("pay_config");
        return pay == null ? new JSONObject() : pay;
    }

    public int getYoubiPayId() {
        return payConfig().optInt("youbi_pay_id", -1);
    }

    public int getVersion() {
        return payConfig().optInt("version", -1);
    }

    public boolean isHidden() {
        return payConfig().optBoolean("hidden");
    }

    public int getStatus() {
        return status;
    }

    public cn.m4399.recharge.model.PriceConfig getPriceConfig() {
        return new cn.m4399.recharge.model.PriceConfig(payConfig().optInt("rate", 1),
                payConfig().optString("unit", ResourceUtils.getString("m4399_rec_unit_youbi")));
    }

    public void load(boolean refresh, final Callback callback) {
        if (!refresh && loaded != null) {
            callback.onConfigLoaded(loaded);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
        params.put("gamekey", SdkContext.getInstance().getGameInfo().getGameKey());
        new OperateHttpClient().post(ApiUrls.CONFIG, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                if (response.optInt("code") != 200 || result == null) {
                    callback.onConfigLoadFailed();
                    return;
                }
                loaded = result;
                SdkContext.getInstance().getGameInfo().updateConfig(result.optJSONObject("operate_config"));
                callback.onConfigLoaded(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onConfigLoadFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onConfigLoadFailed();
            }
        });
    }

    static void bind(Object target, JSONObject values) {
        if (values == null) {
            return;
        }
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            StringBuilder name = new StringBuilder("set");
            for (String part : key.split("_")) {
                if (part.length() > 0) {
                    name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
                }
            }
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name.toString()) && method.getParameterTypes().length == 1) {
                    Class<?> type = method.getParameterTypes()[0];
                    try {
                        method.invoke(target, type == boolean.class ? values.optBoolean(key)
                                : type == int.class ? values.optInt(key) : values.optString(key));
                    } catch (Exception e) {
                        Logger.warn("Config %s not applied: %s", key, e);
                    }
                }
            }
        }
    }
}
