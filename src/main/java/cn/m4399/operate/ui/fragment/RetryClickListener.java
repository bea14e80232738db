/*
 * Retry handler that reloads the fragment's home address through the client's fragment reference
 * and then hides the error layout.
 */
package cn.m4399.operate.ui.fragment;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

  final CouponWebViewClient webViewClient;

  RetryClickListener(CouponWebViewClient webViewClient) {
    this.webViewClient = webViewClient;
  }

  @Override
  public void onClick(View v) {
    webViewClient.fragment.webView.loadUrl(webViewClient.fragment.url);
    webViewClient.fragment.hideErrorLayout();
  }
}
