/*
 * Drives the feedback screen in both its video-problem and opinion modes against a local backend
 * with a signed-in user. The video test walks through input validation, four image uploads that
 * fail against a closed OSS port, a retry of each one after restoring the endpoint, and one
 * deletion. It then checks the JSON the server received. Images reach the screen through the add
 * tile: the captured picker intent is answered with file URIs. Upload progress is read straight
 * from the adapter's uploadItems and uris lists. A last test checks that the adapter keeps each
 * upload state on its own image.
 */
package com.lordevex.edu.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lordevex.edu.ui.feedback.adapter.ImageUploadAdapter;
import com.lordevex.edu.ui.feedback.adapter.ImageUploadAdapter.UploadState;
import com.lordevex.edu.util.OssUploader;
import com.lordevex.edu.util.UserSession;
import com.zalvarel.lordevex.R;
import com.zhihu.matisse.Matisse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoFeedbackActivityTest {

    /** A 1x1 picture. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test signs in with this phone number; the opinion test expects it back as the
        // prefilled contact.
        server = BackendStandIn.start();
        BackendStandIn.signIn(server, "13800138000");
        // Granting the image permission up front means tapping the add tile goes straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() {
        server.stop();
        // The user session outlives one test's application, so it is cleared here.
        UserSession.clearUser();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView only creates item views after measure and layout, so this forces a fixed 2000
     * by 200 pass before looking up the holder at the given adapter position.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the add tile and answers the picker with the given number of new picture files. */
    private void pickImages(VideoFeedbackActivity activity, RecyclerView list, int count) throws Exception {
        // The add tile is always the adapter's last item.
        item(list, list.getAdapter().getItemCount() - 1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // nanoTime keeps each file name distinct, and the attachment checks rely on the upload
            // URL ending in that name.
            File file = new File(app.getFilesDir(), "shot" + System.nanoTime() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(PNG);
            }
            uris.add(Uri.fromFile(file));
        }
        // The result is delivered under Matisse's selection key, which is how the screen receives
        // the picked URIs.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris));
    }

    /**
     * Returns true for an empty adapter, since no item disagrees with the state.
     */
    private static boolean allIn(ImageUploadAdapter adapter, UploadState state) {
        for (ImageUploadAdapter.UploadItem item : adapter.uploadItems) {
            if (item.state != state) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void videoFeedback_refusesEmptyInput_uploadsRetriesDeletesImages_andSubmits() throws Exception {
        Intent start = new Intent(app, VideoFeedbackActivity.class).putExtra("type", VideoFeedbackActivity.videoType)
                .putExtra("courseId", "1").putExtra("chapterId", "11").putExtra("lessonId", "111")
                .putExtra("currentPosition", 65_000L);
        VideoFeedbackActivity activity = Robolectric.buildActivity(VideoFeedbackActivity.class, start).setup().get();
        View submit = activity.findViewById(R.id.btnSubmitFeedback);

        submit.performClick();
        // With nothing filled in, the category is checked before the description.
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        GridView options = activity.findViewById(R.id.gvFeedbackOptions);
        // Picks the third option in the grid; the sent category later confirms which one was
        // chosen.
        options.performItemClick(null, 2, 2);
        submit.performClick();
        assertEquals("请具体描述问题或建议", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etAdditionalInfo)).setText("画面一直卡住");
        // The description has six characters, which gives the 6/300 counter.
        assertEquals("6/300", ((TextView) activity.findViewById(R.id.tvCharCount)).getText().toString());
        assertTrue(submit.isSelected());

        // Four images, uploaded while the OSS endpoint is unreachable: each starts uploading, then fails.
        String endpoint = OssUploader.OSS_ENDPOINT;
        // Port 0 gives a free port, and closing the socket leaves nothing listening there, so
        // every upload to it fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            OssUploader.OSS_ENDPOINT = "http://127.0.0.1:" + closed.getLocalPort();
        }
        RecyclerView list = activity.findViewById(R.id.rvImageUploads);
        ImageUploadAdapter adapter = (ImageUploadAdapter) list.getAdapter();
        pickImages(activity, list, 4);
        // Four images reach the limit, so the add tile is not shown and the count is exactly four.
        assertEquals(4, adapter.getItemCount());
        assertTrue(allIn(adapter, UploadState.UPLOADING));
        BackendStandIn.await(() -> allIn(adapter, UploadState.FAILED));

        // Each failed image retries through its overlay, now with the endpoint back.
        OssUploader.OSS_ENDPOINT = endpoint;
        for (int i = 0; i < 4; i++) {
            // Each failed item shows its failure overlay, and tapping it starts that image's
            // upload again.
            View failed = item(list, i).findViewById(R.id.llUploadFailed);
            assertEquals(View.VISIBLE, failed.getVisibility());
            failed.performClick();
        }
        BackendStandIn.await(() -> allIn(adapter, UploadState.SUCCESS));
        assertEquals(100, adapter.uploadItems.get(0).progress);

        // Deleting the first image drops its URL; the add tile comes back.
        String deleted = adapter.uris.get(0).getLastPathSegment();
        item(list, 0).findViewById(R.id.ivDelete).performClick();
        // Three images plus the returning add tile make four items again.
        assertEquals(4, adapter.getItemCount());

        submit.performClick();
        BackendStandIn.await(() -> !server.feedback().isEmpty());
        // The server records the feedback before the app handles the response. Draining the main
        // looper lets the success toast and finish run before they are asserted.
        idle();
        JsonObject sent = server.feedback().get(0);
        assertEquals("网络正常播放卡顿", sent.get("category").getAsString());
        assertEquals("画面一直卡住", sent.get("description").getAsString());
        assertEquals(0, sent.get("type").getAsInt());
        assertEquals(111, sent.get("lessonId").getAsInt());
        // The 65,000 ms start position is sent as whole seconds: 65000 / 1000 = 65.
        assertEquals("65", sent.getAsJsonObject("extend").get("stopTime").getAsString());
        List<String> attachment = new ArrayList<>();
        sent.getAsJsonArray("attachment").forEach(url -> attachment.add(url.getAsString()));
        assertEquals(3, attachment.size());
        for (int i = 0; i < 3; i++) {
            // The remaining three attachments keep the adapter's order, each being CDN_AUDIO_URL
            // followed by the uploaded file's name.
            assertEquals(OssUploader.CDN_AUDIO_URL + adapter.uris.get(i).getLastPathSegment(), attachment.get(i));
        }
        assertFalse(attachment.contains(OssUploader.CDN_AUDIO_URL + deleted));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opinionFeedback_prefillsContact_needsCategory_andSendsIt() {
        Intent start = new Intent(app, VideoFeedbackActivity.class).putExtra("type", VideoFeedbackActivity.opinionType);
        VideoFeedbackActivity activity = Robolectric.buildActivity(VideoFeedbackActivity.class, start).setup().get();
        assertEquals("+86 13800138000", ((EditText) activity.findViewById(R.id.etConnectMe)).getText().toString());
        // In opinion mode the problem grid is hidden and the category comes from a radio button
        // instead.
        assertEquals(View.GONE, activity.findViewById(R.id.gvFeedbackOptions).getVisibility());

        ((EditText) activity.findViewById(R.id.etAdditionalInfo)).setText("希望增加夜间模式");
        activity.findViewById(R.id.btnSubmitFeedback).performClick();
        // A description alone is not enough; the opinion category is still required.
        assertEquals("请选择反馈分类", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rbOpinionSuggest).performClick();
        activity.findViewById(R.id.btnSubmitFeedback).performClick();
        BackendStandIn.await(() -> !server.feedback().isEmpty());
        JsonObject sent = server.feedback().get(0);
        assertEquals("产品建议", sent.get("category").getAsString());
        assertEquals(1, sent.get("type").getAsInt());
        // The prefilled contact, country prefix included, is sent under extend.phone.
        assertEquals("+86 13800138000", sent.getAsJsonObject("extend").get("phone").getAsString());
    }

    @Test
    public void adapterGivenImagesKeepsEachUploadStateOnItsOwnImage() {
        List<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse("file:///first.png"));
        // Starting from one given image with a limit of 4, adding a second and marking index 1 as
        // done must leave the first image idle.
        ImageUploadAdapter adapter = new ImageUploadAdapter(app, uris, 4, null);
        adapter.addImage(Uri.parse("file:///second.png"));
        adapter.markSuccess(1);

        assertEquals(UploadState.IDLE, adapter.uploadItems.get(0).state);
        assertEquals(UploadState.SUCCESS, adapter.uploadItems.get(1).state);
    }
}
