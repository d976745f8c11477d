/*
 * Tests the per-course file screen, which shows a course's files grouped by lesson in a downloaded
 * and a downloading DownloadChildFragment, against a local backend that serves the files. setUp
 * registers this test on the default EventBus to collect progress from status-2
 * DownloadProgressEvents. It also stores records for courses 10 and 20 through
 * DownloadActivityTest.record and gives one waiting record a URL on the server. Helpers find a
 * file row by resource id, read a course's text on the course list and open either tab. tearDown
 * unregisters from the bus and stops the server.
 */
package com.lordevex.edu.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordevex.edu.download.DownloadProgressEvent;
import com.lordevex.edu.download.DownloadRepository;
import com.lordevex.edu.main.DownloadChildFragment;
import com.lordevex.edu.main.DownloadFragment;
import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.net.bean.MySection;
import com.zalvarel.lordevex.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadChildActivityTest {
    private BackendServer server;
    private final List<Integer> progress = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onProgress(DownloadProgressEvent event) {
        // Only status-2 events are kept, so a non-empty list shows that the download reported
        // progress while it ran.
        if (event.getStatus() == 2) progress.add(event.getProgress());
    }

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        // Registered before any download starts so that no event is missed. It is unregistered in
        // tearDown because the default bus outlives the test.
        EventBus.getDefault().register(this);
        DownloadActivityTest.record(1, "10", "101", "a.txt", 3);
        FileModel waiting = DownloadActivityTest.record(2, "10", "101", "notes.txt", 0);
        // record has already stored this row without a URL, so it is inserted again to get the
        // server URL into the repository.
        waiting.setRemoteURL(server.origin() + "/files/lesson-111-notes.txt");
        new DownloadRepository(context).insert(waiting);
        DownloadActivityTest.record(3, "10", "102", "song.mp3", 2);
        // Course 20 is never opened here. Its record only checks that the child screen lists just
        // courseId 10.
        DownloadActivityTest.record(4, "20", "201", "other.mp4", 0);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Walks sections to find the non-header entry whose FileModel has this resource id. It scrolls
     * that entry into view and idles so RecyclerView has bound a holder there, because an
     * off-screen position would give findViewHolderForAdapterPosition nothing. It throws if the id
     * is absent, for example once the file has moved to the other tab.
     */
    private static RecyclerView.ViewHolder row(DownloadChildFragment fragment, int resourcesId) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < fragment.sections.size(); i++) {
            MySection s = fragment.sections.get(i);
            if (!s.isHeader() && ((FileModel) s.getObject()).getResourcesId() == resourcesId) {
                fragment.recyclerView.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return fragment.recyclerView.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no row for " + resourcesId);
    }

    /** The course's row on the course list's downloading tab. */
    private static String courseRow(DownloadFragment fragment, String courseId) {
        // Idles first so that a reload caused by a finished or failed download has reached the
        // adapter before the row text is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < fragment.adapter.getData().size(); i++) {
            if (courseId.equals(fragment.adapter.getData().get(i).getCourseId())) {
                RecyclerView.ViewHolder row = DownloadActivityTest.list(fragment).findViewHolderForAdapterPosition(i);
                return ((TextView) row.itemView.findViewById(R.id.tv_download_size)).getText().toString();
            }
        }
        throw new AssertionError("no row for course " + courseId);
    }

    /** The course list under the file screen, on its downloading tab. */
    private DownloadFragment courseList() {
        // Tests open this before the child screen, so the course list is alive while downloads
        // change and its row text can be checked afterwards.
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        list.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return (DownloadFragment) list.pagerAdapter.getItem(1);
    }

    private DownloadChildActivity open(int type) {
        // mType matches the tab index each test then reads: 1 for downloading and 0 for
        // downloaded. The course is always 10.
        Intent intent = new Intent(context, DownloadChildActivity.class).putExtra("mType", type).putExtra("courseId", "10");
        DownloadChildActivity activity = Robolectric.buildActivity(DownloadChildActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void downloadingTabGroupsByLessonDownloadsPausesAndShowsTheTip() throws Exception {
        DownloadFragment courses = courseList();
        DownloadChildActivity activity = open(1);
        assertEquals("课程10", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        DownloadChildFragment downloading = (DownloadChildFragment) activity.pagerAdapter.getItem(1);
        // Two downloading files in lessons 101 and 102 give one header and one file each, so 4
        // sections of which 2 are headers.
        assertEquals(4, downloading.sections.size());
        int headers = 0;
        for (MySection s : downloading.sections) if (s.isHeader()) headers++;
        assertEquals(2, headers);

        // Tapping the waiting file downloads it from the server. The first wait sees records 1 and
        // 2 completed; the second sees the tab shrink to lesson 102's header plus song.mp3.
        row(downloading, 2).itemView.findViewById(R.id.fl_content).performClick();
        BackendStandIn.await(() -> DownloadRepository.queryCompletedFiles(context, "u1", "10", 3).size() == 2);
        BackendStandIn.await(() -> downloading.sections.size() == 2);
        assertTrue(progress.size() > 0);
        File done = new File(new File(context.getFilesDir(), "download"), "notes.txt");
        // The file on disk must hold exactly what the server returns for lesson-111-notes.txt.
        assertEquals("第1课 字母 A 学习资料：apple, ant, arm.", new String(Files.readAllBytes(done.toPath()), StandardCharsets.UTF_8));
        DownloadChildFragment downloaded = (DownloadChildFragment) activity.pagerAdapter.getItem(0);
        // Lesson 101 now holds a.txt and notes.txt under one header, making 3 sections.
        assertEquals(3, downloaded.sections.size());
        // Only song.mp3 is still unfinished in course 10, so the course row reports one file.
        assertEquals("1个文件未完成", courseRow(courses, "10"));

        // Tapping the status-2 file pauses it, so its stored status becomes 4 and a toast names
        // it. get(0) is song.mp3 because it is the only downloading record left in course 10.
        row(downloading, 3).itemView.findViewById(R.id.fl_content).performClick();
        assertEquals(4, DownloadRepository.queryDownloadingFiles(context, "u1", "10", 3).get(0).getStatus());
        assertEquals("已暂停下载: song.mp3", ShadowToast.getTextOfLatestToast());

        row(downloading, 3).itemView.findViewById(R.id.img_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tip opens content that is searched from the window's decor view, and tv_zan shows
        // that it appeared.
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.tv_zan));
    }

    @Test
    public void untickingOneFileAfterSelectAllKeepsTheOthers() {
        DownloadChildActivity activity = open(1);
        DownloadChildFragment downloading = (DownloadChildFragment) activity.pagerAdapter.getItem(1);
        activity.findViewById(R.id.tv_manage).performClick();
        // Select-all ticks both downloading files. In edit mode, tapping record 2 unticks it and
        // does not start a download.
        downloading.selectAllBox.performClick();
        assertEquals(2, downloading.getSelectedCount());
        row(downloading, 2).itemView.findViewById(R.id.fl_content).performClick();
        assertEquals(1, downloading.getSelectedCount());
        assertFalse(downloading.selectAllBox.isChecked());
    }

    @Test
    public void tappingAFinishedFileOpensItsPreview() {
        DownloadChildActivity activity = open(0);
        DownloadChildFragment downloaded = (DownloadChildFragment) activity.pagerAdapter.getItem(0);
        // A finished .txt file opens TextPreviewActivity, with the file's name passed as an extra.
        row(downloaded, 1).itemView.findViewById(R.id.fl_content).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a.txt", next.getStringExtra(TextPreviewActivity.EXTRA_FILE_NAME));
    }

    @Test
    public void aDownloadTheServerCannotServeEndsFailedAndCanBeRetried() throws Exception {
        FileModel missing = DownloadActivityTest.record(5, "10", "103", "gone.pdf", 0);
        // The server does not serve this path. As in setUp, the record is inserted again so that
        // the URL is stored.
        missing.setRemoteURL(server.origin() + "/files/no-such-file.pdf");
        new DownloadRepository(context).insert(missing);
        DownloadFragment courses = courseList();
        DownloadChildActivity activity = open(1);
        DownloadChildFragment downloading = (DownloadChildFragment) activity.pagerAdapter.getItem(1);
        row(downloading, 5).itemView.findViewById(R.id.fl_content).performClick();
        // Waits on the row's status text. row idles and rescans on every check, so it follows the
        // file as the list is rebound.
        BackendStandIn.await(() -> ((TextView) row(downloading, 5).itemView.findViewById(R.id.tv_status)).getText().toString().equals("下载失败"));
        FileModel stored = null;
        for (FileModel f : DownloadRepository.queryDownloadingFiles(context, "u1", "10", 3)) {
            if (f.getResourcesId() == 5) stored = f;
        }
        // Status 5 marks the failed file, which stays on the downloading tab. The course row now
        // counts records 2, 3 and 5 as unfinished.
        assertEquals(5, stored.getStatus());
        assertEquals("3个文件未完成", courseRow(courses, "10"));
        // Tapping a failed file starts it again, and the start toast shows this.
        row(downloading, 5).itemView.findViewById(R.id.fl_content).performClick();
        assertEquals("开始下载: gone.pdf", ShadowToast.getTextOfLatestToast());
    }
}
