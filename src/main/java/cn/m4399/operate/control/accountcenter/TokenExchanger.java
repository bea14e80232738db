/*
 * Restores a session from a token kept in shared preferences. restoreSession reads and decodes the
 * token, exchangeToken trades it with the server, and saveUserInfo adopts the returned user. The
 * preference file is cleared after each attempt, so a stored value is tried only once.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ParseUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class TokenExchanger {
  private Context appContext;

  public TokenExchanger(Context context) {
    // The application context is taken from the OperateCenter config, not from the argument.
    appContext = OperateCenter.getInstance().getConfig().getAppContext();
  }

  /**
   * Only a body with code 200 leads to saving user info; every other outcome is just logged.
   */
  private void exchangeToken(String accessToken) {
    AsyncHttpClient client = new OperateHttpClient();
    RequestParams params = new RequestParams();
    params.put("device", SdkContext.getInstance().buildJsonWithCurrentUid());
    params.put("accessToken", accessToken);
    Logger.debug("exchangeToken params: " + params);

    client.post(ApiUrls.EXCHANGE_TOKEN, params, new JsonHttpResponseHandler() {
      public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        if ((response != null) && (response
                .optInt("code") == 200)) {
          saveUserInfo(response.optJSONObject("result"));
          return;
        }
        Logger.debug(
                "onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
      }

      public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Logger.debug("onSuccess: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
      }

      public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Logger.debug("onSuccess: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
      }
    });
  }

  /**
   * Adopts the result only when state and uid are both non-empty; the current user is then
   * replaced and offline use enabled.
   */
  private void saveUserInfo(JSONObject jsonObject) {
    if ((jsonObject != null) && (!ParseUtils.isEmpty(jsonObject.optString("state"))) && (!ParseUtils.isEmpty(
            jsonObject.optString("uid")))) {
      SdkContext.getInstance().getUserInfo().replaceFromJson(jsonObject);
      AccountCenterController.setOffline(true);
    }
  }

  /**
   * The token is the last 32 characters of the decoded value, so a 40-character string yields
   * characters 8 to 39. A missing key, bad Base64 or a value under 32 characters throws, is
   * logged, and skips the exchange.
   */
  public void restoreSession() {
    String str = null;
    SharedPreferences sp = null;
    try {
      sp = appContext
              .getSharedPreferences("yj_sdk_config", Context.MODE_PRIVATE);
      byte[] binaryToken = Base64.decode(sp.getString("userinfo", null).getBytes(), Base64.URL_SAFE);
      String decoded = new String(binaryToken);
      str = decoded.substring(decoded.length() - 32, decoded.length());
    } catch (Exception e) {
      Logger.warn("Unable to read old sdk token");
    }
    if (str != null) {
      exchangeToken(str);
    }

    // Cleared even when the exchange was skipped or is still pending, so a later call finds
    // nothing to restore.
    if (sp != null) {
      sp.edit().clear().commit();
    }
  }
}
