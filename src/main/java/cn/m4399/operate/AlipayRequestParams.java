/*
 * Builds a map of app identity fields for the payment SDK: the package name, an app signature from
 * SignatureHelper, fixed label strings and the channel taken from signParams.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝请求参数.
 */
public final class AlipayRequestParams {

  /**
   * Synchronized on the class, so one call's SignatureHelper init and sign never overlap another
   * call's; a missing appchannel becomes "".
   */
  public static synchronized Map<String, String> buildAlipayParams(Context context,
      Map<String, String> signParams) {
    String channel = StringUtils.getOrDefault(signParams, "appchannel", "");

    Map<String, String> alipay = new HashMap<>();
    alipay.put("AA1", context.getPackageName());
    SignatureHelper.init();
    alipay.put("AA2", SignatureHelper.sign(context));
    alipay.put("AA3", "APPSecuritySDK-ALIPAY");
    alipay.put("AA4", "3.2.2-20180331");
    alipay.put("AA6", channel);

    return alipay;
  }
}
