/*
 * Shows the customer-service web page in a WebView with a native text input bar and navigation bar
 * below and above it. onCreateView inflates the layout and looks up the input field before
 * initWebView, because the field is handed to the JavaScript bridge there; it then wires the page,
 * nav bar, input bar and back handler. The page calls native code through the "android" bridge,
 * whose methods queue numbered messages to a Handler on the creating thread; native code talks to
 * the page by loading javascript: URLs. A global layout listener on the window decor view measures
 * the keyboard's height, scrolls the input bar up by that amount and records keyboardVisible,
 * which onTouch reads. onCreate forces portrait, and onDestroy restores the configured orientation
 * and removes the listener.
 */
package cn.m4399.operate.control.cs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.BackHandler;
import cn.m4399.operate.DownloadHelper;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TextWatcherAdapter;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.fragment.AbsErrorLayoutFragment;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.WapDialog;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * 编辑反馈内容
 */
public class CustomerServiceWebFragment extends AbsErrorLayoutFragment implements View.OnTouchListener {
    // 软键盘是否显示
    boolean keyboardVisible;
    WebView webView;           // 网页载体
    private EditText questionInput;         // 输入编辑框
    /**
     * Set only when the activity is valid in initInputBar; onDestroy nulls it, which makes any
     * late layout callback return early.
     */
    View decorView;                         // 根视图
    /**
     * Created lazily once by getLayoutListener so that onDestroy can remove the very same instance
     * it registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;                 // 视图树布局监听器

    // 初始化导航栏
    private void initNavView() {
        // rootView must already be inflated, which is why onCreateView calls this only after
        // inflate.
        CommonNavView navView = (CommonNavView) rootView.findViewById(ResourceUtils.getId("m4399_ope_id_nav"));
        navView.hideRightLayout();
        navView.setLeftText(ResourceUtils.getString("m4399_ope_customer_service_web_title"));
        // 监听返回点击事件
        navView.setINavListener(new CommonNavView.NavListener() {
            @Override
            public void onClickLeft() {
                // 若可回退就回退，否则关闭本页
                goBack();
            }

            @Override
            public void onClickRight() {
            }
        });
    }

    /**
     * 初始化网页，主要包括：
     * 加载的URL地址
     * 加载出错的处理
     * 下载的监听器
     * 网页标题的监听器
     * 网页加载进度的监听器
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ClickableViewAccessibility"})
    private void initWebView() {
        // Captured by the error-layout retry listener, so a retry always reloads this start page
        // rather than the URL that failed.
        final String startUrl = SdkContext.getInstance().getGameInfo().getCustomerServiceUrl();
        final SdkContext sdk = SdkContext.getInstance();
        // 进度条
        final SmoothProgressBar progressBar = (SmoothProgressBar) rootView.findViewById(ResourceUtils.getId("m4399_ope_id_progress"));
        // WebView
        webView = (WebView) rootView.findViewById(ResourceUtils.getId("m4399_ope_id_wv"));

        // The fragment's onTouch hides the keyboard when it is shown and returns false, so the
        // WebView still scrolls and receives clicks.
        webView.setOnTouchListener(this);

        // JavaScript must be on for the "android" bridge and for the javascript: URLs this class
        // loads into the page.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 允许DOM storage
        settings.setDomStorageEnabled(true);
        // UA
        String ua = settings.getUserAgentString();
        // Keeps the default agent and appends " State/<state> GameKey/<key>" from the current user
        // and game info.
        settings.setUserAgentString(ua + " State/" + sdk.getUserInfo().getState() + " GameKey/" + sdk.getGameInfo().getGameKey());

        // Js交互
        webView.addJavascriptInterface(new CustomerServiceJsInterface(questionInput), "android");
        // Web内容
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On any load error the native error layout is shown; its retry reloads startUrl
                // and hides the layout.
                showErrorLayout(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        webView.loadUrl(startUrl);
                        hideErrorLayout();
                    }
                });
                // 进行停止加载操作
                view.loadUrl("about:blank");
            }
        });

        // 监听下载动作
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // Uses the SDK context rather than the activity, so the download does not depend
                // on this fragment staying alive.
                DownloadHelper.download(sdk.getContext(), url);
            }
        });
        // 标题与进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 服务器端错误
                if (sdk.getContext().getResources().getString(ResourceUtils.getStringId("m4399_ope_web_error_title"))
                        .equals(title)) {
                    // A page whose title equals the configured error-title string is treated as a
                    // server-side error and only raises a toast; the page itself stays loaded.
                    ToastUtils.show(sdk.getContext(), ResourceUtils.getString("m4399_ope_error_known"));
                }
            }

            @Override public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible for progress 0 to 99 and is hidden once progress reaches
                // 100.
                progressBar.setVisibility(newProgress > 99 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
        // 加载初始链接
        webView.loadUrl(startUrl);
    }

    /**
     * 初始化输入栏，主要包括：
     * 初始化输入框并设置其监听器
     * 监听键盘的伸缩，在其伸缩开关时动态显示输入框的位置以解决其被键盘遮挡的问题
     * 初始化发送按钮
     */
    private void initInputBar() {
        final TextView sendButton = (TextView) rootView.findViewById(ResourceUtils.getId("m4399_ope_id_tv_send"));
        // 输入框
        questionInput.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 文本改变的监听
        questionInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed before the check, so input made only of spaces or newlines keeps the
                // send button disabled; the page is then told about every change, even ones that
                // leave the button state as it was.
                sendButton.setEnabled(!TextUtils.isEmpty(questionInput.getText().toString().trim()));
                // 发送状态到网页
                webView.loadUrl("javascript:window.editorInputStatus();");
            }
        });

        // 监听键盘伸缩，使编辑框不被键盘遮挡
        if (!ActivityGuard.isInvalid(getActivity())) {
            // 根视图
            decorView = getActivity().getWindow().getDecorView();
            // Registered only for a valid activity; otherwise decorView stays null and onDestroy
            // skips the removal.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                    getLayoutListener(rootView.findViewById(ResourceUtils.getId("m4399_ope_ll_question"))));
        }
        // 发送按钮
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送到网页
                webView.loadUrl("javascript:window.editorRenderData('" + escapeJs(questionInput.getText().toString()) + "');");
                // Clearing the text fires afterTextChanged again, which disables the send button
                // and notifies the page once more.
                questionInput.setText("");
                hideKeyboard();
            }
        });
    }

    // 转义文本，使其可放入js单引号字符串
    private static String escapeJs(String text) {
        // Backslashes must be escaped first: for the text it's the quote becomes \' and stays so,
        // but escaping quotes first would turn that into \\' and end the JS string early. Newlines
        // become \n so the one-line javascript: URL stays valid.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // 注册返回事件
    private void registerBackListener() {
        // 返回事件
        if (ActivityUtils.isAlive(getActivity())) {
            ((CommonActivity) getActivity()).setBackHandler(new BackHandler() {
                @Override
                public void back() {
                    // The system back key follows the same rule as the nav bar's left button. The
                    // cast means the host activity must be a CommonActivity.
                    goBack();
                }
            });
        }
    }

    // 返回
    private void goBack() {
        // Web history is used up first; only when the page cannot go back does the activity's own
        // back handling run, which normally closes this page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (ActivityUtils.isAlive(getActivity())) {
            getActivity().onBackPressed();
        }
    }

    // Js交互接口
    public class CustomerServiceJsInterface {
        /**
         * Bound to Looper.myLooper() of the thread running the constructor, which is the one
         * running onCreateView. Bridge methods are called by WebView on a background thread, so
         * each one only posts a message and the UI work runs here.
         */
        private Handler handler;          // 自定义Handler
        /**
         * Holds only the latest message; each bridge call replaces it before sending.
         */
        private Message pendingMessage;   // 挂起的消息

        /**
         * The fragment's input field, passed in by initWebView; it shadows the outer field of the
         * same name.
         */
        EditText questionInput;

        public CustomerServiceJsInterface(EditText editText) {
            // 将js调用转到创建线程处理
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Message codes match the bridge methods: 0 inputQuestion, 1 startFeedback, 2
                    // backToGame, 3 startPage (obj is the URL), 4 makePhone (obj is the number).
                    // Any other code does nothing.
                    switch (msg.what) {
                        case 0:
                            showSoftInput(questionInput);
                            break;
                        case 1:
                            if (ActivityUtils.isAlive(getActivity())) {
                                // The feedback link is requested asynchronously, so the callback
                                // checks again that the activity is still alive before it opens a
                                // dialog.
                                AccountCenterNavigator.requestLink(getActivity(), ApiUrls.FEEDBACK_KEY, ApiUrls.FEEDBACK_URL, new AccountCenterNavigator.ResultCallback() {
                                    @Override
                                    public void onResult(String wrapId, String callUrl) {
                                        if (ActivityUtils.isAlive(getActivity())) {
                                            // Builds e.g. wrapId + "?tab=question&sdk_version=" +
                                            // the SDK version string, which assumes wrapId holds
                                            // no query string of its own.
                                            String url = wrapId + "?tab=question&sdk_version=" + SdkContext.getInstance().getSdkVersion();
                                            new WapDialog(getActivity(), url, ResourceUtils.getString("m4399_ope_feedback")).show();
                                        }
                                    }
                                });
                            }
                            break;
                        case 2:
                            if (ActivityUtils.isAlive(getActivity())) {
                                getActivity().finish();
                            }
                            break;
                        case 3:
                            if (ActivityUtils.isAlive(getActivity())) {
                                new WapDialog(getActivity(), (String) msg.obj).show();
                            }
                            break;
                        case 4:
                            // ACTION_DIAL only opens the dialer with the number filled in, e.g.
                            // "tel:" + the page's phone value; the user still places the call.
                            Intent intentPhone = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + msg.obj));
                            intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentPhone);
                            break;
                    }
                }
            };
            this.questionInput = editText;
        }

        /**
         * 输入
         */
        @JavascriptInterface
        public void inputQuestion() {
            // A fresh Message per call, since one Message cannot be queued twice at the same time.
            pendingMessage = new Message();
            pendingMessage.what = 0;
            handler.sendMessage(pendingMessage);
        }

        /**
         * 提交工单
         */
        @JavascriptInterface public void startFeedback() {
            pendingMessage = new Message();
            pendingMessage.what = 1;
            handler.sendMessage(pendingMessage);
        }

        /**
         * 回到游戏
         */
        @JavascriptInterface
        public void backToGame() {
            pendingMessage = new Message();
            pendingMessage.what = 2;
            handler.sendMessage(pendingMessage);
        }

        /**
         * 启动Web页
         *
         * @param url
         *         web服务端的链接url
         */
        @JavascriptInterface
        public void startPage(String url) {
            pendingMessage = new Message();
            pendingMessage.what = 3;
            pendingMessage.obj = url;
            handler.sendMessage(pendingMessage);
        }

        /**
         * 拨打电话
         *
         * @param phone
         *         软件客服电话
         */
        @JavascriptInterface
        public void makePhone(String phone) {
            pendingMessage = new Message();
            pendingMessage.what = 4;
            pendingMessage.obj = phone;
            handler.sendMessage(pendingMessage);
        }
    }

    // 显示输入法
    private void showSoftInput(EditText editText) {
        // Focus is enabled and taken, and the cursor is moved to the end of the text, before the
        // keyboard is requested, so it opens for this field.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelection(editText.length());
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != manager) {
            manager.showSoftInput(editText, 0);
        }
    }

    // 隐藏输入法
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) questionInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != manager) {
            manager.hideSoftInputFromWindow(questionInput.getWindowToken(), 0);
        }
        // After the keyboard closes, the cursor goes back to the start of the text.
        questionInput.setSelection(0);
    }

    // 动态调整输入法遮罩位置
    private ViewTreeObserver.OnGlobalLayoutListener getLayoutListener(final View maskView) {
        // Built once and then returned on every call, so maskView is fixed by the first caller.
        if (null == layoutListener) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (null == decorView) {
                        return;
                    }
                    // Runs on every global layout pass of the window, not only when the keyboard
                    // opens or closes.
                    Rect r = new Rect();
                    decorView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
                    // With a 1920-pixel screen and a visible frame ending at 1100, h is 820 and
                    // the input bar is scrolled up by 820; when the keyboard closes, r.bottom
                    // returns to the screen bottom and h falls back to 0.
                    final int h = screenHeight - r.bottom;         // 被键盘挡住的高度

                    // Posted so the page scrolls its editor to the bottom after the current layout
                    // pass has finished.
                    maskView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 网页滚动到底部
                            webView.loadUrl("javascript:window.editorScrollToBottom(0);");
                        }
                    });
                    maskView.scrollTo(0, h);
                    // 软键盘状态
                    if (h > 0) {
                        keyboardVisible = true;
                    } else {
                        keyboardVisible = false;
                    }
                }
            };
        }

        return layoutListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (!ActivityGuard.isInvalid(getActivity())) {
            // Requested before super.onCreate so the page starts in portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtils.getLayout("m4399_ope_fragment_customer_service"), container, false);

        // 编辑框
        questionInput = (EditText) rootView.findViewById(ResourceUtils.getId("m4399_ope_id_edt_question"));
        initWebView();
        initNavView();
        initInputBar();
        registerBackListener();

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (!ActivityGuard.isInvalid(getActivity())) {
            // Restores the orientation set in the SDK configuration rather than the one the
            // activity had before.
            getActivity().setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        }
        super.onDestroy();
        // 兼容处理
        if (null != decorView && null != layoutListener) {
            // Below API 16 only the older removeGlobalOnLayoutListener name exists; from API 16
            // on, the newer method is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            } else {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            decorView = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The keyboard is hidden only when the layout listener last saw it covering part of the
        // screen; returning false leaves the touch to the WebView.
        if (keyboardVisible) {
            hideKeyboard();
        }
        return false;
    }
}
