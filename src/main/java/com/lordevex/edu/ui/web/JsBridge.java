/*
 * Exposes native actions to pages loaded in a WebView: each @JavascriptInterface method takes JSON
 * text as params and answers the page through a plugin.bridge ResultCallback. Most handlers post
 * their work to the main thread with AppContext.postToMain before touching activities or views,
 * while a few answer directly on the calling thread. Payments are asynchronous: Alipay runs on a
 * worker thread and replies from there, while WeChat Pay parks its callback in pendingPay until an
 * EventBus PayEvent arrives. The instance registers with EventBus on construction and in onStart
 * and unregisters in destroy, which the host must call to stop receiving pay events.
 */
package com.lordevex.edu.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.request.target.Target;
import com.cy.widgetlibrary.utils.FileUtils;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.zalvarel.lordevex.wxapi.WXPayEntryActivity;
import com.nd.activitystarter.ActivityLauncher;
import com.nd.base.AppContext;
import com.nd.base.DisplayUtil;
import com.nd.edu.pay.WxPayManager;
import com.nd.edu.pay.WxPayRequest;
import com.nd.edu.pay.alipay.PayResult;
import com.lordevex.edu.launcher.SmsCodeLauncher;
import com.lordevex.edu.util.AudioRecorder;
import com.lordevex.edu.util.OssUploader;
import com.lordevex.edu.util.UserSession;
import com.lordevex.edu.main.MainActivity;
import com.lordevex.edu.ui.study.ExerciseActivity;
import com.lordevex.edu.ui.study.LessonStudyActivity;
import com.lordevex.edu.ui.study.VideoPlayActivity;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.bridge.Plugin;
import plugin.bridge.ResultCallback;

/**
 * <pre>
 * WebView与JS交互相关类
 * </pre>
 */
public class JsBridge extends Plugin{

    /**
     * Used by goBack for history navigation, and only when no Navigation is set.
     */
    WebView webView;
    /**
     * Holds at most one outstanding WeChat Pay request; a second wxPay before its event arrives
     * replaces it, so only the latest callback is answered.
     */
    PendingPay pendingPay;
    /**
     * Optional host hook; when null, goBack and closeWindow fall back to the WebView and the
     * activity.
     */
    Navigation navigation;

    public JsBridge(Activity activity, WebView webView, Navigation navigation) {
        super(activity);
        this.webView = webView;
        this.navigation = navigation;
        // Registering here lets a pay event reach the bridge even before onStart, and onStart's
        // isRegistered check keeps it from registering twice.
        EventBus.getDefault().register(this);
    }

