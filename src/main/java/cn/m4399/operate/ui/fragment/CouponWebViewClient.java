/*
 * Records each page the WebView starts into CouponListFragment.pageUrl and swaps in the fragment's
 * error layout when a load fails.
 */
package cn.m4399.operate.ui.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class CouponWebViewClient extends WebViewClient {

  final CouponListFragment fragment;

  CouponWebViewClient(CouponListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    fragment.pageUrl = url;
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // Blanking the view keeps the failed page's content hidden behind the retry layout.
    fragment.showErrorLayout(false, new RetryClickListener(this));
    view.loadUrl("about:blank");
  }
}
