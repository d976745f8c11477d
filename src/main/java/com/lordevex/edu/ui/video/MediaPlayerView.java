/*
 * Plays one video source through a MediaPlayer drawn onto an inflated SurfaceView, with a loading
 * spinner and a mute button. A source is chosen with one of three setters. openSource, or start on
 * an unprepared player, then resets the player and sets the data source; preparation begins there
 * if the surface is valid, and otherwise surfaceCreated begins it. onPrepared marks the player
 * prepared, seeks to savedPosition and autoplays unless paused is set or canPlayVideo is false.
 * These four fields are shared by all playback paths, and audio focus changes are replayed on the
 * main thread through handleFocusChange.
 */
package com.lordevex.edu.ui.video;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.lordevex.R;

import java.io.IOException;

/**
 * 封装 MediaPlayer + SurfaceView 的视频播放控件
 */
public class MediaPlayerView extends FrameLayout implements
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public SurfaceView surfaceView;

    /**
     * Holder of surfaceView; this view registers as its callback, so binding the display follows
     * the surface's lifetime.
     */
    public SurfaceHolder surfaceHolder;
    public MediaPlayer mediaPlayer;
    public ImageView volumeView;
    public ImageView posterView;
    public View loadingView;

    public Context context;
    public Handler mainHandler;
    /**
     * Mute state that outlives the player: initMediaPlayer applies it to each new MediaPlayer and
     * toggleVolume flips it, giving level 1.0 when true and 0.0 when false.
     */
    public boolean volumeOn = true;
    /**
     * Set only in onPrepared. stopPlayback, openSource, onError and release clear it. start, seekTo,
     * getDuration and getCurrentPosition depend on it.
     */
    public boolean prepared = false;
    /**
     * Pixel size of the video, taken in onPrepared and updated in onVideoSizeChanged.
     */
    public int videoWidth, videoHeight;
    public String videoPath;
    public Uri videoUri;
    /**
     * 0 means no resource source; openSource turns a nonzero id into an android.resource URI.
     */
    public int videoResId;
    public PlayStatusListener playStatusListener;

    public AudioManager audioManager;
    public AudioFocusRequest focusRequest;
    /**
     * Last value returned by requestAudioFocus, such as granted, failed or delayed.
     */
    public int focusResult;

    public boolean paused = false;  // 外部控制暂停
    public boolean canPlayVideo = true;  // 是否允许播放
    /**
     * Milliseconds. seekTo stores it while unprepared, and pausing and suspending refresh it.
     */
    public int savedPosition = 0;  // 保存当前播放位置

    public MediaPlayerView(@NonNull Context context) {
        // Every constructor chains to the three-argument one, so initViews runs exactly once per
        // view.
        this(context, null);
    }

    public MediaPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * 初始化视图
     * 1. 绑定布局
     * 2. 初始化SurfaceView和SurfaceHolder
     * 3. 初始化Handler和AudioManager
     * 4. 初始化音量按钮，并添加点击事件
     */
    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_media_player_view, this, true);
        surfaceView = findViewById(R.id.surface_view);
        volumeView = findViewById(R.id.volume);
        posterView = findViewById(R.id.poster);
        loadingView = findViewById(R.id.loading_view);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Audio focus callbacks are re-posted through this handler so they are applied on the main
        // looper.
        mainHandler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        volumeView.setOnClickListener(this::onVolumeClick);
        // The mute button starts hidden; toggleVolume still works when called directly.
        volumeView.setVisibility(GONE);
    }

    /**
     * 点击音量按钮，切换音量状态并修改图标
     */
    private void onVolumeClick(View v) {
        toggleVolume();
    }

    // ===== 初始化 MediaPlayer =====
    /**
     * 初始化MediaPlayer，并设置相关监听器
     * 1. 创建MediaPlayer对象
     * 2. 设置监听器：Prepared、Completion、Error、Info、BufferingUpdate、VideoSizeChanged
     * 3. 设置音频流类型为音乐
     * 4. 设置音量并应用
     */
    public final void initMediaPlayer() {
        // Guarded so repeated calls keep the same player and listeners; a new player is only made
        // after releaseMediaPlayer has nulled the old one.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A new player picks up the current mute state; for example, after a toggle to muted
            // and a release, the next player starts at 0.0.
            setVolume(volumeOn);
        }
    }

    // ===== 音量相关 =====
    /**
     * 应用音量
     * @param enabled 是否开启音量
     */
    private void setVolume(boolean enabled) {
        if (mediaPlayer != null) {
            float vol = enabled ? 1.0f : 0.0f;
            mediaPlayer.setVolume(vol, vol);
        }
    }

    /**
     * 设置视频音量，范围为0到1
     * @param volume 音量大小，范围为0到1
     */
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            // volumeOn is left unchanged, so toggleVolume or a focus-gain resume later applies the
            // full on or off level again.
            mediaPlayer.setVolume(volume, volume);
        }
    }


    /**
     * 切换音量开关状态，并更新ImageView中的图片
     */
    public final void toggleVolume() {
        volumeOn = !volumeOn;
        setVolume(volumeOn);
        volumeView.setImageResource(volumeOn ? R.drawable.ic_volume_open : R.drawable.ic_volume_close);
    }

    // ===== SurfaceHolder.Callback =====
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Without a player nothing is bound here; openSource binds the surface itself once it is
        // valid.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);

                // 需要准备
                if ((videoPath != null || videoUri != null || videoResId != 0) && !prepared) {
                    // This is the deferred path for openSource when the surface was not yet valid;
                    // the spinner shows until onPrepared or onError hides it.
                    mediaPlayer.prepareAsync();
                    loadingView.setVisibility(VISIBLE);
                }
                // 已准备好，尝试恢复播放
                else if (prepared && !paused && canPlayVideo && !mediaPlayer.isPlaying()) {
                    // Example: surfaceDestroyed paused playback without setting paused, so when
                    // the surface comes back the video resumes from where MediaPlayer stopped.
                    start();
                }

            } catch (Exception e) {
                // Failures here, for example prepareAsync in a wrong player state, are printed and
                // swallowed.
                e.printStackTrace();
            }
        }
    }

    @Override public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // The position is captured before pausing so it survives the surface going
                    // away.
                    savedPosition = mediaPlayer.getCurrentPosition();
                    pausePlayer();
                }
                // The display is detached because the surface it pointed to is being destroyed.
                mediaPlayer.setDisplay(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ----------------- setter -----------------
    public void setVideoPath(String path) {
        // Each setter keeps exactly one source set and forgets the old source's position. None of
        // them opens the source; openSource or start does that.
        this.videoPath = path;
        this.videoUri = null;
        this.videoResId = 0;
        this.savedPosition = 0;
    }

    public void setVideoResource(int resId) {
        this.videoResId = resId;
        this.videoPath = null;
        this.videoUri = null;
        this.savedPosition = 0;
    }


    public void setVideoURI(Uri uri) {
        this.videoUri = uri;
        this.videoPath = null;
        this.videoResId = 0;
        this.savedPosition = 0;
    }



    /**
     * 打开视频源，初始化MediaPlayer，设置数据源，并准备视频
     */
    public void openSource() {
        // The player is created lazily, so openSource works without an earlier initMediaPlayer
        // call.
        if (mediaPlayer == null) {
            initMediaPlayer();
        }

        try {
            // reset returns the player to idle, so setDataSource is allowed again after an earlier
            // source, and the new source has to be prepared.
            mediaPlayer.reset();
            // prepared is cleared right after reset, so start, seekTo and getDuration leave the
            // idle player alone until onPrepared.
            prepared = false;

            // 设置数据源
            if (videoPath != null) {
                mediaPlayer.setDataSource(videoPath);
            } else if (videoUri != null) {
                mediaPlayer.setDataSource(context, videoUri);
            } else if (videoResId != 0) {
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + videoResId);
                mediaPlayer.setDataSource(context, uri);
            } else {
                // With no source, the player stays reset and unprepared, and the spinner is not
                // shown.
                return; // 无数据源
            }

            // 绑定Surface并准备
            if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                // Preparation starts only on a valid surface; otherwise surfaceCreated later binds
                // the display and prepares.
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.prepareAsync();
                loadingView.setVisibility(VISIBLE);
            }

        } catch (IOException e) {
            // Only IOException is caught; other exceptions from setDataSource or prepareAsync
            // reach the caller.
            e.printStackTrace();
        }
    }


    // ===== 生命周期控制 =====
    public void start() {
        // Audio focus is requested before each prepared start, since stopPlayback and release
        // abandon it.
        if (mediaPlayer != null && prepared) {
            requestAudioFocus();
            mediaPlayer.start();
            if (playStatusListener != null) playStatusListener.onStart();
        } else if (mediaPlayer != null) {
            // An unprepared player is reopened instead, and onPrepared starts it later if allowed.
            // With no player at all, start does nothing.
            openSource();
        }
    }

    public void pausePlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The position is read after the pause, so it matches where playback froze.
            savedPosition = mediaPlayer.getCurrentPosition();
            if (playStatusListener != null) playStatusListener.onPause();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // After stop the player cannot start again without preparing, so clearing prepared
            // makes the next start go through openSource, which resets and prepares.
            prepared = false;
            abandonAudioFocus();
            if (playStatusListener != null) playStatusListener.onStop();
        }
    }

    public void releasePlayer() {
        releaseMediaPlayer();
    }

    public int getCurrentPosition() {
        // Returns 0 while unprepared, which callers cannot tell apart from position 0.
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            // Example: seekTo(5000) before preparation stores 5000, and onPrepared then seeks
            // there.
            savedPosition = msec;
        }
    }

    public boolean isPlaying() {
        // This does not check prepared; it asks the player directly.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                // Teardown runs stop, detach, release, then drops the reference; a later
                // openSource builds a fresh player through initMediaPlayer.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
                prepared = false;
                // Focus is abandoned last, after the player is gone.
                abandonAudioFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ===== 生命周期回调 =====
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The spinner shown at prepareAsync is hidden once preparation finishes.
        loadingView.setVisibility(GONE);
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();

        // A position of 0 starts from the beginning. The value is not cleared, so a later
        // preparation of the same source seeks to it again.
        if (savedPosition > 0) {
            mp.seekTo(savedPosition);
        }

        // prepare 完成后，如果并不处于 paused 并且 canPlayVideo，则自动播放
        if (!paused && canPlayVideo) start();

        // When autoplay happens, listeners receive onStart before onPrepared.
        if (playStatusListener != null) playStatusListener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion is only forwarded; prepared stays true and nothing restarts playback.
        if (playStatusListener != null) playStatusListener.onCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // With prepared cleared, the next start reopens the source. Returning true marks the error
        // handled, so MediaPlayer does not also call onCompletion.
        prepared = false;
        loadingView.setVisibility(GONE);
        if (playStatusListener != null) playStatusListener.onError(what, extra);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // MediaPlayer's buffering start and end events toggle the spinner; returning false leaves
        // the event unconsumed.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) loadingView.setVisibility(VISIBLE);
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) loadingView.setVisibility(GONE);
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (playStatusListener != null) playStatusListener.onBuffering(percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // A new layout pass is requested after the size change.
        requestLayout();
    }

    // ===== Audio Focus =====
    /**
     * 请求音频焦点
     */
    public final void requestAudioFocus() {
        // The request is built once per view and issued on every call, since stopping and
        // releasing abandon it. Delayed focus gain is accepted, so the result may be a delayed grant.
        if (focusRequest == null) {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build();
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attrs)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this::postFocusChange)
                    .build();
        }
        focusResult = audioManager.requestAudioFocus(focusRequest);
    }

    /**
     * 在主线程处理焦点变化事件。
     * @param focusChange 焦点变化
     */
    private void postFocusChange(int focusChange) {
        // initViews always creates mainHandler, so in practice the change is always posted.
        if (mainHandler != null) mainHandler.post(() -> applyFocusChange(focusChange));
    }
    private void postDelayedFocusChange(int focusChange) {
        if (mainHandler != null) mainHandler.post(() -> applyDelayedFocusChange(focusChange));
    }

    private void applyFocusChange(int focusChange) {
        handleFocusChange(focusChange);
    }

    private void applyDelayedFocusChange(int focusChange) {
        handleFocusChange(focusChange);
    }

    /**
     * 处理焦点变化事件。
     * @param focusChange 焦点变化，可以是以下值之一：
     *                     <ul>
     *                         <li> {@link AudioManager#AUDIOFOCUS_GAIN} </li>
     *                         <li> {@link AudioManager#AUDIOFOCUS_LOSS} </li>
     *                         <li> {@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT} </li>
     *                         <li> {@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK} </li>
     *                     </ul>
     */
    public final void handleFocusChange(int focusChange) {
        try {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducking lowers both channels to 0.3, but only while the player is playing.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.3f, 0.3f);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // The loss is handled through pausePlayer, so the position is saved and
                    // onPause is sent. paused stays false, which lets a later gain resume
                    // playback.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) pausePlayer();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only if the player is prepared, not suspended and allowed. It calls
                    // MediaPlayer.start directly, so no onStart is sent and no new focus request
                    // is made.
                    if (mediaPlayer != null && !mediaPlayer.isPlaying() && prepared && !paused && canPlayVideo) {
                        mediaPlayer.start();
                        // Reapplies the on or off level, which replaces any earlier ducked level.
                        setVolume(volumeOn);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放音频焦点，如果已经请求音频焦点，则调用abandonAudioFocusRequest()。
     */
    public final void abandonAudioFocus() {
        // Does nothing until requestAudioFocus has built a request.
        if (focusRequest != null) audioManager.abandonAudioFocusRequest(focusRequest);
    }

    // 设置是否允许播放
    public void setCanPlayVideo(boolean canPlay) {
        // Read only when preparation finishes, on surface recreation, on focus gain and in
        // resumeFromSuspend. Setting it false does not stop current playback, and an explicit
        // start ignores it.
        canPlayVideo = canPlay;
    }

    // 外部控制暂停
    public void suspend() {
        // paused is set even without a player, so a later onPrepared will not autoplay.
        paused = true;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            savedPosition = mediaPlayer.getCurrentPosition();
            pausePlayer();
        }
    }

    public void resumeFromSuspend() {
        paused = false;
        // Example: suspended at 12000 ms, resume seeks to 12000 and starts. If the player is not
        // prepared yet, only paused is cleared, so onPrepared autoplays.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying() && canPlayVideo) {
            mediaPlayer.seekTo(savedPosition);
            start();
        }
    }

    // 播放状态监听
    public interface PlayStatusListener {
        void onPrepared();
        void onStart();
        void onPause();
        void onStop();
        void onCompleted();
        /**
         * what and extra are MediaPlayer's error codes, passed on unchanged.
         */
        void onError(int what, int extra);
        void onBuffering(int percent);
    }

    public void setPlayStatusChangeListener(PlayStatusListener listener) {
        // Only one listener is held; setting a new one replaces the old one, and null turns
        // notifications off.
        this.playStatusListener = listener;
    }

}
