/*
 * Tests the JavaScript bridge of CommWebActivity by calling it the way a page does, without
 * running any script. call() finds the object registered under DWebView.BRIDGE_NAME and calls its
 * call method by reflection, passing JSON args that hold a fresh callback name and an optional
 * data value. answer() then reads the reply from the last script the shadow WebView evaluated.
 * Each test sends bridge methods and checks the reply, the activities started, whether the page
 * finishes, and the side effects on the backend server started in setUp. Some replies come back
 * asynchronously, so those tests poll answer() through BackendStandIn.await.
 */
package com.lordevex.edu.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.lordevex.edu.main.MainActivity;
import com.lordevex.edu.ui.login.LordevexGetSmsCodeAty;
import com.lordevex.edu.ui.study.ExerciseActivity;
import com.lordevex.edu.ui.study.LessonStudyActivity;
import com.lordevex.edu.ui.study.VideoPlayActivity;
import com.lordevex.edu.util.UserSession;
import com.nd.webview.dsbridge.DWebView;
import com.zalvarel.lordevex.R;
import com.zalvarel.lordevex.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import plugin.bridge.Plugin;
import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * Static, so callback names stay unique across every test in the run, and a reply to an
     * earlier call never matches a later name.
     */
    private static final AtomicInteger CALLBACKS = new AtomicInteger();
    private BackendServer server;
    private ActivityController<CommWebActivity> controller;
    private CommWebActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        // Every test starts signed out, so the session methods see no token at first.
        UserSession.clearUser();
        controller = Robolectric.buildActivity(CommWebActivity.class,
                new Intent().putExtra("url", "https://page.example/")).setup();
        activity = controller.get();
        webView = ((CommDsBridgeWebView) activity.findViewById(R.id.webContainer)).getRealWebView();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Calls the bridge as the page's script does; returns the name of the page callback. */
    private String call(String method, String data) throws Exception {
        // Calls the method through reflection with its name and the JSON args string, just as a
        // page script would. The reply is a JSON string, and the check requires its code to be 0
        // before the main looper is run so that work the call posted gets done.
        Object entry = shadowOf(webView).getJavascriptInterface(DWebView.BRIDGE_NAME);
        Method call = entry.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        String cb = "cb" + CALLBACKS.incrementAndGet();
        JSONObject args = new JSONObject().put("_dscbstub", cb);
        if (data != null) {
            args.put("data", new JSONTokener(data).nextValue());
        }
        JSONObject ret = new JSONObject((String) call.invoke(entry, method, args.toString()));
        assertEquals(0, ret.getInt("code"));
        shadowOf(Looper.getMainLooper()).idle();
        return cb;
    }

    /** What the page's callback received (null while it has received nothing). */
    private Object answer(String cb) throws Exception {
        // Only the most recent evaluated script is examined. Once any later script has run, the
        // reply to an older callback can no longer be found and null is returned.
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null || !js.contains(cb + "(")) {
            return null;
        }
        // Takes the text between "cbN(" and the last ".data)" and reads its data field. For
        // example, "cb3({\"data\":\"1\"}.data)" gives "1".
        String json = js.substring(js.indexOf(cb + "(") + cb.length() + 1, js.lastIndexOf(".data)"));
        return new JSONObject(json).opt("data");
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sessionMethodsTellAndChangeTheLoginState() throws Exception {
        // Signed out, the token is the empty string and isLogin answers "0".
        assertEquals("", answer(call("getToken", null)));
        assertEquals("0", answer(call("isLogin", null)));

        String login = call("toLogin", null);
        Intent smsScreen = started();
        assertEquals(LordevexGetSmsCodeAty.class.getName(), smsScreen.getComponent().getClassName());
        // toLogin does not answer while the sign-in screen is open. Only after a user has signed
        // in and that screen returns RESULT_OK does the callback receive the new token.
        assertEquals(null, answer(login));
        String token = BackendStandIn.signIn(server, "13800000031").getToken();
        shadowOf(activity).receiveResult(smsScreen, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, answer(login));

        assertEquals(token, answer(call("getToken", null)));
        assertEquals("1", answer(call("isLogin", null)));
        // When a user is already signed in, toLogin answers the token at once.
        assertEquals(token, answer(call("toLogin", null)));

        // loginOut clears the session, starts MainActivity with tab 0 and finishes the web page.
        call("loginOut", null);
        assertFalse(UserSession.isLoggedIn());
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("tab", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appInfoMethodsAnswerVersionAndSafeAreas() throws Exception {
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                answer(call("getAppVersion", null)));
        assertTrue(answer(call("getStatusBarHeight", null)) instanceof Integer);
        // Under Robolectric the bottom inset is 0, while the status bar height only has to be an
        // Integer.
        assertEquals(0, answer(call("getBottomSafeHeight", null)));
    }

    @Test
    public void navigationMethodsMoveBetweenPages() throws Exception {
        // Data is a JSON object. The isFullScreen flag reaches the new CommWebActivity as the
        // fullScreen extra.
        call("openNewWebViewPage", "{\"url\":\"https://page.example/b\",\"isFullScreen\":true}");
        Intent page = started();
        assertEquals(CommWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://page.example/b", page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("fullScreen", false));

        // The url opens in another app through ACTION_VIEW, and the page receives "1" when an
        // activity was started.
        String open = call("openOtherApps", "{\"package\":\"com.other.app\",\"url\":\"other://open\"}");
        Intent other = started();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(Uri.parse("other://open"), other.getData());
        assertEquals("1", answer(open));

        call("goBack", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openOtherAppsAnswersFailureWhenNoAppOpensTheUrl() throws Exception {
        // checkActivities makes starting an activity fail when nothing resolves the intent.
        // openOtherApps then answers "0" and nothing is recorded as started.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("0", answer(call("openOtherApps", "{\"url\":\"other://open\"}")));
        assertNull(started());
    }

    @Test
    public void backToRootPageAndCloseWindowLeaveThePage() throws Exception {
        // backToRootPage returns to MainActivity and finishes this page.
        call("backToRootPage", null);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The first activity is already finishing, so closeWindow is tried on a second one.
        // activity and webView are swapped to it because call() and the assertions read those
        // fields; its controller is taken down here, since tearDown only handles the first.
        ActivityController<CommWebActivity> other = Robolectric.buildActivity(CommWebActivity.class,
                new Intent().putExtra("url", "https://page.example/")).setup();
        activity = other.get();
        webView = ((CommDsBridgeWebView) activity.findViewById(R.id.webContainer)).getRealWebView();
        call("closeWindow", null);
        assertTrue(activity.isFinishing());
        other.pause().stop().destroy();
    }

    @Test
    public void mediaMethodsOpenTheStudyScreens() throws Exception {
        call("openVideo", "{\"title\":\"第一课\",\"url\":\"https://video.example/1.mp4\"}");
        Intent video = started();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://video.example/1.mp4", video.getStringExtra("url"));

        // The lesson JSON holds course, chapter and lesson ids. openClassVideo answers "" and
        // opens LessonStudyActivity with the lessonId passed on, and openFaceSpeakClass answers ""
        // and opens ExerciseActivity.
        String lesson = "{\"courseId\":\"1\",\"chapterId\":\"2\",\"lessonId\":\"3\"}";
        assertEquals("", answer(call("openClassVideo", lesson)));
        Intent study = started();
        assertEquals(LessonStudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("3", study.getStringExtra("lessonId"));

        assertEquals("", answer(call("openFaceSpeakClass", lesson)));
        assertEquals(ExerciseActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aCallWithNullDataIsAnsweredAndThePageStays() throws Exception {
        // The data sent is the JSON null value. The method still answers "", starts nothing and
        // leaves the page open.
        assertEquals("", answer(call("openClassVideo", "null")));
        assertNull(started());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recordingIsUploadedAndItsUrlComesBack() throws Exception {
        // startRecord answers "" and stopRecord answers a String.
        assertEquals("", answer(call("startRecord", null)));
        assertTrue(answer(call("stopRecord", null)) instanceof String);

        // The upload needs a signed-in user, so one is signed in only at this point.
        BackendStandIn.signIn(server, "13800000032");
        byte[] pcm = {1, 2, 3, 4, 5, 6};
        String upload = call("uploadVoiceData",
                new JSONObject().put("recordBase64", Base64.encodeToString(pcm, Base64.NO_WRAP)).toString());
        // The upload answers later from other work, so answer() is polled and any parse error is
        // turned into a failure.
        BackendStandIn.await(() -> {
            try {
                return answer(upload) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String url = (String) answer(upload);
        assertTrue(url, url.endsWith(".pcm"));
        // The returned url is read back from the server. Its first 6 bytes must be the uploaded
        // PCM, and the third byte, 3, checks the order.
        try (InputStream in = new URL(url).openStream()) {
            byte[] served = new byte[16];
            assertEquals(6, in.read(served));
            assertEquals(3, served[2]);
        }
    }

    @Test
    public void wxPayAnswersThePageWithThePayResult() throws Exception {
        String pay = call("wxPay", "{\"appId\":\"wx1\",\"partnerId\":\"p\",\"prepayId\":\"pre9\","
                + "\"nonce\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        // The reply is a JSON object holding the prepayId that was sent and payFinish "0".
        JSONObject result = (JSONObject) answer(pay);
        assertNotNull(result);
        assertEquals("pre9", result.getString("prepayId"));
        assertEquals("0", result.getString("payFinish"));
    }

    @Test
    public void wxPayStillAnswersThePageAfterThePageHasStarted() throws Exception {
        ((Plugin) ((DWebView) webView).getJavaScriptNamespaceInterfaces().get("")).onStart();
        String pay = call("wxPay", "{\"appId\":\"wx1\",\"prepayId\":\"pre10\"}");
        JSONObject result = (JSONObject) answer(pay);
        assertNotNull(result);
        assertEquals("pre10", result.getString("prepayId"));
    }

    @Test
    public void alipayAnswersThePageWithTheSdkResult() throws Exception {
        String pay = call("alipay", "{\"payParams\":\"app_id=1&biz_content=%7B%7D&sign=x\",\"orderId\":\"o1\"}");
        // The SDK result arrives later, so answer() is polled until it appears.
        BackendStandIn.await(() -> {
            try {
                return answer(pay) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject result = (JSONObject) answer(pay);
        assertFalse("9000".equals(result.optString("resultStatus")));
        assertEquals("0", result.getString("payFinish"));
    }

    @Test
    public void saveImageStoresThePageImageInPictures() throws Exception {
        // The test waits until exactly one non-empty file is in the app's Pictures folder, which
        // means the server image has been fully written there. That file must be named as a .jpg.
        java.io.File pictures = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        call("saveImage", new JSONObject().put("url", server.origin() + "/files/course-1-s.png").toString());
        BackendStandIn.await(() -> pictures.listFiles() != null && pictures.listFiles().length == 1
                && pictures.listFiles()[0].length() > 0);
        assertTrue(pictures.listFiles()[0].getName().endsWith(".jpg"));
    }
}
