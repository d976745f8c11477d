/*
 * A RelativeLayout that inflates a dsbridge WebView together with an error mask, a refresh button
 * and a progress bar, and installs its page and chrome clients. loadUrl records http/https URLs in
 * currentUrl, starts the load, and then shows or hides the mask depending on network state. While
 * pages load, the page client shows and hides the progress bar, overwrites currentUrl with each
 * started page, and raises the mask on errors. The refresh button hides the mask and reloads
 * currentUrl. Hosts forward activity results through dispatchActivityResult and call
 * destroyWebView on teardown.
 */
package com.lordevex.edu.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.widgetlibrary.utils.NetUtil;
import com.zalvarel.lordevex.R;
import com.nd.base.util.ToastUtils;
import com.nd.webview.dsbridge.BaseDsBridgeWebView;

public class CommDsBridgeWebView extends RelativeLayout {

    /**
     * Null when the view is built in the layout editor, because the constructor returns before
     * inflating.
     */
    private BaseDsBridgeWebView webView;
    /** 错误时显示 */
    private LinearLayout maskLayout;
    /** 重新加载 */
    private LinearLayout refreshLayout;
    /** 错误界面 */
    private View errorView;
    /** 当前加载的URL */
    private String currentUrl;
    /** 顶部标题 */
    private TextView titleView;

    /**
     * Wall-clock milliseconds of the latest loadUrl call that got past the empty-URL check.
     */
    private long lastLoadTime;
    /**
     * When true, the bar shows on page start and loadUrl shows the mask while offline; false suits
     * local content.
     */
    private boolean remoteWebView = true;
    private boolean pendingError = false;
    private boolean showProgress = true;
    private ProgressBar progressBar;
    /**
     * The page callbacks cast this to Activity to check isFinishing.
     */
    private Context context;
    private WebChromeClientImpl webChromeClient;

    public CommDsBridgeWebView(Context context) {
        this(context, null);
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Leaves the bar alone once the host activity is finishing.
                if (progressBar != null && !((Activity) context).isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (showProgress && remoteWebView && progressBar != null && !((Activity) context).isFinishing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Every page start overwrites this, so refresh reloads the last page that began
                // loading, which may differ from the URL given to loadUrl.
                currentUrl = url;
                webView.setCurrUrl(currentUrl);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                setMaskVisible(true);
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // URL拦截
                if (UrlIntentHandler.shouldOverrideRequest(context, request)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            // String overload for platform versions that do not call the request-based one; both
            // apply the same interception.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URL拦截
                if (UrlIntentHandler.shouldOverrideUrl(context, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public WebView getRealWebView() {
        return webView;
    }

    public void setRemoteWebView(boolean isRemoteWebView) {
        remoteWebView = isRemoteWebView;
    }

    public CommDsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // In the layout editor nothing is inflated and every child field stays null.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.comm_dsbridge_webview, this);
        webView = findViewById(R.id.mywebview);
        maskLayout = findViewById(R.id.mask);
        refreshLayout = findViewById(R.id.refresh_btn);
        errorView = findViewById(R.id.text_error);
        progressBar = findViewById(R.id.progress);
        // Must run after progressBar is found, since initClients hands it to the chrome client.
        initClients();
        setupRefreshButton();
    }

    /**
     * 初始化WebView的Client
     */
    private void initClients() {
        initWebViewClient();//WebViewClient
        webChromeClient = new WebChromeClientImpl(context);
        webChromeClient.setProgressBar(progressBar);
        // Always null when reached from the constructor; setTitleView forwards a title view
        // supplied later.
        if (titleView != null) {
            webChromeClient.setTitleView(titleView);
        }
        webView.setWebChromeClient(webChromeClient);
    }

    private void setupRefreshButton() {
        if (refreshLayout != null) {
            refreshLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, the toast appears and the mask stays up.
                    if (!NetUtil.isNetworkAvailable(context)) {
                        ToastUtils.showCustomToast("网络未连接");
                        return;
                    }
                    setMaskVisible(false);
                    // The mask is hidden even when there is no URL to reload.
                    if (TextUtils.isEmpty(currentUrl)) {
                        return;
                    }
                    webView.loadUrl(currentUrl);
                    webView.setCurrUrl(currentUrl);
                }
            });
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean isMaskShown() {
        return maskLayout.isShown();
    }

    /**
     * Exceptions are printed and swallowed so the host's onDestroy still completes.
     */
    public void destroyWebView() {
        try {
            webView.destroyPlugins();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleView(TextView title) {
        titleView = title;
        if (webChromeClient != null) {
            webChromeClient.setTitleView(title);
        }
    }

    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        lastLoadTime = System.currentTimeMillis();

        if (url.startsWith("http://") || url.startsWith("https://")) {
            currentUrl = url;
        }
        webView.loadUrl(url);
        webView.setCurrUrl(url);

        // The load is issued before this check. Offline with remoteWebView true gives a toast and
        // the mask; otherwise the mask is hidden, clearing any earlier error.
        if (!NetUtil.isNetworkAvailable(context) && remoteWebView) {
            ToastUtils.showCustomToast("网络不可用");
            setMaskVisible(true);
        } else {
            setMaskVisible(false);
        }
    }

    public void setMaskVisible(boolean maskVisible) {
        maskLayout.setVisibility(maskVisible ? View.VISIBLE : View.GONE);
    }

    public void reload() {
        webView.reload();
    }

    public void setBridgeClient(JsBridge client) {
        webView.addPlugin(client);
    }

    /**
     * Hosts call this from onActivityResult so the chrome client can handle the results of
     * choosers it started.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        webChromeClient.onChooserResult(requestCode, resultCode, data);
    }

}
