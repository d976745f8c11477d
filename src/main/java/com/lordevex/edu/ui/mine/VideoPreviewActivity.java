/*
 * Plays a video whose path and title arrive as intent extras, placing a title bar over a
 * landscape-capable player. onCreate registers for EventBus, enters immersive mode, inflates the
 * layout and calls setupViews, which rejects an empty path, binds views, applies the margins for
 * the current orientation and then configures the player. When the player enters or leaves full
 * screen, its callback requests landscape or portrait and applies the matching title-bar margins.
 * Back navigation first returns from landscape to portrait before leaving. The orientation field
 * tracks the last known configuration orientation for onBackPressed, and onDestroy unregisters
 * from EventBus and releases the player.
 */
package com.lordevex.edu.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jzvd.Jzvd;

import com.cy.widgetlibrary.utils.DensityUtils;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.nd.base.util.ToastUtils;
import com.zalvarel.lordevex.R;
import com.lordevex.edu.ui.study.CommonStudyActivity;
import com.lordevex.edu.ui.video.JzPlayer;
import com.lordevex.edu.ui.video.JzPlayerLandscape;
import com.lordevex.edu.ui.video.SafeMediaSystem;
import com.lordevex.edu.util.ShareHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewActivity extends CommonStudyActivity {
    public static final String TAG = "VideoPreviewActivity";
    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_VIDEO_TITLE = "video_title";
    public static final String EXTRA_FROM_HOME = "from_home";

    public String videoPath;
    public String videoTitle;

    public View rootView;
    public View titleBar;
    public TextView titleText;
    public ImageView backButton;
    public JzPlayerLandscape player;
    public ImageView shareButton;
    /**
     * Updated from the configuration in setupViews and onConfigurationChanged; onBackPressed uses
     * it to decide whether back should leave or only return to portrait.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        //沉浸式
        enterImmersiveMode();
        StatusBarUtils.setStatusBarLightMode(activity, true);
        setContentView(R.layout.activity_video_preview);

        setupViews();

        // Runs even when setupViews has already called finish, because finish does not stop
        // onCreate.
        onPostInit();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape pushes the title bar 44 dp and its text 40 dp from the left with no top
        // margin; portrait uses 8 dp for both and a top margin equal to the status bar height.
        orientation =  newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 沉浸式
            enterFullScreen();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
            layoutParams.leftMargin = DensityUtils.dp2px(this, 44f);

            ViewGroup.MarginLayoutParams titleTextLp = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
            titleTextLp.leftMargin = DensityUtils.dp2px(this, 40f);

        }else {
            applyStatusBarMargin();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
            layoutParams.leftMargin = DensityUtils.dp2px(this, 8f);

            ViewGroup.MarginLayoutParams titleTextLp = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
            titleTextLp.leftMargin = DensityUtils.dp2px(this, 8f);

        }

    }

    public void setupViews() {
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        videoTitle = getIntent().getStringExtra(EXTRA_VIDEO_TITLE);

        // Returns before any view is bound, so player stays null; onDestroy checks for that.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.show("视频路径不能为空");
            finish();
            return;
        }

        rootView = findViewById(R.id.rlRoot);
        titleBar = findViewById(R.id.rlTitle);
        titleText = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.ivBack);
        player = findViewById(R.id.video_view);
        shareButton = findViewById(R.id.ivShare);


        titleText.setText(
                TextUtils.isEmpty(videoTitle) ? "视频播放" : videoTitle
        );

        // Applies the same layout as onConfigurationChanged, so an activity created already in
        // landscape starts with the full-screen margins.
        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            // 沉浸式
            enterFullScreen();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
            layoutParams.leftMargin = DensityUtils.dp2px(this, 44f);

            ViewGroup.MarginLayoutParams titleTextLp = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
            titleTextLp.leftMargin = DensityUtils.dp2px(this, 40f);
        }else {
            applyStatusBarMargin();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
            layoutParams.leftMargin = DensityUtils.dp2px(this, 8f);

            ViewGroup.MarginLayoutParams titleTextLp = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
            titleTextLp.leftMargin = DensityUtils.dp2px(this, 8f);
        }

        backButton.setOnClickListener(this::onBackClicked);
        shareButton.setOnClickListener(v->onShareClicked(v));

        // Depends on shareButton being bound just above; a later EventBus event can still change
        // this visibility.
        updateShareVisibility();
        // The title bar shows and hides together with the player's controls.
        player.setControlStateChangeListener(isVisible -> {
            setTitleBarVisible(isVisible);
        });
        setupPlayer();
    }


    public void onPostInit() {
    }
    
    public static void start(Context context, String videoPath, String videoTitle) {
        startWithFromHome(context, videoPath, videoTitle, false);
    }

    public static void startWithFromHome(Context context, String videoPath, String videoTitle, boolean fromHome) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_VIDEO_TITLE, videoTitle);
        intent.putExtra(EXTRA_FROM_HOME, fromHome);
        
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        context.startActivity(intent);
    }
    
    /**
     * 根据fromHome参数决定是否显示分享按钮
     */
    public final void updateShareVisibility() {
        boolean fromHome = getIntent().getBooleanExtra(EXTRA_FROM_HOME, false);
        if (fromHome) {
            if (shareButton != null) {
                shareButton.setVisibility(View.GONE);
            }
        } else {
            if (shareButton != null) {
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onShareClicked(View v) {
        ShareHelper.share(this, videoPath, videoTitle);
    }



    /**
     * 切换到横屏
     */
    public final void setLandscapeLayout() {
        // 设置Activity为横屏方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // 全屏显示
        enterFullScreen();

        // 设置横屏时的布局参数
        ViewGroup.MarginLayoutParams titleBarParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        titleBarParams.leftMargin = DensityUtils.dp2px(this, 44f);

        ViewGroup.MarginLayoutParams titleTextParams = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
        titleTextParams.leftMargin = DensityUtils.dp2px(this, 40f);

    }

    /**
     * 切换到竖屏
     */
    public final void setPortraitLayout() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        applyStatusBarMargin();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)titleBar.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dp2px(this, 8f);

        ViewGroup.MarginLayoutParams titleTextLp = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
        titleTextLp.leftMargin = DensityUtils.dp2px(this, 8f);
    }

    public final void setupPlayer() {
        // 设置播放参数
        player.setUp(videoPath, "", 0, SafeMediaSystem.class);
        
        player.setCanPlayVideo(true);
        // The same UI state value is reapplied on prepare and on completion below.
        player.updateUiState(0);

        // 设置屏幕状态监听
        player.setPlayerListener(new JzPlayerLandscape.ScreenChangeListener() {
            @Override
            public void onScreenChanged(int screenState) {
                // Only the normal and full-screen states change orientation; any other screen
                // state is ignored.
                if (screenState == Jzvd.SCREEN_NORMAL) { // 竖屏
                    switchToPortrait();
                } else if (screenState == Jzvd.SCREEN_FULLSCREEN) { // 横屏
                    switchToLandscape();
                }
            }
        });

        player.setPlayStatusChangeListener(new JzPlayer.PlayStatusListener() {
            @Override
            public void onPrepared() {
                player.updateUiState(0);
            }

            @Override
            public void onCompleted() {
                player.updateUiState(0);
            }
        });
        // The toast and the log line show errorMsg; the other arguments are passed through but not
        // displayed.
        player.setOnErrorListener((what, extra, source, errorMsg) -> onPlayerError(what, extra, source, errorMsg));
    }

    public static void onPlayerError(int what, int extra, String source, String errorMsg) {
        // 错误提示
        Log.e(TAG, "视频播放错误: " + errorMsg);
        ToastUtils.show("视频播放失败: " + errorMsg);

    }

    private void onBackClicked(View v) {
        // Checks the requested orientation set by setLandscapeLayout, whereas system back checks
        // the tracked configuration orientation. In both cases landscape first switches back to
        // portrait, so leaving takes a second press once the orientation has changed.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setPortraitLayout();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // After the player requests landscape and the configuration follows, the first back press
        // only requests portrait; the next press, with orientation then portrait, reaches super
        // and leaves.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPortraitLayout();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because unregistering an object that is not registered is reported as an error
        // by EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Null when setupViews finished early on an empty path.
        if (player != null) {
            // 释放媒体资源
            player.releaseSafely();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Boolean showShare) {
        if (showShare) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    public final void applyStatusBarMargin() {
        enterImmersiveMode();

        if (titleBar != null) {
            ViewGroup.MarginLayoutParams layoutParams = 
                (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
            // Immersive mode lets content draw under the status bar, so the title bar is pushed
            // down by the status bar's height.
            layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(activity);
        }
    }

    @Override
    public void enterFullScreen() {
        super.enterFullScreen();

        if (titleBar != null) {
            ViewGroup.MarginLayoutParams layoutParams = 
                (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
            // Cancels the status-bar offset from applyStatusBarMargin so the bar sits at the top
            // edge in full screen.
            layoutParams.topMargin = 0;
        }
    }


    private void setTitleBarVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        titleBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void switchToPortrait() {
        setPortraitLayout();
    }

    private void switchToLandscape() {
        setLandscapeLayout();
    }
}
