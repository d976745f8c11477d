/*
 * Plays audio tracks with AudioPlayer. A track is either a single file given by path, title and
 * cover, or an entry in a list of FileModel items. initData creates the player, picks the track
 * from the extras and starts playback. The player then calls back: onPrepared sizes the seek bar
 * and starts a one-second progress timer, onPlaybackEnded moves to the next track, and
 * onCompletion resets the icon and stops the timer. index, songUrl/songTitle/songImg and the
 * seeking flag are shared by the buttons, the seek bar, the timer and the playlist dialog. onPause
 * pauses, and onDestroy releases the player and stops the timer.
 */
package com.lordevex.edu.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.cy.widgetlibrary.base.BaseFragmentActivity;
import com.zalvarel.lordevex.R;
import com.hjq.base.BaseDialog;
import com.hjq.base.ListDialog;
import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.util.AudioPlayer;
import com.lordevex.edu.util.ShareHelper;
import com.lordevex.edu.util.transform.RoundedCornersTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongDetailActivity extends BaseFragmentActivity
        implements AudioPlayer.Listener {

    public static final String EXTRA_SONG_URL = "song_url";
    public static final String EXTRA_SONG_TITLE = "song_title";
    public static final String EXTRA_SONG_IMG = "song_img";
    public static final String EXTRA_SONG_LIST = "song_list";
    public static final String EXTRA_SONG_INDEX = "song_index";

    /**
     * The jump used by rewind and fastForward. It is in milliseconds, the same unit as the seek
     * bar progress, which onPrepared bounds by the track duration.
     */
    public static final int SEEK_STEP_MS = 15000;

    public ImageView coverView;
    public TextView currentTimeView;
    public SeekBar seekBar;
    public TextView durationView;
    public ImageView prevButton;
    public ImageView playPauseButton;
    public ImageView nextButton;
    public ImageView historyButton;

    public AudioPlayer player;
    public ImageView backButton;
    public ImageView shareButton;
    public TextView titleView;

    public TextView songNameView;
    public String songTitle;
    public String songImg;
    public String songUrl;
    public ImageView backwardButton;
    public ImageView forwardButton;
    public List<FileModel> playlist;
    /**
     * Created on the main thread when the activity is constructed. The background Timer posts
     * through it so that view updates run on the UI thread.
     */
    public Handler handler = new Handler();
    /**
     * Position of the current track in playlist. playAt sets it only to an in-range value.
     */
    public int index = 0;
    public Timer progressTimer;
    /**
     * True while the user drags the seek bar. The progress timer skips its updates then, so the
     * thumb is not pulled back under the finger.
     */
    public boolean seeking = false;

    public static void startSingle(Context context, String url, String title, String img) {

        Intent intent = new Intent(context, SongDetailActivity.class);
        intent.putExtra(EXTRA_SONG_URL, url);
        intent.putExtra(EXTRA_SONG_TITLE, title);
        intent.putExtra(EXTRA_SONG_IMG, img);
        context.startActivity(intent);
    }

    public static void startPlaylist(Context context, List<FileModel> list, int index) {

        if (list == null || list.isEmpty()) {
            return;
        }

        // Clamps the index into the list: with 5 items, 9 becomes 4 and -3 becomes 0.
        index = Math.max(0, Math.min(index, list.size() - 1));

        Intent intent = new Intent(context, SongDetailActivity.class);
        // The list is sent as a Serializable extra. initData reads it back with getSerializable.
        intent.putExtra(EXTRA_SONG_LIST, (Serializable) list);
        intent.putExtra(EXTRA_SONG_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_song_detail;
    }

    @Override
    public void initView() {

         coverView = findViewById(R.id.img_cover);
        currentTimeView = findViewById(R.id.current_progress_text);
        seekBar = findViewById(R.id.seekBar);
        durationView = findViewById(R.id.duration_text);
        prevButton = findViewById(R.id.pre_action);
        playPauseButton = findViewById(R.id.play_pause_action);
        nextButton = findViewById(R.id.next_action);
        historyButton = findViewById(R.id.btn_history_view_song_detail_activity);
        backButton = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.tv_title);
        songNameView = findViewById(R.id.tv_song_name);
        shareButton = findViewById(R.id.ivShare);
        backwardButton = findViewById(R.id.img_backward);
        forwardButton = findViewById(R.id.img_speed);
        backButton.setOnClickListener(view -> finish());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // During a drag only the time text follows the thumb. The real seek happens once,
                // when the touch is released.
                if (fromUser) {
                    setCurrentTimeText(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (player != null) {
                    player.seekTo(seekBar.getProgress());
                }

                seeking = false;
            }
        });
        playPauseButton.setOnClickListener(view -> togglePlayPause());
        prevButton.setOnClickListener(view -> playPrevious());
        nextButton.setOnClickListener(view -> playNext());
        historyButton.setOnClickListener(view -> showPlaylistDialog());
        backwardButton.setOnClickListener(view -> rewind());
        forwardButton.setOnClickListener(view -> fastForward());
    }

    /**
     * Playback has finished, so the button returns to the play icon and the progress updates stop.
     */
    @Override
    public void onCompletion(int count, int successCount) {

        playPauseButton.setImageResource(R.drawable.icon_voice_start);
        stopProgressTimer();
    }

    /**
     * Without a playlist, or with only one track, the current track restarts. Otherwise the index
     * wraps: with 3 tracks, index 2 moves to 0.
     */
    public final void playNext() {

        if (playlist == null || playlist.isEmpty()) {
            playCurrent();
            return;
        }
        if (playlist.size()==1){
            playCurrent();
            return;
        }

        index++;
        if (index >= playlist.size()) {
            index = 0;
        }

        playAt(index);
    }

    /**
     * Mirrors playNext: with 3 tracks, index 0 wraps to 2. Without a playlist, or with one track,
     * the current track restarts.
     */
    public final void playPrevious() {

        if (playlist == null || playlist.isEmpty()) {
            playCurrent();
            return;
        }
        if (playlist.size()==1){
            playCurrent();
            return;
        }

        index--;
        if (index < 0) {
            index = playlist.size() - 1;
        }

        playAt(index);
    }

    /**
     * An index outside the list is ignored. Otherwise the track fields, both titles and the cover
     * change even when player is null, but playback starts only when player exists.
     */
    public final void playAt(int index) {

        if (playlist == null || index < 0 || index >= playlist.size()) {
            return;
        }

        this.index = index;

        FileModel item = playlist.get(index);

        songUrl = item.getUrl();
        songTitle = item.getName();
        songImg = item.getImgIndex();

        songNameView.setText(songTitle);
        titleView.setText(songTitle);

        Glide.with(this)
                .load(songImg)
                .transform(new CenterCrop(), new RoundedCornersTransform(this, 8))
                .into(coverView);

        if (player != null) {

            // Reset before play, so the previous track stops before the new URL starts.
            player.reset();
            player.play(songUrl, this);
            playPauseButton.setImageResource(R.drawable.icon_voice_pause);
        }
    }

    /**
     * Restarts songUrl from the beginning. It does nothing without a player or a URL.
     */
    public final void playCurrent() {

        if (player == null || songUrl == null || songUrl.isEmpty()) {
            return;
        }

        player.reset();
        player.play(songUrl, this);
        playPauseButton.setImageResource(R.drawable.icon_voice_pause);
    }

    public final void rewind() {
        if (player == null) return;
        int current = player.getCurrentPosition();
        // Clamped at 0: from 10000 ms the result is max(0, -5000) = 0. The seek bar and the time
        // text are moved at once rather than waiting for the next timer tick.
        int newPos = Math.max(0, current - SEEK_STEP_MS);
        player.seekTo(newPos);
        seekBar.setProgress(newPos);
        setCurrentTimeText(newPos);
    }

    public final void fastForward() {
        if (player == null) return;
        int current = player.getCurrentPosition();
        int duration = player.getDuration();
        // Clamped at the duration: at 190000 ms in a 200000 ms track the result is 200000.
        int newPos = Math.min(duration, current + SEEK_STEP_MS);
        player.seekTo(newPos);
        seekBar.setProgress(newPos);
        setCurrentTimeText(newPos);
    }

    public final void showPlaylistDialog() {

        List<String> names = new ArrayList<>();

        // With no playlist the dialog lists only the current title, and choosing it does nothing
        // because of the checks below.
        if (playlist != null && !playlist.isEmpty()) {
            for (FileModel f : playlist) {
                names.add(f.getName());
            }
        } else {
            names.add(songTitle);
        }

        new ListDialog.Builder(this)
                .setItems(names)
                .setListener(new ListDialog.OnItemSelectListener<String>() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int position, String item) {

                        if (playlist == null || playlist.isEmpty()) {
                            return;
                        }

                        // Picking the track already at index does not restart it.
                        if (position == index) {
                            return;
                        }

                        playAt(position);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();
    }

    @Override
    public void onPlaybackEnded() {
        // Advancing on end makes playback loop. A playlist wraps from its last track to its first,
        // and a single file replays through playCurrent.
        playNext();
    }

    public final void startProgressTimer() {

        // Cancelling first means only one timer ever runs, however often onPrepared fires.
        stopProgressTimer();

        progressTimer = new Timer();

        // Runs at once and then every 1000 ms on the Timer's own thread. All view work is posted
        // to the main thread.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                handler.post(() -> {

                    // player is set to null in onDestroy, and ticks already posted can still
                    // arrive after that.
                    if (player == null || seeking) {
                        return;
                    }

                    int pos = player.getCurrentPosition();

                    seekBar.setProgress(pos);

                    setCurrentTimeText(pos);
                });
            }
        }, 0, 1000);
    }

    public final void stopProgressTimer() {

        if (progressTimer != null) {
            progressTimer.cancel();
            // Clearing the field lets startProgressTimer create a new Timer, because a cancelled
            // Timer cannot be scheduled again.
            progressTimer = null;
        }
    }

    public final void togglePlayPause() {

        if (player == null) {
            return;
        }

        // Handles four cases in order: pause when playing, resume when paused, nothing without a
        // URL, otherwise start songUrl from the beginning.
        if (player.isPlaying()) {

            player.pause();
            playPauseButton.setImageResource(R.drawable.icon_voice_start);

        } else if (player.isPaused()) {

            player.resume();
            playPauseButton.setImageResource(R.drawable.icon_voice_pause);

        } else if (songUrl == null || songUrl.isEmpty()) {

            return;

        } else {

            player.play(songUrl, this);
            playPauseButton.setImageResource(R.drawable.icon_voice_pause);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy. The subscriber changes shareButton, which initView assigns.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Setting player to null makes any pending timer tick and any later button press return
        // early.
        if (player != null) {
            player.release();
            player = null;
        }
        stopProgressTimer();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(Boolean showShare) {
            if (showShare){
                shareButton.setVisibility(View.VISIBLE);
            }else {
                shareButton.setVisibility(View.GONE);
            }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();

        // Only a playing track is paused, and the icon switches to play. Playback resumes only
        // through togglePlayPause.
        if (player != null && player.isPlaying()) {
            player.pause();
            playPauseButton.setImageResource(R.drawable.icon_voice_start);
        }
    }
    public final void setDurationText(int ms) {
        durationView.setText(formatTime(ms));
    }
    public final void setCurrentTimeText(int ms) {
        currentTimeView.setText(formatTime(ms));
    }
    /**
     * Integer division drops the milliseconds: 125000 ms is 125 s, shown as "02:05". Minutes are
     * not capped at 59, so 3725000 ms gives "62:05".
     */
    public final String formatTime(int ms) {
        int seconds = ms / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
    @Override
    public void onPrepared() {

        playPauseButton.setImageResource(R.drawable.icon_voice_pause);

        // The seek bar maximum equals the duration in milliseconds, so its progress can be passed
        // straight to seekTo and formatTime.
        int duration = player.getDuration();

        seekBar.setMax(duration);

        setDurationText(duration);

        startProgressTimer();
    }
    @Override
    public void loadFragmentFromIntent() {
        initData();
    }

    /**
     * Needs the views from initView, because it writes to shareButton, the title views and
     * coverView. It creates a new AudioPlayer each time it runs.
     */
    public void initData() {
        player = new AudioPlayer();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            songUrl = "file://" + extras.getString(EXTRA_SONG_URL);
            songTitle = extras.getString(EXTRA_SONG_TITLE, "未知歌曲");
            songImg = extras.getString(EXTRA_SONG_IMG,"");
            this.playlist = (List<FileModel>) extras.getSerializable(EXTRA_SONG_LIST);
            this.index = extras.getInt(EXTRA_SONG_INDEX, 0);
            // A non-empty playlist overrides the single-file values with the clamped entry. For
            // example, index 7 with 4 tracks plays entry 3.
            if (playlist != null && !playlist.isEmpty()) {
                this.index = Math.max(0, Math.min(index, playlist.size() - 1));
                FileModel item = playlist.get(index);
                this.songUrl = item.getUrl();
                this.songTitle = item.getName();
                this.songImg = item.getImgIndex();
            }
        }

        // Starts playback right away. onPrepared later sets the pause icon, the seek bar range and
        // the timer.
        if (songUrl != null && !songUrl.isEmpty()) {
            player.play(songUrl, this);
        }


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current track: in a playlist the one at index, else the single file.
                ShareHelper.share(activity, playlist != null && !playlist.isEmpty()
                        ? playlist.get(index).getUrl() : extras.getString(EXTRA_SONG_URL), songTitle);
            }
        });
        songNameView.setText(songTitle);
        titleView.setText(songTitle);
        Glide.with(this)
                .load(songImg)
                .transform(new CenterCrop(), new RoundedCornersTransform(this, 8))
                .into(coverView);
    }
}
