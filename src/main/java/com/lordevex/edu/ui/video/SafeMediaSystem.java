/*
 * A JZMediaSystem that seeks with MediaPlayer.SEEK_CLOSEST and logs IllegalStateException instead
 * of throwing it. seekTo posts the seek to mMediaHandler, while seekMediaPlayer, pausePlayer and
 * startPlayer call the MediaPlayer directly on the caller's thread.
 */
package com.lordevex.edu.ui.video;

import android.media.MediaPlayer;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

public class SafeMediaSystem extends JZMediaSystem {
    public SafeMediaSystem(Jzvd jzvd) {
        super(jzvd);
    }

    public void seekMediaPlayer(long time) {
        try {

            // The time in milliseconds is cast to int before seeking.
            this.mediaPlayer.seekTo((int)time, MediaPlayer.SEEK_CLOSEST);
        } catch (IllegalStateException e) {

            e.printStackTrace();
        }

    };
    public void pausePlayer(){
        this.mediaPlayer.pause();
    };
    public void startPlayer(){
        this.mediaPlayer.start();
    };
    @Override
    public void seekTo(long time) {
        mMediaHandler.post(() -> {
            try {
                this.mediaPlayer.seekTo((int)time, MediaPlayer.SEEK_CLOSEST);
            } catch (IllegalStateException e) {

                e.printStackTrace();
            }
        });
    }
}
