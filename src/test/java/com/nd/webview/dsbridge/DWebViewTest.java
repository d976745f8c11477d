/*
 * Drives BaseDsBridgeWebView from the Java side the way a page would. setUp adds a PagePlugin and
 * pulls the bridge object registered under DWebView.BRIDGE_NAME out of the Robolectric shadow.
 * Each test then calls bridge.call with a method name and a JSON argument string. The JSON string
 * it returns has a code field: 0 for a handled call and -1 for a refused one, with sync results in
 * its data field. Async answers show only in the script the view last evaluated, read from the
 * shadow, so each test relies on a fresh view that has evaluated nothing yet.
 */
package com.nd.webview.dsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plugin.bridge.Plugin;
import plugin.bridge.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class DWebViewTest {

    /** What a page can reach: one sync method, one async method and one that is not exported. */
    public static class PagePlugin extends Plugin {
        /**
         * Set by later, so a test can answer the page's call after bridge.call has already
         * returned.
         */
        ResultCallback pending;

        PagePlugin(Activity activity) {
            super(activity);
        }

        @JavascriptInterface
        public Object echo(Object params) throws Exception {
            // Parses the string form of params as JSON and reads word. With the call in
            // syncMethodAnswersAtOnce, params is the inner data object {"word":"hi"}, giving
            // "hi!". A missing word makes getString throw.
            return new JSONObject(params.toString()).getString("word") + "!";
        }

        @JavascriptInterface
        public void later(Object params, ResultCallback callback) {
            pending = callback;
        }

        public Object hidden(Object params) {
            return "no";
        }
    }

    private BaseDsBridgeWebView webView;
    private PagePlugin plugin;
    private DWebView.BridgeEntry bridge;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new BaseDsBridgeWebView(activity);
        plugin = new PagePlugin(activity);
        // The plugin lands in the empty namespace: plain names like echo reach it, and
        // removeJavascriptObject("") detaches it again.
        webView.addPlugin(plugin);
        // The shadow keeps the objects given to addJavascriptInterface by name, so this cast holds
        // only while the view registers a BridgeEntry under BRIDGE_NAME.
        bridge = (DWebView.BridgeEntry) shadowOf(webView).getJavascriptInterface(DWebView.BRIDGE_NAME);
    }

    @Test
    public void securePagesLoadNoPlainHttpContent() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void syncMethodAnswersAtOnce() throws Exception {
        // Arguments are wrapped in a data field; the reply comes back at once with code 0 and
        // echo's return value as data.
        JSONObject ret = new JSONObject(bridge.call("echo", "{\"data\":{\"word\":\"hi\"}}"));
        assertEquals(0, ret.getInt("code"));
        assertEquals("hi!", ret.getString("data"));
    }

    @Test
    public void asyncMethodAnswersThePageCallbackLater() throws Exception {
        // Moving the plugin from the empty namespace to pay means only the dotted name pay.later
        // reaches it in this test.
        webView.removeJavascriptObject("");
        webView.addJavascriptObject(plugin, "pay");
        // _dscbstub names the page-side callback, cb7 here; the synchronous reply only
        // acknowledges the call.
        JSONObject ret = new JSONObject(bridge.call("pay.later", "{\"data\":{},\"_dscbstub\":\"cb7\"}"));
        assertEquals(0, ret.getInt("code"));
        // Nothing is evaluated before the plugin answers, so the next script seen must come from
        // onSuccess.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        // onSuccess is a progress answer: the script passes the answer's data to cb7 but leaves
        // window.cb7 defined for further answers.
        plugin.pending.onSuccess("step");
        String progress = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(progress, progress.contains("cb7({\"code\":0,\"data\":\"step\"}.data)"));
        assertTrue(!progress.contains("delete window.cb7"));

        // complete is the final answer, so its script also deletes window.cb7.
        plugin.pending.complete(new JSONObject().put("payFinish", "0"));
        String done = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(done, done.contains("cb7({\"code\":0,\"data\":{\"payFinish\":\"0\"}}.data)"));
        assertTrue(done.contains("delete window.cb7"));

        // A second complete on the same callback evaluates nothing; the last script stays the one
        // from the first complete.
        plugin.pending.complete("again");
        assertEquals(done, shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void answerFromAnotherThreadRunsOnTheMainThread() throws Exception {
        // later ignores its params, so only the callback name cb8 matters and no data field is
        // needed.
        bridge.call("later", "{\"_dscbstub\":\"cb8\"}");
        Thread thread = new Thread(() -> plugin.pending.complete());
        thread.start();
        thread.join();
        // complete from a worker thread posts to the main looper instead of evaluating at once, so
        // nothing shows until the looper is idled.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("delete window.cb8"));
    }

    @Test
    public void unknownOrUnexportedMethodsAnswerAnError() throws Exception {
        assertEquals(-1, new JSONObject(bridge.call("nothing", "{}")).getInt("code"));
        assertEquals(-1, new JSONObject(bridge.call("hidden", "{}")).getInt("code"));
        // other is not a registered namespace, so the dotted name fails even though echo exists
        // under the empty one.
        assertEquals(-1, new JSONObject(bridge.call("other.echo", "{\"data\":{\"word\":\"a\"}}")).getInt("code"));
        webView.removeJavascriptObject("");
        // Once the empty namespace is removed, plain echo is unknown too.
        assertEquals(-1, new JSONObject(bridge.call("echo", "{\"data\":{\"word\":\"a\"}}")).getInt("code"));
    }
}