    @JavascriptInterface
    public void alipay(final Object params, final ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    // params must be JSON object text; a parse failure is only logged and the
                    // page's callback is never completed.
                    JSONObject jsonObject = new JSONObject(params.toString());
                    final String payParams = jsonObject.optString("payParams");
                    jsonObject.optString("orderId");
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // payV2 is a blocking call that waits for the payment flow to end, so
                            // it runs on its own thread, and the callback is completed from that
                            // worker thread.
                            PayTask alipay = new PayTask(activity);
                            Map<String, String> result = alipay.payV2(payParams, true);
                            PayResult payResult = new PayResult(result);
                            payResult.getResult();

                            String resultStatus = payResult.getResultStatus();
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("resultStatus", payResult.getResultStatus());
                                obj.put("result", payResult.getResult());
                                obj.put("memo", payResult.getMemo());
                                // Only status "9000" sets payFinish to "1"; every other status
                                // gives "0". resultStatus, result and memo are passed through
                                // unchanged.
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    //支付成功
                                    obj.put("payFinish", "1");
                                } else {
                                    //支付失败
                                    obj.put("payFinish", "0");
                                }
                            } catch (Exception e) {
                            }
                            callback.complete(obj);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void backToRootPage(final Object params, final ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                // Starting the main screen before finishing leaves no gap in the back stack while
                // this web activity closes.
                MainActivity.start(activity);
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void closeWindow(final Object params, final ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                // A host-supplied Navigation decides what closing means; otherwise the whole
                // activity is finished.
                if (navigation != null){
                    navigation.onClose();
                }
                else {
                    activity.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void getAppVersion(Object params, ResultCallback callback) {
        // Answers on the calling thread; the version name is cached statically after the first
        // successful lookup.
        callback.complete(queryVersionName());
    }

    @JavascriptInterface
    public void getBottomSafeHeight(Object params, final ResultCallback callback){
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    // The page always receives 0 here, whatever the device's insets are.
                    callback.complete(0);
                } catch (Exception e) {
                    callback.complete(0);
                }
            }
        });
    }

    @JavascriptInterface
    public void getStatusBarHeight(Object params, final ResultCallback callback) {
        try {
            AppContext.postToMain(new Runnable() {
                @Override
                public void run() {
                    int statusHeight = StatusBarUtils.getStatusBarHeight(activity);
                    // The status bar height is converted from pixels to dp before it is sent to
                    // the page.
                    int statusHeightDp = DisplayUtil.pxToDp(statusHeight);
                    callback.complete(statusHeightDp);
                }
            });

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getToken(Object params, ResultCallback callback) {
        // Logged-out users get an empty string, so the page never receives a stale token.
        if (!UserSession.isLoggedIn()) {
            callback.complete("");
            return;
        }
        callback.complete(UserSession.getToken());
    }

    @JavascriptInterface
    public void goBack(Object params, ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                // Back is tried in order: the host Navigation, then WebView history, then the
                // activity's own back handling.
                if (navigation != null){
                    navigation.onBack();
                }
                else if (webView.canGoBack()) {
                    webView.goBack();
                } else
                    activity.onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public void isLogin(Object params, final ResultCallback callback) {
        try {
            // Login state is sent as the strings "1" and "0", not as a boolean.
            callback.complete(UserSession.isLoggedIn() ? "1" :"0");
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void loginOut(Object params, ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                // The session is cleared before the main screen opens on tab 0, so that screen
                // starts logged out.
                UserSession.clearUser();
                MainActivity.startWithTab(activity, 0);
                activity.finish();
            }
        });
    }


    // 微信支付
    private class PendingPay{
        /**
         * Echoed back in the payment reply so the page can match the result to its order.
         */
        public String prepayId;
        /**
         * The page's callback, completed once by onEventMainThread.
         */
        public ResultCallback callback;
    }

    @JavascriptInterface
    public void wxPay(final Object params, final ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject outJson = new JSONObject(params.toString());
                    WxPayRequest.Builder builder = new WxPayRequest.Builder();
                    builder.setAppId(outJson.optString("appId"));
                    builder.setPartnerId(outJson.optString("partnerId"));
                    // Read separately from the other fields because it is also stored in
                    // pendingPay.
                    String prepayId = outJson.optString("prepayId");
                    builder.setPrepayId(prepayId);
                    builder.setNonceStr(outJson.optString("nonce"));
                    builder.setTimeStamp(outJson.optString("timestamp"));
                    builder.setSign(outJson.optString("sign"));
                    // 记录回调，等待支付结果事件
                    pendingPay = new PendingPay();
                    pendingPay.prepayId = prepayId;
                    pendingPay.callback = callback;
                    WxPayManager.getInstance().pay(builder.setActivity(activity).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 打开页面相关
    @JavascriptInterface
    public void openClassVideo(final Object params, final ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(params.toString());
                    // getString throws when any of the three ids is missing; nothing opens then,
                    // but the callback below still completes with "".
                    String courseId = object.getString("courseId");
                    String chapterId = object.getString("chapterId");
                    String lessonId = object.getString("lessonId");
                    LessonStudyActivity.start(activity, courseId, chapterId, lessonId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.complete("");
            }
        });
    }

    @JavascriptInterface
    public void openFaceSpeakClass(final Object params, final ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(params.toString());
                    String courseId = object.getString("courseId");
                    String chapterId = object.getString("chapterId");
                    String lessonId = object.getString("lessonId");
                    // Takes the same three ids as openClassVideo but opens the exercise screen
                    // instead of lesson study.
                    ExerciseActivity.start(activity, courseId, chapterId, lessonId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.complete("");
            }
        });
    }

    @JavascriptInterface
    public void openNewWebViewPage(final Object params, final ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(params.toString());
                    String url = object.getString("url");
                    // isFullScreen defaults to false when absent; this handler never completes the
                    // callback.
                    if(object.optBoolean("isFullScreen", false)){
                        CommWebActivity.startFullScreen(activity, url);
                    }
                    else {
                        CommWebActivity.start(activity, url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void openOtherApps(final Object params, final ResultCallback resultCallback) {
        try {
            JSONObject paramsJson = new JSONObject(params.toString());
            String packageName = paramsJson.optString("package");
            String uri = paramsJson.optString("url");
            // Runs on the calling thread without posting; the opener's "1"/"0" flag is forwarded
            // to the page and its message is dropped.
            ExternalAppOpener.openExternal(activity, packageName, uri, new ExternalAppOpener.ResultCallback() {
                @Override
                public void onResult(String resultCode, String msg) {
                    resultCallback.complete(resultCode);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openVideo(Object params, ResultCallback resultCallback) {
        try {
            JSONObject paramsJson = new JSONObject(params.toString());
            final String title = paramsJson.optString("title");
            final String url = paramsJson.optString("url");
            // Only the activity start is posted to the main thread; the JSON is parsed on the
            // caller's thread, and the page gets no reply.
            AppContext.postToMain(new Runnable() {
                @Override
                public void run() {
                    VideoPlayActivity.start(activity, title, url);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void saveImage(final Object object, final ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(object.toString());
                    String url = obj.optString("url");
                    // The download and copy continue in the background, and the page is never told
                    // whether the save succeeded.
                    saveImageToGallery(activity, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void startRecord(Object object, ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                AudioRecorder.getInstance().startRecording();
            }
        });
        // The reply goes out right after posting, before recording has actually begun on the main
        // thread.
        if (callback != null) callback.complete("");
    }

    @JavascriptInterface
    public void stopRecord(Object object, final ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                // Whatever stopAndEncode returns is sent to the page as is.
                String data = AudioRecorder.getInstance().stopAndEncode();
                callback.complete(data);
            }
        });
    }

    @JavascriptInterface
    public void toLogin(Object object, final ResultCallback callback) {

        // An already logged-in user gets the token at once, without the login screen.
        if (UserSession.isLoggedIn()) {
            callback.complete(UserSession.getToken());
            return;
        }
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                SmsCodeLauncher.start(activity, new ActivityLauncher.LauncherResultListener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        // The session is checked instead of resultCode; if the user leaves without
                        // logging in, the callback is never completed.
                        if (UserSession.isLoggedIn()) {
                            callback.complete(UserSession.getToken());
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void uploadVoiceData(final Object params, final ResultCallback callback) {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(params.toString());
                    // A missing recordBase64 key throws JSONException, which leads to the "" reply
                    // below.
                    String audioData = obj.getString("recordBase64");
                    byte[] audioBytes = AudioRecorder.decodeBase64(audioData);
                    // The upload name is the current time in milliseconds, e.g. 123 becomes
                    // "123.pcm".
                    String fileName = String.valueOf(System.currentTimeMillis());
                    fileName = fileName + ".pcm";
                    // On success the uploaded file's URL goes to the page; on failure it gets "".
                    OssUploader.uploadBytes(activity, audioBytes, fileName, new OssUploader.UploadCallback() {
                        @Override
                        public void onSuccess(String url) {
                            callback.complete(url);
                        }

                        @Override
                        public void onFailure(String error) {
                            callback.complete("");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.complete("");
                }
            }
        });
    }

    private static void scanMediaFile(Context context, File filePath){
        if (filePath == null) return;
        String absolutePath = filePath.getAbsolutePath();
        String filename = filePath.getName();
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), absolutePath, filename, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ absolutePath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveImageToGallery(final Context context, final String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                File cacheFile = null;
                try {
                    // 使用Glide下载文件，Target.SIZE_ORIGINAL 表示原始尺寸
                    cacheFile = com.bumptech.glide.Glide.with(context)
                            .download(url)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final File imageFile = cacheFile;

                AppContext.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // The copy and gallery steps run on the main thread once the download has
                        // finished.
                        if (imageFile == null) return;
                        // 保存到相册
                        long unixTime = System.currentTimeMillis() / 1000L;
                        String fileName = unixTime + ".jpg";
                        // Destination is the app-specific external Pictures directory, not a
                        // shared folder.
                        String picturesDir = String.valueOf(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                        String dstFile = picturesDir + "/" + fileName;
                        FileUtils.copyFile(imageFile.getAbsolutePath(), dstFile);
                        scanMediaFile(context, new File(dstFile));
                    }
                });
            }
        }).start();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 缓存数据
    //////////////////////////////////////////////////////////////////////////
    private static String cachedVersion;
    private static String queryVersionName(){
        // An empty cached value doesn't count, so a failed lookup is retried on the next call.
        if (!TextUtils.isEmpty(cachedVersion)) return cachedVersion;
        // Without a context the cache is returned as is, which may still be null.
        if (AppContext.getContext() == null) return cachedVersion;
        try {
            PackageInfo packageInfo = AppContext.getContext().
                    getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0);
            cachedVersion = packageInfo.versionName;
        } catch (Exception e) {
        }
        // Turns a null versionName into "" so callers get a string after a lookup attempt.
        if (TextUtils.isEmpty(cachedVersion))
            cachedVersion = "";
        return cachedVersion;
    }

    ////////////////////////////////////////////////////////////////////////
    // 微信支付回调
    /////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WXPayEntryActivity.PayEvent event) {
        // With no outstanding wxPay request the event is ignored, since there is no callback to
        // answer.
        if (pendingPay == null)
            return;
        String prepayId = pendingPay.prepayId;
        String result = "";
        String msg;
        // result is the event's code and msg its message; both stay empty when no event object is
        // given.
        if (event != null) {
            result = event.code;
            msg = event.message;
        } else {
            msg = "";
        }
        try {
            final JSONObject body = new JSONObject();
            body.put("prepayId", prepayId);
            body.put("result", result);
            body.put("msg", msg);
            // payFinish follows the event's success flag as "1" or "0", matching the Alipay
            // reply's shape.
            body.put("payFinish", event.success ? "1" : "0");
            pendingPay.callback.complete(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after answering, so a later event cannot complete the same callback a second
        // time.
        pendingPay = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-registers after a destroy/start cycle; the check keeps it from registering twice,
        // which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Must be called by the host, or EventBus keeps a reference to this bridge and its
        // activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /// 接口定义
    public interface Navigation{
        /**
         * Called by goBack in place of WebView history and activity back handling.
         */
        void onBack();
        /**
         * Called by closeWindow in place of finishing the activity.
         */
        void onClose();
    }
}
