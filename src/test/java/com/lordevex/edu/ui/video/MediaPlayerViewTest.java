/*
 * Tests MediaPlayerView's own player and audio focus handling on Robolectric's shadow MediaPlayer.
 * setUp gives every source a 10-second length, and play() goes through the view's full open order:
 * set the path, open the source, report the surface as created, then run the main looper so
 * preparing and starting take place. The first test makes the shadow player assert on any call
 * that its state does not allow. This shows that a second source is prepared cleanly and starts
 * from position 0. The second test checks that playing again asks for audio focus again, and that
 * regaining focus does not restart a suspended player.
 */
package com.lordevex.edu.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerViewTest {
    private MediaPlayerView view;

    @Before
    public void setUp() {
        // The provider answers for any path, so the made-up http sources below prepare without
        // network access.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        view = new MediaPlayerView(RuntimeEnvironment.getApplication());
    }

    /** Sets and opens a source; the surface coming up prepares it and playback starts. */
    private void play(String path) {
        view.setVideoPath(path);
        view.openSource();
        // Preparing waits for the surface, so calling surfaceCreated with the view's own holder
        // takes the place of the surface really appearing.
        view.surfaceCreated(view.surfaceHolder);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewSourceIsPreparedAndPlaysFromItsStart() {
        play("http://127.0.0.1/a.mp4");
        // Two seconds of playback move the position away from 0. The later check of position 0
        // therefore proves that source b restarted and did not carry a's position over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.pausePlayer();
        // a call the player's state does not allow fails the test
        shadowOf(view.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

        play("http://127.0.0.1/b.mp4");
        assertTrue(view.isPlaying());
        assertEquals(0, view.getCurrentPosition());
    }

    @Test
    public void focusIsAskedForAgainAndRegainingItKeepsASuspendedPlayerPaused() {
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE));
        play("http://127.0.0.1/a.mp4");
        // After stopPlayback the same path is played again, and the last focus request must be a
        // different object, which shows focus was requested again.
        ShadowAudioManager.AudioFocusRequest first = audio.getLastAudioFocusRequest();
        view.stopPlayback();
        play("http://127.0.0.1/a.mp4");
        assertNotSame(first, audio.getLastAudioFocusRequest());

        // The order matters: focus is lost for a while, the view is then suspended, and only after
        // that is focus regained. A player suspended in between must stay paused.
        view.handleFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        view.suspend();
        view.handleFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(view.isPlaying());
    }
}
