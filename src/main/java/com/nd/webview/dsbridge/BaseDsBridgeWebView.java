/*
 * A DWebView subclass that every constructor prepares the same way: a transparent background,
 * settings from WebViewConfigurator, and removal of three built-in JavaScript interfaces. It also
 * adds a user agent suffix, ties debugging to the app's debuggable flag, and installs a file
 * download listener and an image long-press handler. Plugins are registered as JavaScript objects
 * and later destroyed together through destroyPlugins, which walks the namespace map. fireEvent
 * builds a DOM event script and runs it in the page, and currUrl keeps only the last http or https
 * address given to it.
 */
package com.nd.webview.dsbridge;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.nd.base.util.app.AppUtils;
import com.nd.webview.dsbridge.config.FileDownloadListener;
import com.nd.webview.dsbridge.config.WebViewConfigurator;

import web.bridge.plugin.api.LongClickCallback;

import plugin.bridge.Plugin;

import java.util.Iterator;
import java.util.Map;

public class BaseDsBridgeWebView extends DWebView {
    
    private static final String API_PLUGIN_NAME = "apiPlugin";
    private String currUrl;
    /**
     * Receives DWebView's log output and discards it, since the body is empty; initWebView
     * installs it through a static DWebView call.
     */
    private DWebView.LogCallback customLogger = new DWebView.LogCallback() {
        public void log(String str) {
        }
    };
    private LongClickCallback longClickCallback;
    private String webTag;


    public BaseDsBridgeWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public BaseDsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public BaseDsBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    private void initWebView(Context context) {
        // 设置WebView背景色为透明
        this.setBackgroundColor(Color.TRANSPARENT);
        // 配置WebSettings
        new WebViewConfigurator().configure(this);
        // 移除不安全的js接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeUnsafeJsInterfaces();
        }
        // Runs after configure, so it appends to the agent string configure has just set instead
        // of replacing it.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " JsBridge");
        DWebView.setWebContentsDebuggingEnabled(AppUtils.isDebuggable(context));
        DWebView.setCustomLogcat(customLogger);
        setDownloadListener(new FileDownloadListener(context));
        setupLongClickHandler();

    }

    /**
     * 添加插件
     * 
     * @param plugin
     */
    public void addPlugin(Plugin plugin) {
        addJavascriptObject(plugin, "");
    }

    /**
     * 移除不安全的js接口
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeUnsafeJsInterfaces() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

    }

    public String getCurrUrl() {
        return currUrl;
    }

    public String getWebTag() {
        return webTag;
    }

    /**
     * 长按监听
     */
    private void setupLongClickHandler() {
        setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {
                HitTestResult hitTestResult = getHitTestResult();
                int type = hitTestResult.getType();

                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    String imageUrl = hitTestResult.getExtra();
                    // Empty URLs, SVG images and a missing callback are skipped. The listener
                    // always returns false, so the WebView's default long-press handling still
                    // runs.
                    if (TextUtils.isEmpty(imageUrl) || imageUrl.toLowerCase().endsWith(".svg") || longClickCallback == null) {
                        return false;
                    }
                    longClickCallback.onImageLongClick(imageUrl);
                }
                return false;
            }
        });
    }

    /**
     * 只接受http/https地址
     */
    public void setCurrUrl(String currUrl) {
        if (TextUtils.isEmpty(currUrl)) {
            return;
        }
        if (!currUrl.startsWith("http://") && !currUrl.startsWith("https://")) {
            return;
        }
        this.currUrl = currUrl;
    }

    public void setLongClickCallback(LongClickCallback longClickCallback) {
        this.longClickCallback = longClickCallback;
    }

    public void setWebTag(String webTag) {
        this.webTag = webTag;
    }

    /**
     * 销毁加载的所有插件
     */
    public void destroyPlugins() {
        // The page is blanked first. Then destroy is called on each registered object that is a
        // Plugin, and non-Plugin objects are left alone.
        loadUrl("about:blank");
        Map jsNSInterfaces = this.getJavaScriptNamespaceInterfaces();
        if (jsNSInterfaces != null) {
            if (jsNSInterfaces.size() == 0) {
                return;
            }
            Iterator objects = jsNSInterfaces.values().iterator();
            while (objects.hasNext()) {
                Object obj = objects.next();
                if (obj != null && obj instanceof Plugin) {
                    ((Plugin) obj).destroy();
                }
            }
        }
    }

    /**
     * 通过事件名将js事件派送至html中
     * 
     * @param eventName
     *            事件名
     * @param data
     *            数据
     */
    public void fireEvent(String eventName, String data) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // For eventName "ready" and data "{\"a\":1}", the script creates an event named "ready",
        // copies a onto it and dispatches it on document.
        StringBuilder script = new StringBuilder(String.format(
                "var event=document.createEvent('Events');event.initEvent('%s', false, false);", eventName));
        if (!TextUtils.isEmpty(data)) {
            // data is inserted verbatim as a JavaScript expression, so it must be valid script
            // such as a JSON object. With empty data, no fields are copied.
            script.append(String
                    .format("var data=%s; if(data){for(var i in data){if(data.hasOwnProperty(i)){event[i]=data[i];}}}",
                            data));
        }
        script.append("document.dispatchEvent(event);");
        this.evaluateJavascript(script.toString());
    }


}
