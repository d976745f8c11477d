/*
 * Holds at most one MediaPlayer in player; every play method first calls release, and callbacks
 * compare the MediaPlayer they receive with player so a replaced sound can't start or free a newer
 * one. playUrl and playRaw respect the guard flag, while play always starts once prepared and
 * reports to a Listener. pause and resume track a paused flag that release clears, so resume only
 * works on a player paused through this class.
 */
package com.lordevex.edu.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Plays one sound at a time: a URL or local path, or a raw resource. Starting a new sound stops
 * the current one. While the loop guard is set (enableLoop until stopLoop), a sound that finishes
 * preparing is not started.
 */
public class AudioPlayer {

    private MediaPlayer player;
    /**
     * Set by enableLoop and cleared by stopLoop; play ignores it.
     */
    private boolean guarded;

    /**
     * Plays a remote URL or a local path. The listener is also called when the sound can't be
     * played, so callers waiting on it move on.
     */
    public void playUrl(String urlOrPath, final MediaPlayer.OnCompletionListener listener) {
        release();
        final MediaPlayer mp = new MediaPlayer();
        // Stored before preparing so the prepared and error callbacks can tell whether this player
        // is still the current one.
        player = mp;
        mp.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer prepared) {
                // A player replaced before it finished preparing is not started, nor is any while
                // the guard is set; it then stays prepared but silent.
                if (player == prepared && !guarded) {
                    prepared.start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer done) {
                // The player is not released on completion; it stays current until the next play
                // or release.
                if (listener != null) {
                    listener.onCompletion(done);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer failed, int what, int extra) {
                // Frees the player only if it is still current, so a late error can't drop a newer
                // sound.
                if (player == failed) {
                    release();
                }
                if (listener != null) {
                    listener.onCompletion(failed);
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener; the caller's listener is called here once instead.
                return true;
            }
        });
        try {
            mp.setDataSource(urlOrPath);
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }
    }

    public void playFile(String path, MediaPlayer.OnCompletionListener listener) {
        playUrl(path, listener);
    }

    /**
     * Plays a raw resource once and frees the player when it ends.
     */
    public void playRaw(Context context, int rawRes) {
        release();
        final MediaPlayer mp;
        try {
            // MediaPlayer.create prepares synchronously and returns null on failure; either way
            // nothing plays and no listener is called.
            mp = MediaPlayer.create(context, rawRes);
        } catch (Exception e) {
            return;
        }
        if (mp == null) {
            return;
        }
        player = mp;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer done) {
                // Frees itself when done; if another sound replaced it meanwhile, only this
                // instance is released.
                if (player == done) {
                    release();
                } else {
                    done.release();
                }
            }
        });
        if (!guarded) {
            mp.start();
        }
    }

    /**
     * Track player callbacks (SongDetailActivity): onCompletion(count, successCount) comes before
     * onPlaybackEnded when a track plays to its end; a track that can't be played gives
     * onCompletion(1, 0) only.
     */
    public interface Listener {
        void onPrepared();

        void onCompletion(int count, int successCount);

        void onPlaybackEnded();
    }

    private boolean paused;

    /**
     * Plays a track (URL or path) from the start, replacing the current one.
     */
    public void play(String url, final Listener listener) {
        // listener must not be null, since every callback path calls it without a check.
        release();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(prepared -> {
            if (player == prepared) {
                prepared.start();
                listener.onPrepared();
            }
        });
        mp.setOnCompletionListener(done -> {
            // Reports one track with one success before the end event, in the order Listener
            // describes.
            listener.onCompletion(1, 1);
            listener.onPlaybackEnded();
        });
        mp.setOnErrorListener((failed, what, extra) -> {
            if (player == failed) {
                release();
            }
            listener.onCompletion(1, 0);
            return true;
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            listener.onCompletion(1, 0);
        }
    }

    public void reset() {
        release();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public void resume() {
        // Only a player paused through pause() resumes; a finished or never-started one is left
        // alone.
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public boolean isPaused() {
        return player != null && paused;
    }

    public void seekTo(int ms) {
        try {
            if (player != null) player.seekTo(ms);
        } catch (IllegalStateException ignored) {
            // not prepared yet
        }
    }

    /**
     * Returns 0 with no player or when the player's state does not allow the query.
     */
    public int getCurrentPosition() {
        try {
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getDuration() {
        try {
            return player == null ? 0 : player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Stops and frees the current sound. The object stays usable.
     */
    public void release() {
        MediaPlayer mp = player;
        player = null;
        // Cleared before stopping, so isPaused and resume see no paused sound even if stop throws.
        paused = false;
        if (mp == null) {
            return;
        }
        try {
            mp.stop();
        } catch (IllegalStateException ignored) {
            // not started yet
        }
        // Runs whatever stop did, so the native player is always freed.
        mp.release();
    }

    public void enableLoop() {
        guarded = true;
    }

    public void stopLoop() {
        guarded = false;
    }
}
