/*
 * Tests CommWebActivity's page handling on Robolectric's shadow WebView. Each test opens the
 * activity through open(), which stores the controller that tearDown later takes down. The test
 * then gets the client callbacks the activity installed from the shadow and calls them directly.
 * It checks the title bar, progress bar, error mask, link handling and file chooser. In the file
 * chooser flow the picture list is opened as MatisseActivity, and the selection comes back through
 * the activity result to the page's ValueCallback. The flow can also be stopped by a camera
 * permission request that is denied.
 */
package com.lordevex.edu.ui.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvarel.lordevex.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommWebActivityTest {
    private static final String URL = "https://page.example/course?id=1";

    private ActivityController<CommWebActivity> controller;

    /**
     * controller is set only by open(), so every test in this class has to open the activity
     * before it ends.
     */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private CommWebActivity open(Intent intent) {
        controller = Robolectric.buildActivity(CommWebActivity.class, intent).setup();
        return controller.get();
    }

    private static Intent startIntent(String title) {
        return new Intent(RuntimeEnvironment.getApplication(), CommWebActivity.class)
                .putExtra("url", URL).putExtra("title", title);
    }

    /**
     * The layout holds a CommDsBridgeWebView wrapper; the shadow's client and load records belong
     * to the WebView inside it.
     */
    private static WebView webView(Activity activity) {
        return ((CommDsBridgeWebView) activity.findViewById(R.id.webContainer)).getRealWebView();
    }

    /**
     * Builds the chooser parameters the page would send: open mode, a single accept type and a
     * capture flag, with the other fields null. The capture flag decides whether the activity asks
     * for the camera permission or opens the picture list.
     */
    private static WebChromeClient.FileChooserParams chooserParams(final boolean capture, final String accept) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void urlLoadsWithItsTitleAndProgress() {
        CommWebActivity activity = open(startIntent("课程"));
        WebView webView = webView(activity);
        TextView title = activity.findViewById(R.id.tvTitle);
        ProgressBar progress = activity.findViewById(R.id.progress);
        // Opening the activity already loads the url from the intent. The title comes from the
        // intent extra.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("课程", title.getText().toString());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        client.onPageStarted(webView, URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(webView, 60);
        assertEquals(60, progress.getProgress());
        // A title that is a url leaves the title from the intent in place. A plain text title, as
        // in the next step, replaces it.
        chrome.onReceivedTitle(webView, "https://page.example/course");
        assertEquals("课程", title.getText().toString());
        chrome.onReceivedTitle(webView, "自然拼读入门");
        assertEquals("自然拼读入门", title.getText().toString());
        client.onPageFinished(webView, URL);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void loadErrorShowsTheMaskAndRefreshReloads() {
        CommWebActivity activity = open(startIntent(null));
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, URL, null);
        // The mask shows on a load error and hides again when refresh is clicked.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", URL);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mask).getVisibility());

        // Loading another page first changes the last loaded url. The check after the refresh
        // click can therefore only pass if refresh loaded URL again.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.refresh_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.mask).getVisibility());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void telAndSmsLinksLeaveTheWebView() {
        CommWebActivity activity = open(startIntent(null));
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // An https link stays in the WebView: the method returns false and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://page.example/next"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // tel: and sms: links are consumed (true) and sent to other apps as ACTION_VIEW intents
        // that carry the same uri.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:10086"));
        assertEquals(Uri.parse("sms:10086"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void fileChooserOffersCameraAndAlbumAndHandsThePickBack() {
        // Granting storage beforehand lets picking from the picture list go ahead without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommWebActivity activity = open(startIntent(null));
        WebView webView = webView(activity);
        WebChromeClientImpl chrome = (WebChromeClientImpl) shadowOf(webView).getWebChromeClient();

        // The older openFileChooser entry point shows the camera or picture choice sheet. Clicking
        // tvPhoto dismisses it and starts MatisseActivity.
        chrome.openFileChooser(value -> { });
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(options.isShowing());
        View sheet = options.getContentView();
        assertEquals("拍照", ((TextView) sheet.findViewById(R.id.tvCamera)).getText().toString());
        sheet.findViewById(R.id.tvPhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(options.isShowing());
        assertEquals(MatisseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A one-element array lets the lambda store the uris that the page callback receives.
        final Uri[][] received = new Uri[1][];
        // With capture off and an image accept type, the chooser goes straight to MatisseActivity
        // without showing the sheet.
        assertTrue(chrome.onShowFileChooser(webView, value -> received[0] = value, chooserParams(false, "image/*")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), album.getComponent().getClassName());

        File picked = new File(activity.getCacheDir(), "picked.jpg");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getAbsolutePath());
        // The result carries the chosen path under Matisse's selection extra. The activity turns
        // the path into a file uri and passes it to the pending callback.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, received[0]);
    }

    @Test
    public void deniedPermissionAnswersTheFileChooserWithNothing() {
        // No permissions are granted here, so a chooser with capture on has to ask for CAMERA.
        CommWebActivity activity = open(startIntent(null));
        WebView webView = webView(activity);
        WebChromeClientImpl chrome = (WebChromeClientImpl) shadowOf(webView).getWebChromeClient();
        final int[] answers = {0};
        chrome.onShowFileChooser(webView, value -> answers[0]++, chooserParams(true, "image/*"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The denial is passed to the activity by hand with the request code it used. The pending
        // callback must then have been called exactly once, so the page does not wait for an
        // answer forever.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers[0]);
    }
}
