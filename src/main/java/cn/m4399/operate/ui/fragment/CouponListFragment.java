/*
 * Shows a coupon web page in a WebView inside a CommonActivity and keeps the page's coupon state
 * in step with the native CouponManager. onCreateView reads the page address from the arguments,
 * binds the views, sets up the nav bar and the WebView, then sends the activity's back key through
 * the same history-aware back step as the nav's left button. Page scripts call the native side
 * through the "nativeCoupons" bridge, while onResume and the refresh button call page functions.
 * CouponWebViewClient writes each started page address into pageUrl, which isCouponPage reads to
 * decide whether sync may merge coupons.
 */
package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.BackHandler;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.DownloadHelper;
import cn.m4399.operate.control.coupon.CouponManager;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ToastUtils;
import cn.m4399.recharge.model.Coupon;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class CouponListFragment extends AbsErrorLayoutFragment {

  /**
   * Argument key under which callers pass the page address that onCreateView reads into url.
   */
  public static String urlKey = "coupon_list_url";

  WebView webView;
  String url;
  /**
   * Volatile because CouponWebViewClient writes it on the UI thread while sync reads it on the
   * WebView's JavaScript bridge thread.
   */
  volatile String pageUrl;
  private CommonNavView navView;
  private SmoothProgressBar progressBar;
  private Animation loadingAnim;

  /**
   * Looks views up by resource name through ResourceUtils; needs rootView already inflated, and
   * must run before initNavView and initWebView, which use these fields.
   */
  private void bindViews() {
    navView = (CommonNavView) rootView.findViewById(ResourceUtils.getId("webview_nav"));
    progressBar = (SmoothProgressBar) rootView.findViewById(ResourceUtils.getId("smooth_progressbar"));
    webView = (WebView) rootView.findViewById(ResourceUtils.getId("webview_browser"));
    loadingAnim = AnimationUtils.loadAnimation(getContext(), ResourceUtils.getAnim("m4399_rec_loading_anim"));
  }

  private void initNavView() {
    navView.setRightImg(ResourceUtils.getDrawable("m4399_ope_ic_coupon_list_refresh"));
    navView.setLeftText(ResourceUtils.getString("m4399_ope_usercenter_coupon_center"));
    navView.setINavListener(new CommonNavView.NavListener() {
      @Override
      public void onClickLeft() {
        navigateBack();
      }

      @Override
      public void onClickRight() {
        // The spin started here stops only when the page calls back onReFreshSuccess after
        // re-rendering.
        navView.getRightImg().startAnimation(loadingAnim);
        webView.loadUrl("javascript:window.couponRenderRefresh();");
      }
    });
  }

  @SuppressLint( { "SetJavaScriptEnabled", "AddJavascriptInterface" })
  private void initWebView() {
    WebSettings settings = webView.getSettings();
    String userAgent = settings.getUserAgentString();
    SdkContext sdk = SdkContext.getInstance();
    // Appends login state, game key and screen orientation to the default user agent so the page
    // can read them from its requests.
    String ua = String.format(" State/%s GameKey/%s Orientation/%s",
        sdk.getUserInfo().getState(), sdk.getGameInfo().getGameKey(),
        OperateCenter.getInstance().getConfig().getOrientation());
    settings.setUserAgentString(userAgent + ua);
    settings.setJavaScriptEnabled(true);
    // Exposes NativeCoupons to page scripts as window.nativeCoupons.
    webView.addJavascriptInterface(new NativeCoupons(), "nativeCoupons");
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {
        // Downloads started from the page go to DownloadHelper with the SDK context rather than
        // the WebView's own.
        DownloadHelper.startDownload(SdkContext.getInstance().getContext(), url);
      }
    });
    webView.setWebViewClient(new CouponWebViewClient(this));
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        // A page whose title equals the error-page title string triggers a toast.
        if (ResourceUtils.getString("m4399_ope_web_error_title").equals(title)) {
          ToastUtils.show(SdkContext.getInstance().getContext(), ResourceUtils.getString("m4399_ope_error_known"));
        }
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar hides only at 100; at 99 it stays visible.
        progressBar.setVisibility(newProgress > 99 ? View.GONE : View.VISIBLE);
        super.onProgressChanged(view, newProgress);
      }
    });
    webView.loadUrl(url);
    if (TextUtils.isEmpty(url)) {
      showErrorLayout(true, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
    }
  }

  /**
   * Needs the host activity alive and of type CommonActivity, since it is cast to that type to
   * install the back handler.
   */
  private void registerBackListener() {
    if (!ActivityUtils.isAlive(getActivity())) {
      return;
    }
    ((CommonActivity) getActivity()).setBackHandler(new BackHandler() {
      @Override
      public void back() {
        navigateBack();
      }
    });
  }

  /**
   * Compares hosts case-insensitively, so a page on host "A.b" matches a home address on "a.b". It
   * returns false while no page has started yet or when url is empty. pageUrl is read once into a
   * local so both checks use the same value.
   */
  private boolean isCouponPage() {
    String current = pageUrl;
    if (TextUtils.isEmpty(current) || TextUtils.isEmpty(url)) {
      return false;
    }
    String pageHost = Uri.parse(current).getHost();
    String homeHost = Uri.parse(url).getHost();
    return pageHost != null && pageHost.equalsIgnoreCase(homeHost);
  }

  /**
   * Steps back through the WebView history first; only when that history is exhausted does the
   * back go to the activity.
   */
  private void navigateBack() {
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      getActivity().onBackPressed();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Order matters: initWebView needs url, bindViews needs rootView, and initNavView and
    // initWebView need the bound views.
    url = getArguments().getString(urlKey);
    rootView = inflater.inflate(ResourceUtils.getLayout("m4399_ope_fragment_webview"), container, false);

    bindViews();
    initNavView();
    initWebView();
    registerBackListener();

    return rootView;
  }

  @Override
  public void onResume() {
    CouponManager couponManager = SdkContext.getInstance().getCouponManager();
    // Pushes the manager's status to the page on each resume, with every prefix-plus-dash stripped
    // from the JSON text so the page sees bare ids; with prefix "p", "p-12" becomes "12".
    // replaceAll treats the prefix as a regular expression.
    webView.loadUrl("javascript:window.couponRenderStatus("
        + couponManager.getCouponStatus().toString().replaceAll(couponManager.getKeyPrefix() + "-", "") + ");");
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // navView is still null if onCreateView never ran.
    if (navView != null) {
      navView.getRightImg().clearAnimation();
    }
  }

  public class NativeCoupons {
    @JavascriptInterface
    public String sync(String webArray) {
      CouponManager couponManager = SdkContext.getInstance().getCouponManager();
      if (!isCouponPage()) {
        return couponManager.getCouponStatus().toString()
            .replaceAll(couponManager.getKeyPrefix() + "-", "");
      }
      try {
        JSONObject webCoupons = new JSONObject(webArray);
        Iterator<String> iterator = webCoupons.keys();
        ArrayList<String> gameCoupons = couponManager.getCouponIds();

        while (iterator.hasNext()) {
          String couponId = iterator.next();
          if (!gameCoupons.contains(couponId)) {
            int count = webCoupons.getInt(couponId);
            couponManager.getCoupons().add(new Coupon(couponId, count));
            couponManager.persist();
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return couponManager.getCouponStatus().toString()
          .replaceAll(couponManager.getKeyPrefix() + "-", "");
    }

    @JavascriptInterface
    public void onReFreshSuccess() {
      // Posted because bridge calls arrive off the UI thread, while the animation must be cleared
      // on the view's thread.
      navView.post(new Runnable() {
        @Override
        public void run() {
          navView.getRightImg().clearAnimation();
        }
      });
    }
  }
}
