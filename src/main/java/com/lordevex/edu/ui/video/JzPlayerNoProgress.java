/*
 * A JzvdStd player using a layout without progress, which sets all library controls INVISIBLE and
 * the bottom progress bar GONE again after each step that could show them. It shares JzPlayer's
 * canPlayVideo gate, the lock/unlock of onStatePlaying, the mute toggle and the PlayStatusListener
 * type. It has no speed picker, skip buttons, control-state listener or error listener. Its status
 * listener receives onPlayerUpdated and onCompleted, but never onPrepared.
 */
package com.lordevex.edu.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

import com.zalvarel.lordevex.R;

public class JzPlayerNoProgress extends JzvdStd {

    /**
     * Gets onPlayerUpdated after each unlocked onStatePlaying and onCompleted after onCompletion;
     * onPrepared is never called on it here.
     */
    private JzPlayer.PlayStatusListener statusListener;
    /**
     * Starts false, so clickPoster, clickRetryBtn and onClickUiToggle do nothing until
     * setCanPlayVideo(true).
     */
    private boolean canPlayVideo;
    private long mediaDuration;
    boolean volumeOn = true;
    ImageView volumeIcon;

    public JzPlayerNoProgress(Context context) {
        super(context);
    }
    /**
     * Read only at the start of onStatePlaying; set by lockPlayback and cleared by unlockPlayback.
     */
    private boolean playbackBlocked = false;
    /**
     * Finds the volume icon, hides it, and starts with every library control INVISIBLE.
     */
    public JzPlayerNoProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;// 获取屏幕的宽度;
        mScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        volumeIcon = findViewById(R.id.volume);
        volumeIcon.setOnClickListener(this);
        volumeIcon.setVisibility(GONE);
        // The same all-INVISIBLE call also follows seekToProgress, onClickUiToggle,
        // updateStartImage and onStatePause, so each of these paths ends with it.
        setAllControlsVisiblity(INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_video_player_no_progress;
    }

    @Override
    public void onStatePreparing(){
        super.onStatePreparing();
        if(mediaInterface!=null&&!volumeOn)
            mediaInterface.setVolume(0f, 0f);
        if(volumeIcon !=null)
            volumeIcon.setImageResource(volumeOn?R.drawable.ic_volume_open:R.drawable.ic_volume_close);
    }

    @Override
    protected void clickPoster() {
        if(!canPlayVideo)
        {
            return;
        }
        super.clickPoster();
    }

    @Override
    protected void clickRetryBtn() {
        if(!canPlayVideo)
        {
            return;
        }
        super.clickRetryBtn();
    }

    public void seekToProgress(int progress){
        // Unlike JzPlayer, exceptions from startVideo() propagate.
        seekToInAdvance = progress;
        startVideo();
        setAllControlsVisiblity(INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE);
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        // Posted, so bottomProgressBar is hidden on a later pass of the UI thread, after the
        // library's own posted step.
        this.post(new Runnable(){
            public void run() {
                bottomProgressBar.setVisibility(GONE);
            }
        });

    }

    /**
     * The library's toggle may show controls, so they are hidden again right after it.
     */
    @Override
    public void onClickUiToggle() {
        if(!canPlayVideo)
        {
            return;
        }
        super.onClickUiToggle();
        setAllControlsVisiblity(INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE);
    }

    public long getCurrMediaDuration(){
        return mediaDuration;
    }

    /**
     * Replaces the library's start-image logic: no play or replay button is ever shown.
     */
    @Override
    public void updateStartImage() {
        bottomProgressBar.setVisibility(GONE);
        startButton.setVisibility(GONE);
        replayTextView.setVisibility(GONE);
        setAllControlsVisiblity(INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE);
    }

    public boolean isMediaPlaying() {
        boolean isPlaying = false;
        try {
            if (mediaInterface != null)
                isPlaying = mediaInterface.isPlaying();
        } catch (Exception e){

        }
        return isPlaying;
    }
    @Override
    public void onCompletion() {
        super.onCompletion();
        if (statusListener != null){
            statusListener.onCompleted();
        }
    }
    /**
     * While locked, onStatePlaying keeps state at STATE_PREPARED and skips everything else.
     */
    public void lockPlayback() {
        playbackBlocked = true;
    }
    public void unlockPlayback(){playbackBlocked = false;}
    @Override
    public void onStatePlaying() {
        //拦截陈旧的播放态
        try {
            // While locked, state is forced to STATE_PREPARED and the method returns before super, so volume
            // and statusListener are left untouched.
            if (playbackBlocked) {
                state = STATE_PREPARED;
                return;
            }
            super.onStatePlaying();
        } catch (Exception e) {
        }
        // Only super is guarded; exceptions from the steps below propagate to the caller.
        this.bottomProgressBar.setVisibility(GONE);

        // In full screen, sound is forced on without changing volumeOn.
        if (this.screen == SCREEN_FULLSCREEN) {
            if (mediaInterface != null)
                mediaInterface.setVolume(1f, 1f);
            volumeIcon.setImageResource(R.drawable.ic_volume_open);
        } else {
            if (mediaInterface != null)
                mediaInterface.setVolume(volumeOn ? 1f : 0f, volumeOn ? 1f : 0f);
            volumeIcon.setImageResource(volumeOn ? R.drawable.ic_volume_open : R.drawable.ic_volume_close);
        }

        if (statusListener != null) {
            statusListener.onPlayerUpdated();
        }
    }


    /**
     * The library handles the click first; the volume icon then flips volumeOn and applies it to
     * both channels.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.volume){
            volumeOn = !volumeOn;
            if(mediaInterface!=null)
                mediaInterface.setVolume(volumeOn ? 1f : 0f, volumeOn ? 1f : 0f);
            volumeIcon.setImageResource(volumeOn?R.drawable.ic_volume_open:R.drawable.ic_volume_close);
        }
    }
    /**
     * Pauses the media only if it is playing. onStatePause then also hides all controls.
     * Exceptions are logged.
     */
    public void pauseSafely(){
        try {
            if (mediaInterface != null && mediaInterface.isPlaying()) {
                mediaInterface.pause();
            }
            onStatePause();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Exceptions from release are swallowed, and the player's state is left unchanged.
     */
    public void releaseSafely(){

        if (mediaInterface != null)
            try {
                mediaInterface.release();
            } catch (Exception e) {
            }
    }

    /**
     * The library's pause handling can show controls, so they are hidden again.
     */
    @Override
    public void onStatePause() {
        super.onStatePause();
        setAllControlsVisiblity(INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE,INVISIBLE);
    }

    public void setCanPlayVideo(boolean canPlayVideo){
        this.canPlayVideo = canPlayVideo;
    }

    public void setPlayStatusChangeListener(JzPlayer.PlayStatusListener listener){
        statusListener = listener;
    }

    /**
     * Hides the progress bar that the library's prepared handling may show, and caches the
     * duration.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        this.bottomProgressBar.setVisibility(GONE);
        // getCurrMediaDuration returns 0 until onPrepared() has run.
        mediaDuration = getDuration();
    }

    /**
     * Restores full volume and the open icon, but keeps volumeOn, so onStatePreparing can mute
     * again.
     */
    @Override
    public void onStateNormal() {
        super.onStateNormal();
        batteryTimeLayout.setVisibility(View.GONE);
        if(mediaInterface!=null)
            mediaInterface.setVolume(1f, 1f);
        if(volumeIcon !=null)
            volumeIcon.setImageResource(R.drawable.ic_volume_open);
    }
}
