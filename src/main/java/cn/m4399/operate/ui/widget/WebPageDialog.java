/*
 * Loads a web page into a WebView and shows it in a dialog only once the page has finished
 * loading. The constructor starts the load and prepares the dialog builder, and createDialog
 * builds the dialog. When loading finishes, the WebView is added to the content layout and the
 * dialog is shown if it has been built. createDialog must therefore run before loading finishes;
 * otherwise the dialog stays null and nothing appears.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;

public class WebPageDialog {
    private Context context = null;
    private BaseDialog.Builder dialogBuilder = null;
    private BaseDialog dialog = null;
    private WebView webView = null;
    private LinearLayout contentView = null;

    public WebPageDialog(Context context, String title, String url, boolean cancelable) {
        this.context = context;
        this.contentView = (LinearLayout) LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId("m4399_ope_dialog_contain_web_page"), null
        );

        webView = new WebView(context);
        webView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );

        WebSettings webSettings = webView.getSettings();
        // Wide viewport together with overview mode scales the page to the view's width. The cache
        // mode prefers cached content and uses the network only when nothing is cached.
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        url = "http://" + url;
        webView.loadUrl(url);

        // 拦截处理
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The parent check stops the WebView from being added a second time when
                // onPageFinished runs again, because adding a view that already has a parent
                // throws.
                if (contentView != null && webView != null && webView.getParent() == null) {
                    contentView.addView(webView);
                }
                if (dialog != null) {
                    // Calls show on every finished load, so a later finish shows the dialog again
                    // after it has been closed.
                    dialog.show();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation the page starts is handed to an external ACTION_VIEW activity,
                // and returning true stops the WebView from loading it itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                WebPageDialog.this.context.startActivity(intent);
                return true;
            }
        });

        dialogBuilder = new BaseDialog.Builder(context);
        // The same flag controls both the title's cancel option and whether the dialog can be
        // cancelled.
        dialogBuilder.setTitle(title, cancelable)
                .setCancelable(cancelable)
                .setContentView(contentView);
    }

    public void createDialog() {
        // The width comes from a dimension resource read through the application context in the
        // operate center's config.
        int width = OperateCenter.getInstance().getConfig().getAppContext().getResources().getDimensionPixelSize(
                ResourceUtils.getResId("m4399_rec_page_width", "dimen"));

        dialogBuilder.setSize(new Pair<Integer, Integer>(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog = dialogBuilder.create();
    }
}
