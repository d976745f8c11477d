/*
 * Exercises the download list screen, whose pager holds a downloaded tab and a downloading tab,
 * each a DownloadFragment with one row per course. record signs in user u1, builds a FileModel
 * under filesDir/download and inserts it through DownloadRepository; DownloadChildActivityTest
 * reuses it. Seeding stores three finished records spread over courses 10 and 20, and one
 * unfinished record in course 30. The tests then compare the fragments' adapters, the edit-mode
 * controls and the repository contents to check counts, deletion and navigation.
 */
package com.lordevex.edu.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lordevex.edu.download.DownloadRepository;
import com.lordevex.edu.main.DownloadFragment;
import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.net.bean.LordeVexUserInfoBean;
import com.lordevex.edu.util.UserSession;
import com.zalvarel.lordevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /** Signs a user in and stores a file record; a done record also gets its file on disk. */
    public static FileModel record(int resourcesId, String courseId, String lessonId, String name, int status) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Runs on every call, so u1 is signed in whichever test calls record first. The id matches
        // the owner passed as the last FileModel argument and the "u1" used in the repository
        // queries.
        UserSession.saveUser(new Gson().fromJson("{\"id\":\"u1\",\"token\":\"t1\"}", LordeVexUserInfoBean.class));
        File dir = new File(context.getFilesDir(), "download");
        // mkdirs returns false when the folder already exists, which happens on the second and
        // later calls, and its result is ignored.
        dir.mkdirs();
        // The fifth argument is "100" for a done record and "0" otherwise. The local path is
        // download/<name>, so two records with the same name would share one file.
        FileModel f = new FileModel(String.valueOf(resourcesId), "c1", courseId, "2026-01-01", status == 3 ? "100" : "0",
                "1", lessonId, new File(dir, name).getPath(), name, null, null, "0", null, "u1");
        f.setResourcesId(resourcesId);
        f.setCourseName("课程" + courseId);
        f.setLessonName("第" + lessonId + "课");
        f.setStatus(status);
        // Only status 3 gets real bytes, namely the file's own name, so that the delete test can
        // check removal by the file's absence.
        if (status == 3) {
            try (FileWriter w = new FileWriter(f.getLocalPath())) {
                w.write(name);
            }
        }
        new DownloadRepository(context).insert(f);
        return f;
    }

    /**
     * Package-level accessor so that DownloadChildActivityTest can reach the fragment's
     * recyclerView as well.
     */
    static RecyclerView list(DownloadFragment fragment) {
        return fragment.recyclerView;
    }

    @Before
    public void seed() throws IOException {
        // Records 1 and 2 share course 10, so the three finished records give two downloaded rows.
        // Record 4, with status 2, is the single downloading row, for course 30.
        record(1, "10", "101", "a.txt", 3);
        record(2, "10", "102", "b.pdf", 3);
        record(3, "20", "201", "c.mp4", 3);
        record(4, "30", "301", "d.mp4", 2);
    }

    @Test
    public void tabsListOneRowPerCourseAndEditModeDeletesAfterConfirm() throws IOException {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadFragment downloaded = (DownloadFragment) activity.pagerAdapter.getItem(0);
        DownloadFragment downloading = (DownloadFragment) activity.pagerAdapter.getItem(1);
        assertNull(activity.pagerAdapter.getPageTitle(0));
        assertEquals(2, downloaded.adapter.getData().size());
        assertEquals(1, downloading.adapter.getData().size());
        assertEquals("30", downloading.adapter.getData().get(0).getCourseId());

        // pull to refresh picks up a record added meanwhile
        record(5, "40", "401", "e.txt", 3);
        // autoRefresh fires the refresh listener, and the idle lets the reload reach the adapter.
        // Courses 10, 20 and 40 then make three rows.
        downloaded.refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, downloaded.adapter.getData().size());

        TextView manage = activity.findViewById(R.id.tv_manage);
        assertEquals(View.VISIBLE, manage.getVisibility());
        // The manage button acts on the current page, the downloaded tab, switching it into edit
        // mode and relabelling itself 完成.
        manage.performClick();
        assertTrue(downloaded.isEditMode());
        assertEquals("完成", manage.getText().toString());
        CheckBox selectAll = downloaded.selectAllCheckBox;
        selectAll.performClick();
        assertEquals(3, downloaded.getSelectedCount());

        // Delete only shows a confirmation. The unchanged size of three proves nothing is removed
        // before the positive button is pressed.
        downloaded.deleteButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("delete asks first", confirm);
        assertTrue(confirm.isShowing());
        assertEquals(3, downloaded.adapter.getData().size());
        confirm.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Once the tab is empty, it leaves edit mode and the manage button is hidden.
        assertEquals(0, downloaded.adapter.getData().size());
        assertFalse(downloaded.isEditMode());
        assertEquals(View.GONE, manage.getVisibility());
        Context context = RuntimeEnvironment.getApplication();
        // Both records and files go: no completed record remains, and a.txt is gone from disk. The
        // course-30 record on the downloading tab survives.
        assertTrue(DownloadRepository.queryCompletedFiles(context, "u1", null, 3).isEmpty());
        assertFalse(new File(new File(context.getFilesDir(), "download"), "a.txt").exists());
        assertEquals(1, DownloadRepository.queryDownloadingFiles(context, "u1", null, 3).size());
    }

    @Test
    public void untickingOneRowAfterSelectAllKeepsTheOthers() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadFragment downloaded = (DownloadFragment) activity.pagerAdapter.getItem(0);
        activity.findViewById(R.id.tv_manage).performClick();
        downloaded.selectAllCheckBox.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two seeded courses are on the downloaded tab here, so select-all gives 2.
        // Tapping the first row in edit mode unticks it and must also clear the select-all box.
        assertEquals(2, downloaded.getSelectedCount());
        list(downloaded).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, downloaded.getSelectedCount());
        assertFalse(downloaded.selectAllCheckBox.isChecked());
    }

    @Test
    public void tappingACourseOpensItsFilesOnTheSameTab() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadFragment downloading = (DownloadFragment) activity.pagerAdapter.getItem(1);
        // On the downloading tab the only row is course 30. The child screen receives mType 1 for
        // this tab along with that course id.
        activity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        list(downloading).findViewHolderForAdapterPosition(0).itemView.performClick();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadChildActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mType", -1));
        assertEquals("30", next.getStringExtra("courseId"));
    }
}
