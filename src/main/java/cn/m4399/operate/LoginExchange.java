/*
 * Trades a login token for account data by running a TokenExchangeRequest and routing its result
 * to a login listener. Both methods treat a successful result with code 100 as a finished login,
 * reporting status 0 with a User built from the data. The negotiation variant passes any other
 * successful code to the AccountNegotiation with the masked phone and candidate accounts, while
 * the plain variant reports it through LoginManager as a failure.
 */
package cn.m4399.operate;

import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.User;

import java.util.Map;

/**
 * 登录 token 换取.
 */
public class LoginExchange {

  /**
   * 换取 4.0 有多账号
   */
  public static void exchangeTokenWithNegotiation(String token, Map<String, String> extras,
      final OnLoginFinishedListener listener, final AccountNegotiation negotiation) {
    TaskCallback<ExchangeResult> callback = new TaskCallback<ExchangeResult>() {
      @Override public void onResult(TaskResult<ExchangeResult> result) {
        LogUtil.debug("****** 4.0 Login-Exchange token: %s", result);
        LogUtil.info("====== 4.0 Login-Exchange token: %s", result.isSuccess());
        if (result.isSuccess()) {
          ExchangeResult data = result.getData();

          // Only code 100 completes the login here; any other success code is handed to the
          // negotiation with the desensitized phone and the candidate list.
          if (result.getCode() == 100L) {
            listener.onLoginFinished(0, result.getMessage(), User.fromUserInfo(data));
          } else {
            negotiation.onMultiAccount(data.desensitizedPhone, data.candidates);
          }
        } else {
          // Unsuccessful results forward the server's code and message unchanged.
          LoginManager.notifyLoginFinished(listener, result.getCode(), result.getMessage());
        }
      }
    };
    new TokenExchangeRequest<>(token, extras, ExchangeResult.class, callback).execute();
  }

  /**
   * 换取 5.0
   */
  public static void exchangeToken(String token, Map<String, String> extras,
      final OnLoginFinishedListener listener) {
    TaskCallback<ExchangeResult> callback = new TaskCallback<ExchangeResult>() {
      @Override public void onResult(TaskResult<ExchangeResult> result) {
        LogUtil.debug("****** 5.0 Login-Exchange token: %s", result);
        LogUtil.info("====== 5.0 Login-Exchange token: %s", result.isSuccess());
        if (result.isSuccess()) {
          ExchangeResult data = result.getData();
          // A success result with a code other than 100 goes through the same failure path as an
          // unsuccessful one.
          if (result.getCode() == 100L) {
            listener.onLoginFinished(0, result.getMessage(), User.fromUserInfo(data));
          } else {
            LoginManager.notifyLoginFinished(listener, result.getCode(), result.getMessage());
          }
        } else {
          LoginManager.notifyLoginFinished(listener, result.getCode(), result.getMessage());
        }
      }
    };
    new TokenExchangeRequest<>(token, extras, ExchangeResult.class, callback).execute();
  }
}
