/*
 * A JzvdStd video view that adds its own play/pause button, 15-second skip buttons, a speed picker
 * popup and a mute toggle to the library's controls. The library's state callbacks (preparing,
 * prepared, playing, completion, error) are overridden to apply the chosen speed and volume again
 * and to pass events on to three optional listeners set by the host. currentSpeed and volumeOn are
 * the state these callbacks share. canPlayVideo gates poster, retry and UI-toggle clicks, and
 * lockPlayback/unlockPlayback decide whether onStatePlaying may proceed.
 */
package com.lordevex.edu.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.nd.base.DisplayUtil;
import com.nd.base.util.StringUtils;
import com.lordevex.edu.util.NumberParser;
import com.lordevex.edu.views.ItemPopupWindow;

public class JzPlayer extends JzvdStd {

    /**
     * Skip step in milliseconds (15 s), added by the ahead icon and subtracted by the back icon.
     */
    private static final long seekStepMs = 15000;
    /**
     * currentSpeed stores speeds in this form, without the trailing "x", so the picker can compare
     * it with this value as a string.
     */
    private static final String defaultSpeed = "1.0";
    private PlayStatusListener statusListener;
    private ControlStateListener controlStateListener;
    private OnErrorListener errorListener;
    private ItemPopupWindow speedPopup;
    private View speedLayout;
    /**
     * Starts false, so clickPoster, clickRetryBtn and onClickUiToggle do nothing until setCanPlayVideo(true) is called.
     */
    private boolean canPlayVideo;
    /**
     * Cached from getDuration() in onPrepared and returned by getCurrMediaDuration.
     */
    private long mediaDuration;
    /**
     * Flipped by the volume icon and read in onStatePreparing and onStatePlaying; full screen
     * plays with sound whatever its value.
     */
    boolean volumeOn = true;
    ImageView volumeIcon;
    /**
     * The picker reports a position into this array. Every entry ends in "x", which the picker
     * strips off. The popup height also scales with the array length.
     */
    private final String[] speedOptions = {"2x", "1.5x", "1.25x", "1.0x", "0.75x"};
    private String currentSpeed = defaultSpeed;
    private ImageView playButton;
    private TextView speedText;
    /**
     * Set by the delayed step in seekBy and consumed by onSeekComplete, which then restarts the
     * progress timer.
     */
    private boolean seekPending = false;

