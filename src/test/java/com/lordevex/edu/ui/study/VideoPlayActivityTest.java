/*
 * Drives VideoPlayActivity from start to finish against Robolectric's shadow MediaPlayer. An empty
 * local file is registered as a 60-second clip and its path is passed as the url. The test then
 * makes the surface appear and rendering start by hand, and clicks the activity's controls one
 * after another. It checks the JzPlayer's numeric state and the media's playing flag and position
 * after each step. The steps depend on one another: seeking needs playback, and the lock check
 * starts from a paused player.
 */
package com.lordevex.edu.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordevex.edu.ui.video.JzPlayer;
import com.zalvarel.lordevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaSystem;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * Runs the main looper for the given time, which lets the player's posted seek and position
     * work happen.
     */
    private static void waitFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void playsTheUrlWithPauseSeekSpeedLockAndMute() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the path matters to the shadow player; the file exists so the activity has a real
        // path, and its length comes from the MediaInfo registered next.
        File clip = new File(context.getFilesDir(), "clip.mp4");
        clip.createNewFile();
        // A length of 60_000 ms is long enough for a seek forward to reach 15_000 ms. It is also
        // the value getCurrMediaDuration() must return at the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Intent intent = new Intent(context, VideoPlayActivity.class).putExtra("title", "片段").putExtra("url", clip.getPath());
        // setup() runs create, start and resume, so after this line the player has already been
        // asked to play the url.
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        JzPlayer player = activity.findViewById(R.id.video_view);
        assertEquals("片段", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(1, player.state); // started: preparing

        // the video surface appears, the media prepares and renders its first frame
        JZMediaInterface.SAVED_SURFACE = null;
        // Preparation waits for a surface. Handing the media interface a SurfaceTexture lets it go
        // on, and the player reaches state 4 once the shadow player has prepared.
        player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        BackendStandIn.await(() -> player.state == 4);
        MediaPlayer media = ((JZMediaSystem) player.mediaInterface).mediaPlayer;
        // Playing also needs the first frame to be rendered. Raising
        // MEDIA_INFO_VIDEO_RENDERING_START through the shadow's info listener moves the player to
        // state 5 with the media running.
        shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        BackendStandIn.await(() -> player.state == 5 && player.isMediaPlaying());

        // The play button toggles playback: from 5 it goes to 6 and the media stops; a second
        // click goes back to 5 and the media runs again.
        activity.findViewById(R.id.videoPlayBtn).performClick();
        assertEquals(6, player.state);
        BackendStandIn.await(() -> !player.isMediaPlaying());
        activity.findViewById(R.id.videoPlayBtn).performClick();
        assertEquals(5, player.state);
        BackendStandIn.await(player::isMediaPlaying);

        // Each seek is posted, so the looper runs 60 ms before the position is polled. The forward
        // seek must bring the position to at least 15_000 ms, and the backward seek must bring it
        // below that again.
        activity.findViewById(R.id.ivVideoAhead).performClick();
        waitFor(Duration.ofMillis(60));
        BackendStandIn.await(() -> media.getCurrentPosition() >= 15_000);
        activity.findViewById(R.id.ivVideoBack).performClick();
        waitFor(Duration.ofMillis(60));
        BackendStandIn.await(() -> media.getCurrentPosition() < 15_000);

        TextView speed = activity.findViewById(R.id.tvMultiplier);
        speed.performClick();
        // The speed button opens a PopupWindow. Clicking the view its adapter builds for position
        // 0 picks the first speed, and the label then reads "2x".
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.listView);
        items.getAdapter().getView(0, null, items).performClick();
        assertEquals("2x", speed.getText().toString());

        // locked, a resume is held back at "prepared"
        activity.findViewById(R.id.videoPlayBtn).performClick();
        player.lockPlayback();
        activity.findViewById(R.id.videoPlayBtn).performClick();
        assertEquals(4, player.state);
        // Unlocks so the remaining clicks behave as usual again.
        player.unlockPlayback();

        activity.findViewById(R.id.volume).performClick();
        // Muting swaps the volume icon, so the check compares the resource the new drawable was
        // created from.
        assertEquals(R.drawable.ic_volume_close, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.volume)).getDrawable()).getCreatedFromResId());
        assertFalse(activity.isFinishing());
        assertEquals(60_000, player.getCurrMediaDuration());
    }
}
