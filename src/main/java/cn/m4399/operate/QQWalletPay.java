/*
 * Implements a pay channel that hands payment to an external wallet app through a deep-link
 * intent. pay first defers to PayBase, then checks that some installed activity resolves the
 * wallet scheme, then creates an order on the server through InquiryTask. On success it stores
 * orderId, calls onOrderCreated and launches the returned url; two seconds later onReturnedFromQQ
 * runs on the main thread. Failures show an error, or report a repeat order for code 4002, and
 * Factory builds this channel for a pay type.
 */
package cn.m4399.operate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class QQWalletPay extends BasePayImpl {

  public QQWalletPay(FragmentActivity activity, int payType) {
    super(activity, payType);
    payStrategy = new PayState();
  }

  /**
   * Probes whether any installed activity resolves a fixed mqqapi URL; nothing is launched here.
   */
  private boolean canOpenQQWallet() {
    final String ADVANCED_URL =
        "mqqapi://forward/url?src_type=web&style=default&=1&version=1&url_prefix="
            + "aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRtbD"
            + "9zY2hlbWE9bTQzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDc"
            + "zMzIzMzAwNyZhcHBfanVtcD0xJl93dj0xMDI3JnQ9MVYzZDY4OTZk"
            + "ZmQwN2M0YmMwNzA1ZDQ5OWVlYTU1ZDI=";
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ADVANCED_URL));
    return intent.resolveActivity(activity.getPackageManager()) != null;
  }

  @Override public boolean startPay() {
    // A true from the base class ends the call before any wallet check.
    if (super.startPay()) {
      return true;
    }
    if (!canOpenQQWallet()) {
      Toast.makeText(activity, ResourceUtils.getString("m4399_rec_qq_wallet_not_support"),
          Toast.LENGTH_SHORT).show();
      // pay returns true on every path, including this one where no order is made, so its result
      // does not signal payment success.
      return true;
    }

    final RequestParams request = buildOrderParams(String.valueOf(payId), orderInfo);
    new InquiryTask<>(activity, new OrderJsonRequest(request), new InquiryTask.Callback<JSONObject>() {
      @Override public void onResult(boolean success, int code, String message, JSONObject data) {
        if (success) {
          orderId = data.optString("order");
          onOrderCreated();
          launchQQWallet(data);
        } else {
          reportOrderError(request, data, code);

          // handleFailure runs for every failure code, then 4002 is reported as
          // PayResult.REPEAT_MARK and all other codes show the communication error.
          if (code == 4002) {
            onPayResult(PayResult.REPEAT_MARK);
          } else {
            String errorMessage =
                getResString("m4399_rec_result_server_communication_error");
            showError(errorMessage);
          }
        }
      }
    }).start(getResString("m4399_rec_on_processing"));
    return true;
  }

  /**
   * 启动QQ钱包进行支付
   */
  protected void launchQQWallet(JSONObject object) {
    // Only a url starting with mqqapi is launched; a null object or any other url shows the
    // communication error instead.
    if (object != null && object.optString("url", "").startsWith("mqqapi")) {
      final Intent intent =
          new Intent(Intent.ACTION_VIEW, Uri.parse(object.optString("url")));
      // Pinning the package limits the intent to that one app; if nothing in it handles the
      // intent, startActivity throws and the catch below handles it.
      intent.setPackage("com.tencent.mobileqq");
      try {
        activity.startActivity(intent);
        // The delayed callback fires 2000 ms after launch with no check on whether the user has
        // come back.
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
          @Override public void run() {
            QQWalletPay.this.onReturnedFromQQ();
          }
        }, 2000);
      } catch (Exception ex) {
        // The launch failure is reported as event pay.third.qq.launch_app with the intent extras
        // and the exception text, then a toast tells the user.
        JSONObject json = new JSONObject();
        try {
          Bundle bundle = intent.getExtras();
          if (bundle != null) json.put("params", bundle.toString());
          json.put("reason", ex.toString());
          EventReporter.reportEvent("pay.third.qq.launch_app", json);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        ex.printStackTrace();
        ToastUtils.show(activity, ResourceUtils.getString("m4399_rec_qq_wallet_not_support"));
      }
    } else {
      showError(getResString("m4399_rec_result_server_communication_error"));
    }
  }

  public static class Factory implements BasePayImpl.PayImplFactory {
    @Override
    public BasePayImpl create(FragmentActivity activity, int payType) {
      return new QQWalletPay(activity, payType);
    }
  }
}
