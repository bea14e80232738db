/*
 * Hosts a WebView inside a support Fragment, with the SDK's navigation bar, a progress bar and an
 * optional back button. Setters store the URL or POST data, nav texts, JS bridge and container id,
 * and onCreateView reads them once to configure and start loading the WebView. The WebViewClient
 * sends custom-scheme links to the game center app and sms: links to an SMS intent, and forwards
 * every other callback to the WebViewListener. Each page start arms a 15-second timeout that page
 * finish cancels; if it fires, the fragment is replaced by a NetworkFragment error page. A static
 * flag records whether a view is currently live.
 */
package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.reflect.Method;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.DownloadHelper;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.control.accountcenter.WechatLoginHandler;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.ui.widget.CommonNavView;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.apache.http.util.EncodingUtils;

public class CustomWebFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance and holds whatever the last onCreateView,
	 * onDestroyView or onDestroy wrote.
	 */
	private static boolean sActive = false;

	public static boolean isActive() {
		return sActive;
	}

	/**
	 * The NetworkFragment gets this instance through setNextFragment and the same containerId, so
	 * it can swap this page back in. commitAllowingStateLoss lets the swap happen from the delayed
	 * timeout even after the activity's state was saved, where a plain commit would throw.
	 */
	private void showErrorPage(int error) {
		FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		NetworkFragment fragment = new NetworkFragment();
		fragment.setNextFragment(this);

		Bundle bundle = new Bundle();
		bundle.putInt("error_type", error);
		bundle.putString("nav_title", ResourceUtils.getString("m4399_ope_back"));
		bundle.putString("nav_right", ResourceUtils.getString("m4399_ope_usercenter_back_to_game"));
		bundle.putInt("container_id", containerId);
		fragment.setArguments(bundle);

		beginTransaction.replace(containerId, fragment);
		beginTransaction.commitAllowingStateLoss();
	}

	private void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * A null title counts as not a help page. The result decides both whether the customer service
	 * icon appears and whether onConfigurationChanged reloads.
	 */
	private boolean isHelpPage() {
		if (navLeftText == null) return false;

		return navLeftText.equals(ResourceUtils.getString("m4399_ope_common_problems")) ||
				navLeftText.equals(ResourceUtils.getString("m4399_ope_feedback")) ||
				navLeftText.equals(ResourceUtils.getString("m4399_ope_coupon_how_to_get"));
	}

	private void initNavView(View fragmentView) {
		navView = (CommonNavView) fragmentView.findViewById(ResourceUtils.getId("webview_nav"));

		// A null title becomes empty so setLeftText always receives a string.
		if (null == navLeftText) {
			navLeftText = "";
		}
		navView.setLeftText(navLeftText);

		if (navCompact) {
			navView.showLogo();
		}

		navView.setRightButton(TextUtils.isEmpty(rightButtonText) ?
				ResourceUtils.getString("m4399_ope_usercenter_back_to_game") : rightButtonText);

		// Both buttons only report closing to the listener, and the right one also finishes the
		// hosting activity; with no listener set, neither button does anything.
		navView.setINavListener(new CommonNavView.NavListener() {
			@Override
			public void onClickLeft() {
				if (listener != null) {
					listener.onCloseWebView(CustomWebFragment.this);
				}
			}

			@Override
			public void onClickRight() {
				if (listener != null) {
					listener.onCloseWebView(CustomWebFragment.this);
					getActivity().finish();
				}
			}
		});

		//如果是帮助中心的客服的页面才显示客服按钮。
		if (isHelpPage() && !TextUtils.isEmpty(SdkContext.getInstance().getGameInfo().getCustomerService())) {
			initCustomerService(fragmentView);
		}
	}

	/**
	 * Makes the icon from the layout visible; a tap opens account settings rather than a web page.
	 */
	private void initCustomerService(View fragmentView) {
		ImageView customerService = (ImageView) fragmentView.findViewById(ResourceUtils.getId("customerServiceImg"));
		customerService.setVisibility(View.VISIBLE);
		customerService.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AccountCenterLauncher.startAccountSettings(getActivity());
			}
		});
	}

	/**
	 * Read only in onCreateView: while false, backButton stays null and the show and hide helpers
	 * return at once.
	 */
	private boolean showBackButton = false;
	private WebView webView = null;
	/**
	 * url takes precedence in onCreateView; postUrl and postData are used only when url is null
	 * and both are set.
	 */
	private String url = null;
	private String postUrl = null;
	private WebViewListener listener = null;
	/**
	 * Holds a bridge only until the WebView exists; addJsInterface writes here when called before
	 * onCreateView.
	 */
	private String jsInterfaceName = null;
	private Object jsInterface = null;
	private String postData = null;
	private String appCachePath = null;
	private View backButton = null;
	private CommonNavView navView;
	private String navLeftText;
	private boolean navCompact = false;
	private String rightButtonText;
	/**
	 * Zero unless setContainerId is called, and the timeout handler shows the error page only when
	 * it is positive.
	 */
	private int containerId;

	private SmoothProgressBar progressBar;

	private void showBackButtonAnimated() {
		if (!showBackButton) return;

		if (backButton != null) {
			backButton.setVisibility(View.VISIBLE);
			backButton.startAnimation(createFadeAnimation());
		}
	}

	/**
	 * Fades from full to half opacity over 1000 ms after a 1500 ms delay; setFillAfter keeps the
	 * button at half opacity afterwards.
	 */
	private Animation createFadeAnimation() {
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.5f);
		aa.setFillAfter(true);
		aa.setDuration(1000);
		aa.setStartOffset(1500);
		return aa;
	}


	/**
	 * Acts only on message code 9527, which timeoutRunnable posts. The getActivity check skips the
	 * error page once the fragment is detached, and returning false lets normal dispatch continue.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 9527 && getActivity() != null && containerId > 0) {
				showErrorPage(2);
			}
			return false;
		}
	});

	/**
	 * Posted 15000 ms after a page start when the network is up; e.g. a page starting at t=0 and
	 * not finished by t=15 s swaps in the error page with type 2.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			handler.obtainMessage(9527).sendToTarget();
		}
	};

	private DownloadListener downloadListener = new DownloadListener() {
		@SuppressLint("NewApi")
		@Override
		public void onDownloadStart(String url, String userAgent,
											String contentDisposition, 
											String mimeType,
											long contentLength) {
			Logger.log("onDownloadStart:URL=" + url);
			DownloadHelper.download(getActivity(), url);
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {
		// With the game center installed, the link goes to it with "&from=SDK" appended and
		// loading stops; otherwise the WebView steps back, a tip toast shows and the download URL
		// from SdkContext opens. The progress bar is hidden in both cases.
		private void openAppLink(WebView view, String url) {
			if (isGameCenterInstalled()) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "&from=SDK"));
				startActivity(intent);

				view.stopLoading();
			} else {
				if (view.canGoBack()) {
					view.goBack();
				}

				Toast.makeText(getActivity(), ResourceUtils.getString("m4399_ope_download_gamecenter_tips"), Toast.LENGTH_LONG).show();

				String downloadUrl = SdkContext.getInstance().getGameBoxUrl();

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
				startActivity(intent);
			}

			hideProgressBar();
		}

		// getPackageInfo throws NameNotFoundException for an absent package, which is mapped to
		// false.
		private boolean isGameCenterInstalled() {
			try {
				PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.m4399.gamecenter", 0);

				return info != null;
			} catch (PackageManager.NameNotFoundException ignored) {
				return false;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("m4399://")) {
				openAppLink(view, url);
				return true;
			}

			if (url != null && url.startsWith("sms:")) {
				if (canSendSms()) {
					getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					showNoSmsToast();
				}
				return true;// 处理完成
			} else if (listener != null) {
				return listener.shouldOverrideUrl(CustomWebFragment.this, view, url);
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().getUserAgentString();
			if (webView.canGoBack() && !isAppUrl(url)) {
				showBackButtonAnimated();
			} else {
				hideBackButton();
			}
			//判断url是否是“m4399://”开头 ，是直接在外部打开游戏中心
			if (url.startsWith("m4399://")) {
				openAppLink(view, url);
				return;
			}
			if (getActivity() != null && !ClipboardUtils.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), ResourceUtils.getStringId("m4399_ope_error_known"), Toast.LENGTH_LONG).show();
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					listener.onCloseWebView(CustomWebFragment.this);
				}
			} else {
				handler.postDelayed(timeoutRunnable, 15000);
			}
			if (url.startsWith("sms:")) {
				if (canSendSms()) {
					getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					// After handing the sms: URL to the SMS app, the WebView steps back off it.
					view.goBack();
				} else {
					showNoSmsToast();
				}
			}
			if (listener != null) {
				listener.onPageStarted(CustomWebFragment.this, view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.log("onPageFinishedURL=" + url);
			view.requestFocus();
			hideProgressBar();
            
			if (listener != null) {
				listener.onPageFinished(CustomWebFragment.this, view, url);
			}
			cancelTimeout();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			if (listener != null) {
				listener.onLoadResource(CustomWebFragment.this, view, url);
			}
			
			if (url.startsWith("m4399://")) {
				openAppLink(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (listener != null) {
				listener.onReceivedError(CustomWebFragment.this, view, errorCode, description, failingUrl);
			}
		}

		// Whether to proceed or cancel is left entirely to the listener.
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			if (listener != null) {
				listener.onReceivedSslError(CustomWebFragment.this, view, handler, error);
			}
		}

	};

	/**
	 * removeCallbacksAndMessages(null) also drops a 9527 message already queued but not yet
	 * handled, so no error page can follow cancellation.
	 */
	private void cancelTimeout() {
		handler.removeCallbacks(timeoutRunnable);
		handler.removeCallbacksAndMessages(null);
	}

	private void hideProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private boolean isAppUrl(String url) {
		return !TextUtils.isEmpty(url) && url.startsWith(ApiUrls.APP_URL_PREFIX);
	}

	/**
	 * SMS counts as available only when ClipboardUtils reports a subscriber id that ParseUtils
	 * does not treat as empty.
	 */
	private boolean canSendSms() {
		String number = ClipboardUtils.getSubscriberId(getActivity());
		return !ParseUtils.isEmpty(number);
	}

	private void showNoSmsToast() {
		Toast.makeText(getActivity(), ResourceUtils.getString("m4399_ope_have_no_sms"), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDestroyView() {
		super.onDetach();
		
		if (webView != null) {
                    webView.stopLoading();
                    webView.destroy();
                }
		
		hideProgressBar();
		CustomWebFragment.sActive = false;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For an invalid activity the default view is returned and nothing, sActive included, is
        // set up.
        if (ActivityGuard.isInvalid(getActivity())) return super.onCreateView(inflater, container, savedInstanceState);

		View fragmentView = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_fragment_webview"), container, false);

		progressBar = (SmoothProgressBar) fragmentView.findViewById(ResourceUtils.getId("smooth_progressbar"));
		webView = (WebView) fragmentView.findViewById(ResourceUtils.getId("webview_browser"));
		if (showBackButton) {
			backButton = fragmentView.findViewById(ResourceUtils.getId("webview_back_btn"));
			backButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					backButton.clearAnimation();
					backButton.setVisibility(View.GONE);

					webView.goBack();
					if (!webView.canGoBack()) {
						hideBackButton();
					}
				}
			});
		}
		// The hidden method's signature is picked by API level, taking a boolean up to ECLAIR. Any
		// failure falls back to dispatching a SHIFT_LEFT key-down event to the WebView.
		try {	// 模拟按住 Shift 键
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
				Method m = WebView.class.getMethod("emulateShiftHeld", boolean.class);
				m.invoke(webView, false);
			} else {
				Method m = WebView.class.getMethod("emulateShiftHeld");
				m.invoke(webView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// fallback approach
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(webView, webView.getKeyDispatcherState(), webView);
		}

		WebSettings webSettings = webView.getSettings();
		String userAgent = webSettings.getUserAgentString();
		// Each token is appended to the string read back from the settings, so in test mode the
		// agent ends with both the SDK tokens and the test token.
		webSettings.setUserAgentString(userAgent + " 4399android 4399OperateSDK");

		// 是否处于测试环境
		if (ApiUrls.TEST_MODE) {
			userAgent = webSettings.getUserAgentString();
			webSettings.setUserAgentString(userAgent + " Environment:Test");
		}
		webSettings.setJavaScriptEnabled(true);

		// Registers a bridge queued by addJsInterface before the view existed; the
		// WechatLoginHandler bridge is always added.
		webView.addJavascriptInterface(jsInterface, jsInterfaceName);
		webView.addJavascriptInterface(new WechatLoginHandler(getActivity()), "javaWechatLoginSupport");

		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setDomStorageEnabled(true);
		// Normal loads bypass the cache; the app cache below is turned on only when appCachePath
		// is set.
		webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		if (appCachePath != null) {
			webSettings.setAppCachePath(appCachePath);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop, mixed content is allowed in compatibility mode.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebViewClient(webViewClient);
		webView.setDownloadListener(downloadListener);
		// A page whose title equals the localized error title triggers a toast, then a step back,
		// or finishes the activity when there is no history. Progress updates drive the progress
		// bar.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				Logger.log(title);
				if(SdkContext.getInstance().getContext().getResources()
						.getString(ResourceUtils.getStringId("m4399_ope_web_error_title")).equals(title)){
					Toast.makeText(getActivity(), ResourceUtils.getStringId("m4399_ope_error_known"), Toast.LENGTH_LONG).show();
					if(webView.canGoBack()){
						webView.stopLoading();
						webView.goBack();
					}else{
						getActivity().finish();
					}
				}
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});

		// Only one load starts: url if set, else a POST of postData, else nothing.
		if (url != null) {
			loadUrl(url);
		} else if (postUrl != null && postData != null) {
			webView.postUrl(postUrl, EncodingUtils.getBytes(postData, "base64"));
		}

		if (jsInterfaceName != null) {
			webView.addJavascriptInterface(jsInterface, jsInterfaceName);
		}
		initNavView(fragmentView);

		sActive = true;

		if (webView.canGoBack() && !isAppUrl(url)) {
			showBackButtonAnimated();
		} else {
			hideBackButton();
		}
		webView.setVisibility(View.VISIBLE);
		return fragmentView;
	}

	/**
	 * Only help pages are reloaded from url; other pages keep their state.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (isHelpPage()) {
			loadUrl(url);
		}
	}

	/**
	 * Takes effect only if called before onCreateView, the one place the back button view is
	 * looked up.
	 */
	public void enableBackButton() {
		this.showBackButton = true;
	}

	public void hideBackButton() {
		if (!showBackButton) return;

		if (backButton != null) {
			backButton.clearAnimation();
			backButton.setVisibility(View.GONE);
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Unlike setUrl, also loads at once when the WebView already exists.
	 */
	public void setUrlAndLoad(String url) {
		this.url = url;

		if(this.webView != null) {
			loadUrl(url);
        }
	}

	/**
	 * Also updates a live nav bar, whereas setNavCompact and setRightButtonText matter only before
	 * initNavView runs.
	 */
	public void setNavTitle(String title) {
		this.navLeftText = title;
		if (navView != null) {
			navView.setLeftText(title);
		}
	}

	public void setNavCompact(boolean compact) {
		this.navCompact = compact;
	}

	public void setRightButtonText(String text) {
		this.rightButtonText = text;
	}

	public void setListener(WebViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Ids are resolved at runtime through ResourceUtils, so they are compared in an if-else chain,
	 * as switch cases need constants.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtils.getId("webview_go_back")) {
			if(this.webView.canGoBack()) {
				this.webView.goBack();
			}
		}
		else if (id == ResourceUtils.getId("webview_go_forward")) {
			if(this.webView.canGoForward()) {
				this.webView.goForward();
			}
		}
		else if (id == ResourceUtils.getId("webview_close")) {
			if(this.listener != null) {
				this.listener.onCloseWebView(this);
			}
		}
	}

	@Override
	public void onDestroy() {
		//清除cookie
        CookieSyncManager.createInstance(getActivity());
          
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
          
		sActive = false;
		hideBackButton();
		cancelTimeout();
		super.onDestroy();
	}

	/**
	 * Valid only between onCreateView and onDestroyView: webView is null before and destroyed
	 * after.
	 */
	public WebSettings getSettings() {
		return this.webView.getSettings();
	}

	/**
	 * Steps back through history, and asks the listener to close the page once there is none.
	 */
	public void goBack() {
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			listener.onCloseWebView(this);
		}
	}

	/**
	 * Before the view exists only one bridge is kept, so a second early call replaces the first;
	 * afterwards each call registers directly.
	 */
	@SuppressLint("JavascriptInterface")
	public void addJsInterface(Object obj, String interfaceName) {
		if (this.webView != null) {
			this.webView.addJavascriptInterface(obj, interfaceName);
		} else {
			this.jsInterfaceName = interfaceName;
			this.jsInterface = obj;
		}
	}

	/**
	 * Must be positive for the timeout to show the error page.
	 */
	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}
}
