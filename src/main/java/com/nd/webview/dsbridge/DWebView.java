/*
 * Routes every page call through BridgeEntry.call, on the WebView's JavaScript thread, to call.
 * call splits the name into namespace and method, finds the registered object and a matching
 * @JavascriptInterface method by reflection, and returns a JSON answer string. Asynchronous
 * methods get a PageCallback that later pushes values to the page by evaluating script, always on
 * the main thread through mainHandler. Registered objects live in one map per view, while the log
 * callback is static and shared by every instance.
 */
package com.nd.webview.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import plugin.bridge.ResultCallback;

/**
 * WebView with a JS bridge. Java objects are registered under a namespace; a page calls one of
 * their @JavascriptInterface methods through the single "_dsbridge" entry:
 * {@code _dsbridge.call("namespace.method", '{"data": args, "_dscbstub": "cbName"}')}.
 * A method taking (Object) answers at once with {"code":0,"data":value}. A method taking
 * (Object, ResultCallback) answers later: each value it passes to the callback is handed to the
 * page's function cbName; complete(value) and complete() end the call. Unknown methods answer
 * {"code":-1}.
 */
public class DWebView extends WebView {

    public static final String BRIDGE_NAME = "_dsbridge";

    public interface LogCallback {
        void log(String msg);
    }

    /**
     * While this is null, log messages are dropped.
     */
    private static LogCallback logCallback;

    // Created on first use: WebView's constructor may already call the overridden methods.
    private Map<String, Object> javaScriptNamespaceInterfaces;
    /**
     * Lets callbacks that arrive on other threads run script on the main thread.
     */
    private Handler mainHandler;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mainHandler = new Handler(Looper.getMainLooper());
        getSettings().setJavaScriptEnabled(true);
        // Installed by every constructor, so pages always see the bridge entry.
        super.addJavascriptInterface(new BridgeEntry(), BRIDGE_NAME);
    }

    public static void setCustomLogcat(LogCallback callback) {
        logCallback = callback;
    }

    private static void log(String msg) {
        if (logCallback != null) {
            logCallback.log(msg);
        }
    }

    public Map<String, Object> getJavaScriptNamespaceInterfaces() {
        if (javaScriptNamespaceInterfaces == null) {
            javaScriptNamespaceInterfaces = new HashMap<>();
        }
        return javaScriptNamespaceInterfaces;
    }

    /** A null namespace is the default one, whose methods are called without a prefix. */
    public void addJavascriptObject(Object object, String namespace) {
        if (object == null) {
            return;
        }
        // A second object under the same namespace replaces the first.
        getJavaScriptNamespaceInterfaces().put(namespace == null ? "" : namespace, object);
    }

    public void removeJavascriptObject(String namespace) {
        getJavaScriptNamespaceInterfaces().remove(namespace == null ? "" : namespace);
    }

    /** Runs the script on the main thread. */
    public void evaluateJavascript(final String script) {
        // WebView methods must run on the main thread, but the bridge and async methods usually
        // call from other threads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.evaluateJavascript(script, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DWebView.super.evaluateJavascript(script, null);
                }
            });
        }
    }

    /**
     * Example: answer(0, 5) gives {"code":0,"data":5}. Null data leaves out "data", and wrap
     * converts maps, collections and arrays into JSON.
     */
    private static String answer(int code, Object data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            if (data != null) {
                ret.put("data", JSONObject.wrap(data));
            }
        } catch (JSONException e) {
            log(e.toString());
        }
        return ret.toString();
    }

    /**
     * getMethod finds public methods only, inherited ones included; a method without the
     * annotation is treated as missing.
     */
    private static Method findMethod(Class<?> cls, String name, Class<?>... params) {
        try {
            Method method = cls.getMethod(name, params);
            return method.isAnnotationPresent(JavascriptInterface.class) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * The name is split at the last dot: "user.profile.get" gives namespace "user.profile" and
     * method "get", while "echo" uses the default namespace "".
     */
    String call(String methodName, String argStr) {
        String namespace = "";
        String name = methodName == null ? "" : methodName;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            namespace = name.substring(0, dot);
            name = name.substring(dot + 1);
        }
        Object target = getJavaScriptNamespaceInterfaces().get(namespace);
        if (target == null) {
            log("no JavascriptObject for namespace \"" + namespace + "\"");
            return answer(-1, "no JavascriptObject for namespace \"" + namespace + "\"");
        }
        Object data = null;
        String callbackName = null;
        try {
            // Null or empty arguments parse as an empty object. Bad JSON is only logged, leaving
            // data and callbackName null, and the call still proceeds.
            JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
            data = args.opt("data");
            callbackName = args.optString("_dscbstub", null);
        } catch (JSONException e) {
            log("bad arguments for " + methodName + ": " + argStr);
        }
        // When a method exists in both forms, the async one is chosen.
        Method async = findMethod(target.getClass(), name, Object.class, ResultCallback.class);
        Method sync = async == null ? findMethod(target.getClass(), name, Object.class) : null;
        if (async == null && sync == null) {
            log("method not found: " + methodName);
            return answer(-1, "method not found: " + methodName);
        }
        try {
            if (async != null) {
                async.invoke(target, data, new PageCallback(callbackName));
                // The immediate answer carries no data; results reach the page only through
                // PageCallback.
                return answer(0, null);
            }
            return answer(0, sync.invoke(target, data));
        } catch (Exception e) {
            log("call failed: " + methodName + " " + e);
            return answer(-1, "call failed: " + methodName);
        }
    }

    /** Hands the values of an async method to the page's callback function. */
    private class PageCallback implements ResultCallback<Object> {
        private final String name;
        /**
         * Set once a completing value has been sent; later values are ignored.
         */
        private boolean done;

        PageCallback(String name) {
            this.name = name;
        }

        /**
         * Synchronized because the target may report from several threads. A null name means the
         * page gave no callback, so values are dropped.
         */
        private synchronized void send(Object value, boolean complete) {
            if (done || name == null) {
                return;
            }
            done = complete;
            // Example: name "cb1" and value 7 give try{cb1({"code":0,"data":7}.data);}catch(e){}.
            // The value goes through the same JSON wrapping as sync answers, and errors thrown by
            // the page function are swallowed.
            String script = "try{" + name + "(" + answer(0, value) + ".data);}catch(e){}";
            if (complete) {
                // After the final value, the global callback function is removed from window.
                script += "delete window." + name + ";";
            }
            evaluateJavascript(script);
        }

        @Override
        public void onSuccess(Object data) {
            send(data, false);
        }

        @Override
        public void complete(Object data) {
            send(data, true);
        }

        @Override
        public void complete() {
            send(null, true);
        }
    }

    /** The one object installed into the page. */
    final class BridgeEntry {
        /**
         * Without this annotation the page cannot call the method.
         */
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            return DWebView.this.call(methodName, argStr);
        }
    }
}
