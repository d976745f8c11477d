/*
 * Checks how the connectivity receiver reacts to network changes. broadcastNetwork fakes the
 * active network, sends the connectivity broadcast and drains the main looper. Losing the network
 * shows a toast and posts nothing, while regaining it posts one connected event on the default
 * EventBus. The download test first sets up a record that failed against a stopped local server
 * and holds a partial resume file. When the network comes back, only that record downloads again,
 * continuing from its resume file, and the paused record keeps its status.
 */
package com.lordevex.edu.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lordevex.edu.download.DownloadManager;
import com.lordevex.edu.download.DownloadProgressEvent;
import com.lordevex.edu.download.DownloadRepository;
import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.ui.mine.DownloadActivityTest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /**
     * Filled by onEvent while the test is registered on the default EventBus, and read right after
     * each broadcast.
     */
    private final List<NetworkConnectedEvent> events = new ArrayList<>();
    /**
     * Holds progress values only from events whose status is 2. It is a CopyOnWriteArrayList
     * because the download may post from a thread other than the test thread that reads the list.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(NetworkConnectedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onProgress(DownloadProgressEvent event) {
        if (event.getStatus() == 2) progress.add(event.getProgress());
    }

    /**
     * Replaces the shadow ConnectivityManager's active network with a Wi-Fi network in the
     * requested state before broadcasting, so the receiver reads that state when it queries the
     * manager.
     */
    private void broadcastNetwork(Application app, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the receiver has run and posted its
        // toast or event by the time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineShowsToast_backOnlinePostsConnectedEvent() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        try {
            broadcastNetwork(app, false);
            assertEquals("暂时没有网络", ShadowToast.getTextOfLatestToast());
            assertTrue(events.isEmpty());

            broadcastNetwork(app, true);
            assertEquals(1, events.size());
            assertTrue(events.get(0).connected);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Finds the record for resourcesId among user "u1"'s downloading files and returns its status,
     * failing the test if the record is absent.
     */
    private static int status(Application app, int resourcesId) {
        for (FileModel f : DownloadRepository.queryDownloadingFiles(app, "u1", null, -1)) {
            if (f.getResourcesId() == resourcesId) return f.getStatus();
        }
        throw new AssertionError("no record " + resourcesId);
    }

    @Test
    public void backOnlineFailedDownloadsContinueFromTheirResumeFiles_pausedOnesStay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendStandIn.start();
        String url = server.origin() + "/files/lesson-111-notes.txt";
        FileModel failed = DownloadActivityTest.record(1, "10", "101", "notes.txt", 0);
        byte[] content = "第1课 字母 A 学习资料：apple, ant, arm.".getBytes(StandardCharsets.UTF_8);
        // The resume file sits next to the target file and holds only the first 20 bytes of the
        // expected content.
        File resume = new File(failed.getLocalPath() + ".tmp");
        Files.write(resume.toPath(), Arrays.copyOf(content, 20));
        failed.setRemoteURL(url);
        failed.setResumeDataPath(resume.getPath());
        new DownloadRepository(app).insert(failed);
        FileModel paused = DownloadActivityTest.record(2, "10", "101", "paused.txt", 4);
        paused.setRemoteURL(url);
        new DownloadRepository(app).insert(paused);

        // Stopping the server first makes this start fail. Runnable::run runs the download on the
        // calling thread, so the status can be checked on the next line.
        server.stop();
        DownloadManager.start(app, failed, failed.getLocalPath(), null, new DownloadRepository(app), Runnable::run);
        assertEquals(5, status(app, 1));
        // Restarting on the port taken from the stored URL keeps both records' URLs valid.
        server = BackendServer.start(URI.create(url).getPort(), new File(BackendServer.DATA_FILE));
        EventBus.getDefault().register(this);
        try {
            broadcastNetwork(app, true);
            BackendStandIn.await(() -> status(app, 1) == 3);
        } finally {
            EventBus.getDefault().unregister(this);
            server.stop();
        }
        // The content is 48 UTF-8 bytes, so the first progress is 20 * 100 / 48 = 41 after integer
        // division. That shows the download counted the 20 bytes from the resume file instead of
        // starting at zero.
        assertEquals(20 * 100 / content.length, (int) progress.get(0));
        assertEquals(new String(content, StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(failed.getLocalPath()).toPath()), StandardCharsets.UTF_8));
        // The paused record keeps status 4, so regaining the network does not restart it.
        assertEquals(4, status(app, 2));
    }
}
