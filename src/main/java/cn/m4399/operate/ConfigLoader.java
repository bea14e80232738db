package cn.m4399.operate;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Loads the game's online config. Its "operate_config" part fills GameInfo through the setters
 * named after its keys (game_name: setGameName); the whole result goes to the callback.
 */
public class ConfigLoader {
    private static JSONObject loaded;

    public interface Callback {
        void onConfigLoaded(JSONObject config);

        void onConfigLoadFailed();
    }

    public ConfigLoader(Context context) {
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
                bind(SdkContext.getInstance().getGameInfo(), result.optJSONObject("operate_config"));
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

    private static void bind(Object target, JSONObject values) {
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
