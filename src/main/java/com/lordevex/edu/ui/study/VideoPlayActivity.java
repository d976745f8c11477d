/*
 * Plays one video, given by url under a title, both passed as intent extras by start. initView
 * sets up the player and starts the url from position 0; completion closes the screen, as does the
 * back arrow. Pausing the activity pauses the video, and resuming continues a paused one. The
 * player is released when the activity stops while finishing.
 */
package com.lordevex.edu.ui.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.jzvd.Jzvd;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.zalvarel.lordevex.R;
import com.nd.base.util.PeriodicRunner;
import com.lordevex.edu.ui.video.JzPlayer;

public class VideoPlayActivity extends CommonFragmentAty {
    private JzPlayer videoPlayer;

    String title;
    String url;
    private FrameLayout videoContainer;
    private PeriodicRunner ticker = new PeriodicRunner();

    /**
     * setUp runs before restartPlayback; exceptions are only printed.
     */
    private void playUrl(String url) {
        try {
            videoPlayer.setUp(url, "");
            restartPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        videoPlayer = findViewById(R.id.video_view);
        View ivBack = findView(R.id.ivBack);
        TextView tvTitle = findView(R.id.tvTitle);

        View rlTitle = findView(R.id.rlTitle);
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) rlTitle.getLayoutParams();
        vlp.topMargin = StatusBarUtils.getStatusBarHeight(activity);

        tvTitle.setText(title);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Completion disables playing and closes the screen.
        videoPlayer.setPlayStatusChangeListener(new JzPlayer.PlayStatusListener() {
            @Override
            public void onPlayerUpdated() {
                if (isFinishing()) {
                    return;
                }

            }

            @Override
            public void onCompleted() {
                videoPlayer.setCanPlayVideo(false);
                finish();
            }
        });

        playUrl(url);
    }

    private boolean isPlayerPlaying() {
        return videoPlayer != null && videoPlayer.isMediaPlaying();
    }

    private boolean isVideoPaused() {
        return videoPlayer != null && videoPlayer.state == Jzvd.STATE_PAUSE;
    }

    private void pausePlayback() {
        if (isPlayerPlaying()) {
            videoPlayer.pauseSafely();
        }
        if (ticker != null) {
            ticker.stop();
        }
    }

    /**
     * Enables playing and seeks to the start.
     */
    private void restartPlayback() {
        if (videoPlayer != null) {
            videoPlayer.setCanPlayVideo(true);
            videoPlayer.seekToProgress(0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes instead of restoring.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setupStatusBar();

        StatusBarUtils.setStatusBarLightMode(activity, true);
        this.title = getIntent().getStringExtra("title");
        this.url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_video_play);

        initView();
        noop();
    }


    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a paused video resumes; other states are left as they are.
        if (videoPlayer != null && isVideoPaused()) {
            Jzvd.goOnPlayOnResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Released only when finishing; a background stop keeps the player.
        if (this.isFinishing()) {
            if (videoPlayer != null) {
                videoPlayer.releaseSafely();
            }
        }
    }

    /**
     * The extras are read back in onCreate as title and url.
     */
    public static void start(Activity activity,
                             String title,
                             String url) {
        Intent i = new Intent(activity, VideoPlayActivity.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        activity.startActivity(i);
    }

    private void noop() {

    }

    @Override
    public int getContainerId() {
        return R.id.frmFragmentContainer;
    }
}
