/*
 * Runs the update flow end to end against a local backend. UpdateChecker starts UpdateService
 * intents, which the test runs by hand. The service fetches the version record and starts
 * UpdateDialogActivity, and clicks in the dialog start more service work such as downloading and
 * installing. Each test clears the ignore time and starts a fresh server, and teardown stops the
 * checker, cancels any update and stops the server.
 */
package com.nd.update.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.update.UpdateChecker;
import com.nd.update.UpdateDialogActivity;
import com.nd.update.UpdateResources;
import com.nd.update.UpdateServerConfig;
import com.nd.update.prefs.IgnoreStore;
import com.google.gson.JsonObject;
import com.zalvarel.lordevex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the ignore time keeps a cancel from an earlier test from suppressing automatic
        // prompts in this one.
        IgnoreStore.setIgnoreTime(0);
        server = BackendStandIn.start();
    }

    @After
    public void tearDown() {
        UpdateChecker.stop();
        UpdateService.cancelUpdate();
        server.stop();
    }

    /** The installed app is versionCode 10001. */
    private void serveVersion(int minVer, int maxVer) {
        // min_ver and max_ver are sent as strings. Against the installed 10001, max_ver 10002
        // means a newer version and min_ver 10001 makes it mandatory. max_ver 10001 means the app
        // is up to date.
        JsonObject version = new JsonObject();
        version.addProperty("min_ver", String.valueOf(minVer));
        version.addProperty("max_ver", String.valueOf(maxVer));
        version.addProperty("update_des", "修复了播放问题");
        version.addProperty("path", "/apk/lordevex-2.apk");
        server.setUpdateVersion(version);
    }

    /** Runs the update service for every intent started so far, as the system would. */
    private void runStartedServices() {
        Intent intent;
        // Robolectric only records started services. Each queued intent is passed to a freshly
        // created service's doWakefulWork on the test thread. Idling afterwards delivers whatever
        // the services posted, such as starting the dialog.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, intent).create();
            service.get().doWakefulWork(intent);
            service.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UpdateDialogActivity nextDialog() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no dialog started", intent);
        assertEquals(UpdateDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The dialog is built from the exact intent the service started, so that intent's extras
        // decide what the dialog shows.
        return Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
    }

    private static String text(UpdateDialogActivity dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsNote_okDownloadsTheApkAndOffersInstall() throws Exception {
        // Versions 1 to 10002 against the installed 10001 make an optional update, so cancel must
        // be visible.
        serveVersion(1, 10002);
        UpdateChecker.startUserCheck();
        runStartedServices();

        UpdateDialogActivity dialog = nextDialog();
        assertTrue(text(dialog, R.id.update_content).contains("发现新版本"));
        assertTrue(text(dialog, R.id.update_content).contains("修复了播放问题"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_id_cancel).getVisibility());

        // OK queues the download as another service intent. Running it saves the served body as
        // the APK file, after which isApkDownloaded(10002) holds.
        dialog.findViewById(R.id.update_id_ok).performClick();
        runStartedServices();
        assertEquals("stand-in package: the update server's download, not an installable app",
                new String(Files.readAllBytes(UpdateResources.getApkFile().toPath()), StandardCharsets.UTF_8));
        assertTrue(UpdateResources.isApkDownloaded(10002));

        UpdateDialogActivity install = nextDialog();
        assertTrue(text(install, R.id.update_content).contains("新版本已下载"));
        assertEquals("安装", ((Button) install.findViewById(R.id.update_id_ok)).getText().toString());
        install.findViewById(R.id.update_id_ok).performClick();
        runStartedServices();

        // Installing starts an ACTION_VIEW with the APK MIME type. Its content URI comes from the
        // app's fileprovider authority and carries a read permission grant.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", installer.getData().getAuthority());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void cancelSuppressesAutomaticPromptsFor10Hours_userCheckStillPrompts_forcedHidesCancel() {
        serveVersion(1, 10002);
        UpdateChecker.startUserCheck();
        runStartedServices();
        // Cancelling a user check records an ignore time. The automatic check that follows must
        // start no dialog, while a later user check still does.
        nextDialog().findViewById(R.id.update_id_cancel).performClick();

        UpdateChecker.startAutoCheck();
        runStartedServices();
        assertNull(shadowOf(app).getNextStartedActivity());

        UpdateChecker.startUserCheck();
        runStartedServices();
        UpdateDialogActivity dialog = nextDialog();
        dialog.findViewById(R.id.update_id_close).performClick();

        // A min_ver equal to the installed 10001 makes the update mandatory. The automatic check
        // prompts despite the earlier cancel and hides both cancel and close.
        serveVersion(10001, 10002);
        UpdateChecker.startAutoCheck();
        runStartedServices();
        UpdateDialogActivity forced = nextDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.update_id_cancel).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.update_id_close).getVisibility());
    }

    @Test
    public void sameVersionAnswersLatest_unreachableServerAnswersNetworkError() throws Exception {
        serveVersion(1, 10001);
        UpdateChecker.startUserCheck();
        runStartedServices();
        UpdateDialogActivity latest = nextDialog();
        assertTrue(text(latest, R.id.update_content).startsWith("已是最新版本"));
        // With max_ver equal to the installed version, the dialog reports the app as up to date
        // and includes the version label with 1.0.
        assertTrue(text(latest, R.id.update_content).contains("版本号：1.0"));

        int closedPort;
        // Binding port 0 gets a free port from the system. Closing the socket at once leaves a
        // port where nothing listens, so the check fails to connect and the dialog reports a
        // network error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        UpdateServerConfig.setBaseUrl("http://127.0.0.1:" + closedPort);
        UpdateChecker.startUserCheck();
        runStartedServices();
        assertTrue(text(nextDialog(), R.id.update_content).startsWith("网络错误"));
    }

    @Test
    public void md5KeepsItsLeadingZero() throws Exception {
        File file = new File(app.getCacheDir(), "v6.txt");
        Files.write(file.toPath(), "v6".getBytes(StandardCharsets.UTF_8));
        // The expected digest begins with 0. This checks that the hex string keeps all 32
        // characters rather than dropping the leading zero.
        assertEquals("0af45c99beb7a9afc9192665c4a05cd3", UpdateResources.computeMd5(file));
    }
}