    private GestureDetector gestureDetector;
    {
         // Built in an instance initializer, which runs after the super constructor, so
         // getContext() is already available. Each override only calls super, so taps passed in
         // from onTouch give the default results.
         gestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

        });
    }

    /**
     * Only calls super. The extra controls and their click handlers are wired only by the
     * two-argument constructor.
     */
    public JzPlayer(Context context) {
        super(context);
    }

    /**
     * Reads the screen size from the display metrics and finds the custom views of
     * R.layout.jz_video_player. The volume icon starts hidden.
     */
    public JzPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;// 获取屏幕的宽度;
        mScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
         volumeIcon = findViewById(R.id.volume);
         volumeIcon.setVisibility(GONE);
         volumeIcon.setOnClickListener(this);
        speedLayout = findViewById(R.id.layoutSpeedControl);
         playButton = findViewById(R.id.videoPlayBtn);
        ImageView rightIcon = findViewById(R.id.ivVideoAhead);
        ImageView leftIcon = findViewById(R.id.ivVideoBack);
         speedText = findViewById(R.id.tvMultiplier);

        // Seeks 15 s ahead; seekBy clamps the result to the duration.
        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(seekStepMs);
            }
        });

        // Seeks 15 s back; seekBy clamps the result at 0.
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(-seekStepMs);
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When playing, updateStartImage shows the pause image, so this tap pauses; in
                // every other state it resumes.
                if (state == STATE_PLAYING) {
                    Jzvd.goOnPlayOnPause();
                }
                else {
                    Jzvd.goOnPlayOnResume();
                }
            }
        });

        speedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created on the first tap and reused after that.
                if (speedPopup == null){
                    speedPopup= new ItemPopupWindow(getContext());
                }
                // Tapping the label while the popup is open only closes it.
                if (speedPopup.isShowing()){
                    speedPopup.dismiss();
                }
                else{

                    // The listener is set again each time the popup opens, before it is shown.
                    speedPopup.setOnItemSelectListener(new ItemPopupWindow.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            String selectedValue = speedOptions[position];
                            // Drops the trailing "x": "1.25x" becomes "1.25", which is then parsed
                            // to 1.25 and applied with setSpeed.
                            currentSpeed = selectedValue.substring(0, selectedValue.length() - 1);
                            double multiplier= NumberParser.parseDouble(currentSpeed);
                            // A speed other than 1.0 shows its option text, such as "1.5x".
                            // Picking "1.0x" puts back the default label.
                            if (!StringUtils.isStringEqual(currentSpeed, defaultSpeed))
                                speedText.setText(selectedValue);
                            else
                                speedText.setText("倍速");
                            setSpeed(multiplier);
                        }
                    });
                    // The popup is 80 dp wide, and its height is 30 dp per option plus 5 dp, which
                    // is 155 dp for five options.
                    int width = DisplayUtil.dpIntToPx(80);
                    speedPopup.setWidth(width);
                    speedPopup.setHeight(DisplayUtil.dpIntToPx(30)*speedOptions.length + DisplayUtil.dpIntToPx(5));
                    // The popup is shifted left by 45 dp (80 − 35), converted to pixels. The
                    // current speed is passed with "x" appended, such as "1.25x", so it matches an
                    // entry of speedOptions.
                    int offsetX = Math.abs(width - DisplayUtil.dpIntToPx(35));
                    speedPopup.showItemsBelowOffsetGravity(speedText, -offsetX, 0, Gravity.BOTTOM, speedOptions, currentSpeed + "x");
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_video_player;
    }

    @Override
    public void onStatePreparing(){
        super.onStatePreparing();
        // Mutes again after super.onStatePreparing() only when volumeOn is false; otherwise the
        // volume is left as it was.
        if(mediaInterface!=null && !volumeOn)
            mediaInterface.setVolume(0f, 0f);
        // The icon is set to match volumeOn, whether or not the player was muted above.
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

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        // Posted after the library's own hiding step, so the listener sees the bar as it ends up.
        post(() -> notifyControlState(topContainer.getVisibility() == VISIBLE));
    }

    /**
     * The control-state listener treats the top container's visibility as the visibility of the
     * controls.
     */
    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                       int posterImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, posterImg, bottomPro, retryLayout);
        notifyControlState(topCon == VISIBLE);
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyControlState(boolean visible) {
        if (controlStateListener != null) controlStateListener.onControlStateChanged(visible);
    }

    /**
     * Runs the library's error handling first. The listener then gets the current URL, which is
     * null when there is no data source, and a message such as "what=1, extra=-1004".
     */
    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (errorListener != null) {
            String url = jzDataSource == null ? null : String.valueOf(jzDataSource.getCurrentUrl());
            errorListener.onError(what, extra, url, "what=" + what + ", extra=" + extra);
        }
    }

    @Override
    public void onClickUiToggle() {
        if(!canPlayVideo)
        {
            return;
        }
        super.onClickUiToggle();
    }

    public long getCurrMediaDuration(){
        return mediaDuration;
    }
    @Override
    public long getCurrentPositionWhenPlaying() {
        try {
            return super.getCurrentPositionWhenPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void updateStartImage() {
        // On error the play button is hidden too; on completion it shows the play image, and
        // startButton gets the replay image while staying GONE.
        if (state == STATE_ERROR){
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(GONE);
            playButton.setVisibility(INVISIBLE);
        }
        else if (state == STATE_AUTO_COMPLETE){
            startButton.setVisibility(GONE);
            startButton.setImageResource(R.drawable.jz_click_replay_selector);
            replayTextView.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
            playButton.setImageResource(R.drawable.video_player_play);
        }
        else {
            playButton.setVisibility(VISIBLE);
            if (state == STATE_PLAYING)
                playButton.setImageResource(R.drawable.video_player_pause);
            else
                playButton.setImageResource(R.drawable.video_player_play);
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            startButton.setVisibility(GONE);
            replayTextView.setVisibility(GONE);
        }
    }

    /**
     * Returns false when there is no media interface or when isPlaying() throws.
     */
    public boolean isMediaPlaying() {
        boolean isPlaying = false;
        try {
            if (mediaInterface != null)
                isPlaying = mediaInterface.isPlaying();
        } catch (Exception e){

        }
        return isPlaying;
    }
    /**
     * The listener is told only after the library has handled completion.
     */
    @Override
    public void onCompletion() {
        super.onCompletion();
        if (statusListener != null){
            statusListener.onCompleted();
        }
    }

    /**
     * Set by lockPlayback and cleared by unlockPlayback; checked only at the start of
     * onStatePlaying.
     */
    private boolean playbackBlocked = false;
    /**
     * Until unlockPlayback is called, every onStatePlaying call keeps state at STATE_PREPARED and
     * skips the library's playing handling.
     */
    public void lockPlayback() {
        playbackBlocked = true;
    }
    @Override
    public void onStatePlaying() {
        //拦截陈旧的播放态
        try {
            // While locked, state is forced to STATE_PREPARED and the method returns before super, so speed,
            // volume and statusListener are left untouched.
            if (playbackBlocked) {
                state = STATE_PREPARED;
                return;
            }
            super.onStatePlaying();
            // At normal speed, nudge the playback speed slightly above 1.0
            if (Math.abs(NumberParser.parseFloat(currentSpeed) - 1.0) <= 0.01)
            {
                // 1.0 plus 0.01 gives 1.01. Any other chosen speed is not touched here, because
                // onPrepared() sets it.
                setSpeed(NumberParser.parseDouble(defaultSpeed)+0.01);
            }
        } catch (Exception e) {
        }
        try {
            // In full screen, sound is forced on and the open icon is shown without changing
            // volumeOn; otherwise volumeOn decides.
            if (screen == SCREEN_FULLSCREEN) {
                if (mediaInterface != null)
                    mediaInterface.setVolume(1f, 1f);
                volumeIcon.setImageResource(R.drawable.ic_volume_open);
            } else {
                if (mediaInterface != null)
                    mediaInterface.setVolume(volumeOn ? 1f : 0f, volumeOn ? 1f : 0f);
                volumeIcon.setImageResource(volumeOn ? R.drawable.ic_volume_open : R.drawable.ic_volume_close);
            }

            // Called on every unlocked onStatePlaying, even when one of the steps above has
            // thrown, because that first block has its own catch.
            if (statusListener != null) {
                statusListener.onPlayerUpdated();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The next onStatePlaying runs normally again.
     */
    public void unlockPlayback(){playbackBlocked = false;}

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // Set by the delayed step in seekBy. The flag is cleared first, so the timer restarts once
        // on the next seek completion.
        if (seekPending){
            seekPending = false;
            startProgressTimer();
        }
    }
    /**
     * Pauses the media only if it is playing, then updates the player's own state. Any exception
     * is logged and swallowed.
     */
    public void pauseSafely(){
        try {
            if (mediaInterface != null && mediaInterface.isPlaying()) {
                mediaInterface.pause();
            }
            // onStatePause() runs even when nothing was playing.
            onStatePause();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The library handles its own controls first; the volume icon then flips volumeOn and applies
     * 1 or 0 to both channels at once.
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
     * Only touches on the surface container go to the gesture detector. The result always comes
     * from super, so the library's touch handling is not blocked.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.surface_container) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouch(v, event);


    }
    public void setNormalSpeed(){
        try {
            // Only a player that is playing is reset to 1.0. currentSpeed keeps its value, so
            // onPrepared() may set that speed again.
            if (mediaInterface != null && mediaInterface.isPlaying())
                mediaInterface.setSpeed(1f);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Exceptions from release are swallowed. The player's state and fields are left as they are.
     */
    public void releaseSafely(){

        if (mediaInterface != null)
            try {
                if (mediaInterface != null)
                    mediaInterface.release();
            } catch (Exception e) {
            }
    }
    /**
     * Must be set to true before poster, retry and UI-toggle clicks take effect.
     */
    public void setCanPlayVideo(boolean canPlayVideo){
        this.canPlayVideo = canPlayVideo;
    }

    public void setPlayStatusChangeListener(PlayStatusListener listener){
        statusListener = listener;
    }


    /**
     * The double is narrowed to float, such as 1.01 for normal speed. Without a media interface
     * nothing happens, and exceptions are logged.
     */
    public void setSpeed(double multiplier)
    {
        try {
            if (mediaInterface != null)
                mediaInterface.setSpeed((float) multiplier);
        }
        catch (Exception e){

            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Speeds within 0.01 of 1.0 are not set here; onStatePlaying() sets 1.01 for them instead.
        if (Math.abs(NumberParser.parseFloat(currentSpeed) - 1.0) > 0.01)
            setSpeed(NumberParser.parseDouble(currentSpeed));
        // getCurrMediaDuration returns 0 until onPrepared() has run.
        mediaDuration = getDuration();
        // The listener is told after the speed and duration are set, so it can read
        // getCurrMediaDuration.
        if (statusListener != null) statusListener.onPrepared();
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        batteryTimeLayout.setVisibility(View.GONE);

        // Full volume and the open icon are restored while volumeOn keeps its value, so
        // onStatePreparing() can mute again later.
        if(mediaInterface!=null)
            mediaInterface.setVolume(1f, 1f);
        if(volumeIcon !=null)
            volumeIcon.setImageResource(R.drawable.ic_volume_open);
    }

    public void seekToProgress(int progress){
        try {
            // Exceptions from startVideo() are swallowed. The position (ms) is applied once the
            // video plays.
            seekToInAdvance = progress;
            startVideo();
        } catch (Exception e){

        }
    }

    /**
     * Returns early when the duration is 0, which also keeps the division below from dividing by
     * zero.
     */
    private void seekBy(final long offset){
        try {
            final long duration = getDuration();
            if (duration == 0) return;
            cancelProgressTimer();
            // The position is read 50 ms after cancelProgressTimer(), not at the time of the tap.
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The target is clamped to [0, duration]. Position 10000 + 15000 with duration
                    // 20000 gives 20000; position 10000 − 15000 gives 0.
                    long newSeek = Math.min(Math.max(getCurrentPositionWhenPlaying() + offset, 0), duration);
                    // The percentage is worked out in long before the int cast. For example, 7500
                    // of 20000 gives 37.
                    int newProgress = (int) (newSeek * 100 / duration);
                    // The progress display is updated at once, before the seek finishes.
                    onProgress(newProgress, newSeek, duration);
                    mediaInterface.seekTo(newSeek);
                    // Set after seekTo is called, so the next onSeekComplete restarts the progress
                    // timer that was cancelled above.
                    seekPending = true;
                }
            }, 50);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * onPlayerUpdated fires after each unlocked onStatePlaying(); onPrepared after onPrepared();
     * onCompleted after onCompletion().
     */
    public interface PlayStatusListener {
        default void onPlayerUpdated() {}
        default void onPrepared() {}
        void onCompleted();
    }

    /**
     * visible is true when the top control bar is visible, as reported by setAllControlsVisiblity
     * and dissmissControlView.
     */
    public interface ControlStateListener {
        void onControlStateChanged(boolean visible);
    }

    /**
     * url is null when there is no data source; msg repeats what and extra as text.
     */
    public interface OnErrorListener {
        void onError(int what, int extra, String url, String msg);
    }

    public void setControlStateChangeListener(ControlStateListener listener) {
        controlStateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * 0 refreshes the play/pause image for the current state.
     */
    public void updateUiState(int uiState) {
        if (uiState == 0) updateStartImage();
    }
}
