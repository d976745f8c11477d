/*
 * Covers the settings screen for a signed-in user: rows that open web pages or screens, the update
 * check, clearing the cache, logging out and changing the avatar. setUp starts the local backend,
 * signs in 13800138000 and builds the activity. tearDown stops the update checker, the update
 * service and the server, then clears the session, so no background work outlives the test. click
 * and the assertions read started activities from the application shadow.
 */
package com.lordevex.edu.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hjq.widget.layout.SettingBar;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.net.bean.RespMinePageInfo;
import com.lordevex.edu.ui.check.NetworkDetectionActivity;
import com.lordevex.edu.ui.feedback.VideoFeedbackActivity;
import com.lordevex.edu.ui.login.LordevexGetSmsCodeAty;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.lordevex.edu.util.UserSession;
import com.nd.update.UpdateChecker;
import com.nd.update.UpdateDialogActivity;
import com.nd.update.updater.UpdateService;
import com.zalvarel.lordevex.R;
import com.zhihu.matisse.Matisse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    /** A 1x1 picture. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private BackendServer server;
    private Application app;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendStandIn.start();
        // Signs in before the activity is built, so the name and phone rows are filled from this
        // user.
        BackendStandIn.signIn(server, "13800138000");
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        UpdateChecker.stop();
        UpdateService.cancelUpdate();
        server.stop();
        UserSession.clearUser();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent it returns, so each click sees only the start
        // it caused itself.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertOpensPage(Intent intent, String url) {
        assertOpens(intent, CommWebActivity.class);
        assertEquals(url, intent.getStringExtra("url"));
    }

    private static String right(SettingBar bar) {
        // Takes child 1 of the SettingBar as its right-hand text. This depends on SettingBar's
        // child order.
        return ((TextView) bar.getChildAt(1)).getText().toString();
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms through the positive button of the most recent dialog, so the action under test
        // must have just shown it.
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void rowsOpenTheirPagesAndScreens() {
        // The default name is 用户 followed by the last four digits of the phone: 13800138000 gives
        // 用户8000.
        assertEquals("用户8000", right(activity.nameBar));
        assertEquals("13800138000", right(activity.phoneBar));

        assertOpensPage(click(R.id.sb_setting_name), UrlConfig.nameUrl());
        assertOpensPage(click(R.id.sb_setting_device), UrlConfig.deviceUrl());
        assertOpensPage(click(R.id.sb_setting_exchange), UrlConfig.exchangeUrl());
        assertOpensPage(click(R.id.sb_setting_order), UrlConfig.orderUrl());
        assertOpensPage(click(R.id.sb_setting_address), UrlConfig.addressUrl());
        assertOpensPage(click(R.id.sb_setting_privacy), UrlConfig.privacyUrl());
        assertOpensPage(click(R.id.sb_setting_logout), UrlConfig.logoutUrl());
        assertOpens(click(R.id.sb_setting_test), NetworkDetectionActivity.class);
        Intent feedback = click(R.id.sb_setting_feedback);
        assertOpens(feedback, VideoFeedbackActivity.class);
        // The feedback screen also receives the opinion type in its "type" extra.
        assertEquals(VideoFeedbackActivity.opinionType, feedback.getIntExtra("type", -1));

        // The server holds one signed agreement, so the list page opens.
        activity.findViewById(R.id.sb_setting_agreement).performClick();
        // The agreement row asks the server first, so the test waits for a start. peek leaves the
        // intent in place for the get below.
        BackendStandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertOpensPage(shadowOf(app).getNextStartedActivity(), UrlConfig.agreementListUrl());
    }

    @Test
    public void updateRowChecksTheServer_loadingEndsWithTheAnswer() {
        activity.findViewById(R.id.sb_setting_update).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The check runs in UpdateService, which Robolectric does not run by itself. The service
        // is built from the captured intent and given a start command.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), check.getComponent().getClassName());
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, check).create();
        try {
            service.startCommand(0, 1);
            // The stand-in's version is older than the app's, so the answer is "latest".
            BackendStandIn.await(() -> !loading.isShowing());
        } finally {
            // Destroyed in finally so the service is not left running if the wait fails.
            service.destroy();
        }
        // Even a "latest" answer opens UpdateDialogActivity.
        assertOpens(shadowOf(app).getNextStartedActivity(), UpdateDialogActivity.class);
    }

    @Test
    public void clearCacheEmptiesItAndShowsTheNewSize() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "old.bin"))) {
            // The 2048 bytes are written before the activity is rebuilt, because the size is read
            // when the screen is set up: 2048 / 1024 gives "2.0KB".
            out.write(new byte[2048]);
        }
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.0KB", right(activity.cacheBar));

        activity.findViewById(R.id.sb_setting_cache).performClick();
        confirmLatestDialog();
        // Clearing finishes asynchronously, so the test waits for the row to show 0B and then
        // checks that the folder is empty.
        BackendStandIn.await(() -> "0B".equals(right(activity.cacheBar)));
        assertEquals(0, app.getCacheDir().listFiles().length);
    }

    @Test
    public void logoutAfterConfirmClearsTheUserAndOpensLogin() {
        activity.findViewById(R.id.sb_setting_exit).performClick();
        // The exit row only opens a confirmation, so the user stays signed in until it is
        // confirmed.
        assertTrue(UserSession.isLoggedIn());
        confirmLatestDialog();

        assertFalse(UserSession.isLoggedIn());
        assertOpens(shadowOf(app).getNextStartedActivity(), LordevexGetSmsCodeAty.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void avatarRowPicksAnImageUploadsAndShowsIt() throws Exception {
        // The permission is granted up front so the click goes straight to the picker and not to a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.sb_setting_avatar).performClick();
        // The picker is started for a result, and its intent is needed to route the result back.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picture = new File(app.getFilesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(PNG);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(picture));
        // Sends the picked file's Uri back in Matisse's selection extra, as the picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, picked));

        // The picture shows on screen at once, while the upload and its toast complete later.
        assertNotNull(((ImageView) activity.findViewById(R.id.img_setting_avatar)).getDrawable());
        BackendStandIn.await(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        String fileName = UserSession.getUser().getHeadImg();
        assertTrue(fileName.endsWith(".png"));
        // Reads the user info back from the server to check that the stored head image ends with
        // the uploaded file's name.
        BackendStandIn.Answer<RespMinePageInfo> mine = BackendStandIn.call(ApiClient.getApi().appInfo());
        assertTrue(mine.data.data.user.getHeadImg().endsWith("/" + fileName));
    }
}
