/*
 * Applies the WebView settings used by BaseDsBridgeWebView and keeps the WebSettings it changed,
 * so getSettings can return them later; getSettings returns null until configure has run.
 */
package com.nd.webview.dsbridge.config;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * webview配置类
 * 
 */
public class WebViewConfigurator {
    
    private WebSettings settings;

    /**
     * 配置WebSettings
     * 
     * @param webView
     *            webview实例
     * @return WebSettings 配置好的settings实例
     */
    public WebSettings configure(WebView webView) {
        settings =  webView.getSettings();
        // 设置JavaScriptEnabled
        settings.setJavaScriptEnabled(true);
        // cache
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        // set textZoom default 100%        
        settings.setTextZoom(100);
        // set support zoom
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Replaces the whole user agent string, so callers that append to it must do so after this
        // call.
        settings.setUserAgentString("lordevex-android");

        //webView5.0以上 WebView 默认不允许加载 http 与 https 混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On 5.0 and later, http resources are never loaded into https pages.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //无需用户手势即可播放媒体
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Media may start playing without a tap on 4.2 and later.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        
        return settings;
    }

    public WebSettings getSettings() {
        return settings;
    }
}
