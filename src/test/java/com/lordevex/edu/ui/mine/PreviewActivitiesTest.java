/*
 * Checks the file preview screens for video, text, PDF, image, song and other files, each opened
 * with intent extras that carry a path and a title. Each test writes a fixture under filesDir,
 * opens the screen through open, which runs setup and drains the main looper, and then reads the
 * screen's exposed views. assertShares ties the share button to a chooser that carries a content
 * Uri from FileProvider. forgetFileProviderRoots runs around every test so that this Uri is
 * resolved against the current test's folder.
 */
package com.lordevex.edu.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.hjq.base.BaseDialog;
import com.lordevex.edu.net.bean.FileModel;
import com.zalvarel.lordevex.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * FileProvider keeps the first caller's data folder in a static cache, but each test has its
     * own folder: forget it before and after these tests.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static field, and clearing the map makes the next
        // getUriForFile build its roots from this test's context. It fails with
        // NoSuchFieldException if the field is renamed.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private File file(String name) {
        return new File(context.getFilesDir(), name);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles so that work posted during create, such as loading content, has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The share button hands the file to the system share sheet through the FileProvider. */
    private void assertShares(Activity activity, String name) {
        activity.findViewById(R.id.ivShare).performClick();
        // The share intent is wrapped in a chooser, so the actual share intent is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme rather than a file scheme shows the Uri came from FileProvider. Only
        // the file name at the end of the path is checked.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(name));
    }

    @Test
    public void videoPreviewShowsTitleSharesChangesSpeedAndGoesBack() throws IOException {
        File video = file("lesson.mp4");
        // An empty file is enough, because the test checks the path handed to the player and not
        // playback.
        video.createNewFile();
        Intent intent = new Intent(context, VideoPreviewActivity.class)
                .putExtra(VideoPreviewActivity.EXTRA_VIDEO_PATH, video.getPath())
                .putExtra(VideoPreviewActivity.EXTRA_VIDEO_TITLE, "第一课");
        VideoPreviewActivity activity = open(VideoPreviewActivity.class, intent);
        assertEquals("第一课", activity.titleText.getText().toString());
        assertEquals(video.getPath(), activity.player.jzDataSource.getCurrentUrl());
        assertShares(activity, "lesson.mp4");

        TextView speed = activity.findViewById(R.id.tvMultiplier);
        speed.performClick();
        // The speed menu is a PopupWindow, found as the latest popup on the application shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView items = menu.getContentView().findViewById(R.id.listView);
        // Clicks the view the adapter builds for position 1. That item sets 1.5x and closes the
        // menu.
        items.getAdapter().getView(1, null, items).performClick();
        assertEquals("1.5x", speed.getText().toString());
        assertFalse(menu.isShowing());

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textPreviewShowsTheText() throws Exception {
        File text = file("notes.txt");
        try (FileWriter w = new FileWriter(text)) {
            w.write("第一行\n第二行");
        }
        Intent intent = new Intent(context, TextPreviewActivity.class)
                .putExtra(TextPreviewActivity.EXTRA_FILE_PATH, text.getPath())
                .putExtra(TextPreviewActivity.EXTRA_FILE_NAME, "notes.txt");
        TextPreviewActivity activity = open(TextPreviewActivity.class, intent);
        assertEquals("notes.txt", activity.titleView.getText().toString());
        // The text is loaded asynchronously, so the test waits for content. The expected value
        // ends with a newline after the last line, although the file has none.
        BackendStandIn.await(() -> activity.contentView.getText().length() > 0);
        assertEquals("第一行\n第二行\n", activity.contentView.getText().toString());
    }

    @Test
    public void pdfPreviewLoadsTheDocumentsPages() throws Exception {
        File pdf = file("book.pdf");
        // PDFBox writes a real three-page document so the viewer has pages to count.
        // try-with-resources closes it after it is saved.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        Intent intent = new Intent(context, PdfPreviewActivity.class)
                .putExtra(PdfPreviewActivity.EXTRA_PDF_PATH, pdf.getPath())
                .putExtra(PdfPreviewActivity.EXTRA_PDF_TITLE, "课本");
        PdfPreviewActivity activity = open(PdfPreviewActivity.class, intent);
        assertEquals("课本", activity.titleView.getText().toString());
        // Pages load asynchronously, so the test waits until the viewer reports all 3 before
        // sharing.
        BackendStandIn.await(() -> activity.pdfView.getPageCount() == 3);
        assertShares(activity, "book.pdf");
    }

    @Test
    public void imagePreviewPagesThroughTheImages() throws IOException {
        List<String> paths = new ArrayList<>();
        for (String name : Arrays.asList("p1.png", "p2.png", "p3.png")) {
            File f = file(name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each image is a real 4x4 PNG, so decoding it succeeds.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getPath());
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class)
                .putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGE_LIST, new ArrayList<>(paths))
                .putExtra(ImagePreviewActivity.EXTRA_IMAGE_INDEX, 1)
                .putExtra("imgTitle", "图片");
        ImagePreviewActivity activity = open(ImagePreviewActivity.class, intent);
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(2);
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals("图片", activity.titleView.getText().toString());
    }

    @Test
    public void songDetailPlaysAPlaylist() {
        List<FileModel> songs = new ArrayList<>();
        for (String name : Arrays.asList("apple.mp3", "ant.mp3")) {
            FileModel song = new FileModel();
            song.setName(name);
            song.setUrl(file(name).getPath());
            // ShadowMediaPlayer needs media info registered for each data source before it can be
            // prepared. A 60_000 ms duration produces the "01:00" label, and 0 is the preparation
            // delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            songs.add(song);
        }
        Intent intent = new Intent(context, SongDetailActivity.class)
                .putExtra(SongDetailActivity.EXTRA_SONG_LIST, (Serializable) songs)
                .putExtra(SongDetailActivity.EXTRA_SONG_INDEX, 0);
        SongDetailActivity activity = open(SongDetailActivity.class, intent);
        assertEquals("apple.mp3", activity.titleView.getText().toString());
        assertEquals("01:00", activity.durationView.getText().toString());
        // Opening the screen starts playback of the song at index 0 straight away.
        assertTrue(activity.player.isPlaying());

        activity.playPauseButton.performClick();
        assertTrue(activity.player.isPaused());
        activity.playPauseButton.performClick();
        assertTrue(activity.player.isPlaying());

        // Forward seeks 15 s ahead of 0, and backward then returns to 0. Dividing by 1000 compares
        // whole seconds.
        activity.forwardButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, activity.player.getCurrentPosition() / 1000);
        assertEquals("00:15", activity.currentTimeView.getText().toString());
        activity.backwardButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.player.getCurrentPosition() / 1000);
        // setProgress alone does not seek. Calling onStopTrackingTouch, as releasing a drag would,
        // makes progress 30_000 seek to 30 s.
        activity.seekBar.setProgress(30_000);
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, activity.player.getCurrentPosition() / 1000);

        // Next moves to ant.mp3 and previous comes back to apple.mp3, and each needs an idle
        // before the name label updates.
        activity.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ant.mp3", activity.songNameView.getText().toString());
        activity.prevButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("apple.mp3", activity.songNameView.getText().toString());

        activity.historyButton.performClick();
        BaseDialog history = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(history.isShowing());
        // The history list is located by type, walking the dialog's decor view with findList.
        ListView list = findList(history.getWindow().getDecorView());
        // An item click at position 1, with id 1, switches to ant.mp3 and keeps it playing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ant.mp3", activity.songNameView.getText().toString());
        assertTrue(activity.player.isPlaying());
        // Sharing uses the current song, which is ant.mp3 after the switch.
        assertShares(activity, "ant.mp3");
    }

    /**
     * Depth-first search that returns the first ListView in the view tree, or null if there is
     * none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void errorPreviewShowsTheFileAndShares() throws IOException {
        File other = file("table.xlsx");
        other.createNewFile();
        // The intent that startFromContext fires is captured from the application shadow and then
        // used to build the activity, so the extras it writes are exercised.
        ErrorPreviewActivity.startFromContext(context, other.getPath(), "表格");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ErrorPreviewActivity activity = open(ErrorPreviewActivity.class, intent);
        assertEquals("表格", activity.tvTitle.getText().toString());
        assertNotNull(activity.findViewById(R.id.ivShare));
        assertShares(activity, "table.xlsx");
    }
}
