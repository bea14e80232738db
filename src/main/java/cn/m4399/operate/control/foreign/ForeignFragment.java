/*
 * Hosts a full-page WebView that loads the URL passed in the fragment arguments under
 * foreignUrlKey. The nav bar's back button and the hardware back key both step back through web
 * history before finishing the activity. onCreateView inflates rootView, then sets up the nav bar,
 * the WebView and the back handler in that order, and each of them looks up its views in rootView.
 * Downloads go to DownloadHelper, load errors swap in a retry layout, and upload requests from the
 * page launch a system picker whose result returns through onActivityResult. Page script can call
 * finishActivity on an object named "android" to revalidate the user silently and close the
 * activity.
 */
package cn.m4399.operate.control.foreign;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.BackHandler;
import cn.m4399.operate.DownloadHelper;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.UserValidator;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.fragment.AbsErrorLayoutFragment;
import cn.m4399.operate.ui.widget.CommonNavView;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ForeignFragment extends AbsErrorLayoutFragment {

    /**
     * Stays null until initWebView runs, which is why goBack and onDestroy check it first.
     */
    private WebView webView;

    // file chooser callbacks
    private ValueCallback<Uri> fileCallback;
    /**
     * fileCallbackLollipop is used on API 21 and above with request code 100, and fileCallback on
     * older levels with request code 2. Each is cleared once it is answered, so a stored callback
     * is delivered a value only once.
     */
    private ValueCallback<Uri[]> fileCallbackLollipop;

    /**
     * Arguments key under which callers must put the URL; onCreateView reads it.
     */
    public static String foreignUrlKey = "foreign_url";

    /**
     * The right side is hidden and the left button is labelled back and routed to goBack, the same
     * path the hardware back key takes.
     */
    private void initNavView() {
        CommonNavView navView = (CommonNavView) rootView.findViewById(ResourceUtils.getViewId("webview_nav"));
        navView.hideRightLayout();
        navView.setLeftText(ResourceUtils.getString("m4399_ope_back"));
        navView.setINavListener(new CommonNavView.NavListener() {
            @Override
            public void onClickLeft() {
                goBack();
            }

            @Override
            public void onClickRight() {
            }
        });
    }

    /**
     * url is captured as final so the error layout's retry button can reload the same address
     * later, and the progress bar is captured for onProgressChanged.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(final String url) {

        final ProgressBar mSmoothProgressBar = (SmoothProgressBar) rootView
                .findViewById(ResourceUtils.getViewId("smooth_progressbar"));
        webView = (WebView) rootView.findViewById(ResourceUtils.getViewId("webview_browser"));

        // settings
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the ForeignJsInterface methods to be reachable; page script
        // sees the object as window.android.
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ForeignJsInterface(), "android");
        // pass downloads on to DownloadHelper.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Uses the context held by SdkContext, not the fragment's activity; only the URL
                // is passed on, and the user agent, MIME type and length are dropped.
                DownloadHelper.download(SdkContext.getInstance().getContext(), url);
            }
        });

        // show error layout with retry-loading when loading fails
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {

                // Retry reloads the original url, not failingUrl, then hides the error layout
                // again.
                showErrorLayout(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl(url);
                        hideErrorLayout();
                    }
                });

                // Loading about:blank replaces WebView's built-in error page, so only the
                // fragment's error layout is visible.
                view.loadUrl("about:blank");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Only one chooser request is kept: an unanswered earlier callback is resolved
                // with null first, because WebView waits for each callback to receive a value
                // before it opens another chooser.
                if (fileCallbackLollipop != null) {
                    fileCallbackLollipop.onReceiveValue(null);
                    fileCallbackLollipop = null;
                }

                fileCallbackLollipop = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    // Returning false after clearing the field tells WebView the chooser did not
                    // open, so this fragment must not answer the callback later.
                    fileCallbackLollipop = null;
                    ToastUtils.show(getContext(),
                            ResourceUtils.getString("m4399_ope_sdk_unknown_circumstance"));
                    return false;
                }
                return true;
            }

            // These pre-Lollipop entry points are not in the public WebChromeClient API, so they
            // carry no @Override and are matched by signature. Both limit the picker to images and
            // use request code 2.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                fileCallback = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                startActivityForResult(Intent.createChooser(intent, "File Browser"), 2);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileCallback = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 2);
            }

            // Only checks whether the title equals the error-title resource string and shows a
            // toast; the title is not shown anywhere else.
            public void onReceivedTitle(WebView webview, String title) {
                if ((ResourceUtils.getString("m4399_ope_web_error_title")
                        .equals(title))) {
                    ToastUtils.show(SdkContext.getInstance()
                                    .getContext(),
                            ResourceUtils.getString("m4399_ope_error_known"));
                }
            }

            public void onProgressChanged(WebView view, int newProgress) {
                mSmoothProgressBar.setProgress(newProgress);
                // The bar stays visible up to 99 and is hidden once progress reaches 100.
                mSmoothProgressBar.setVisibility(newProgress > 99 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });

        // request.
        webView.loadUrl(url);
    }

    /**
     * Registers only while the activity is alive, and the cast requires the host to be a
     * CommonActivity.
     */
    private void initBackHandler() {
        // intercept the back key then process the back action in WebView.
        if (ActivityUtils.isActivityAlive(getActivity())) {
            ((CommonActivity) getActivity()).setBackHandler(new BackHandler() {
                @Override
                public void back() {
                    goBack();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null, so the fragment has to be created with a bundle that
        // holds foreignUrlKey.
        final String url = getArguments().getString(foreignUrlKey);

        // rootView must be assigned before the init calls below, because each of them finds its
        // views through it.
        rootView = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_fragment_webview"), container, false);

        // navgation
        initNavView();

        // init webview
        initWebView(url);

        // init BackHandler
        initBackHandler();

        return rootView;
    }

    /**
     * On the first page there is no history, so back finishes the host activity. If webView is
     * still null, the same fallback applies.
     */
    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is stopped and destroyed so it releases its resources once the fragment is
        // gone.
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The branch follows the running SDK level, matching which chooser path stored a callback:
        // 21 and above expects code 100, older levels expect code 2. On older levels any other
        // code shows an unknown-circumstance toast.
        if (Build.VERSION.SDK_INT >= 21) {
            if (requestCode == 100) {
                if (fileCallbackLollipop == null)
                    return;
                // parseResult turns the result code and intent into a Uri array, and gives null
                // when the user cancels.
                fileCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode,
                        intent));
                fileCallbackLollipop = null;
            }
        } else {
            if (requestCode == 2) {
                if (fileCallback == null)
                    return;
                // A cancelled or empty result delivers null, which still releases the page's
                // waiting upload.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            } else {
                ToastUtils.show(getContext(),
                        ResourceUtils.getString("m4399_ope_sdk_unknown_circumstance"));
            }
        }
    }

    public class ForeignJsInterface {
        @JavascriptInterface
        public void finishActivity(String param) {
            // Script can call this after the activity is gone, so it returns early in that case.
            if (!ActivityUtils.isActivityAlive(getActivity())) {
                return;
            }

            UserValidator userValidator = new UserValidator();
            // Validation runs asynchronously, and the activity is finished right after this call
            // returns, without waiting for the result.
            userValidator.validateSilently(getActivity(), true,
                    new UserValidator.ValidateListener() {
                        @Override
                        public void validated(User user) {
                            // With no name-auth listener registered, the anti-fraud manager is
                            // notified. Otherwise the listener receives the ID-card state and is
                            // then cleared, so it fires for this success only.
                            if (SdkContext.getInstance().getNameAuthListener() == null) {
                                SdkContext.getInstance().getAntiFraudManager().onUserValidated();

                            } else {
                                SdkContext.getInstance().getNameAuthListener()
                                        .onAuthSuccess(user.getIdcardState());
                                SdkContext.getInstance().setNameAuthListener((OperateCenter.NameAuthSuccessListener) null);
                            }
                        }

                        @Override
                        public void invalidated(int code, String msg, String account) {
                        }
                    });

            getActivity().finish();
        }
    }
}
