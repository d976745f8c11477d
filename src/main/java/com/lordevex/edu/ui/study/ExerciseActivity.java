/*
 * Runs a lesson's in-class exercise sequence. It fetches the exercise list, then for each item
 * either plays its video or shows its question image, and steps through ask, answer-record and
 * result fragments, collecting each ScoreResult. After the last item, an optional closing video
 * plays, followed by a summary fragment of all collected answers. The flow is coordinated through
 * shared fields: currentIndex picks the item, closingVideoStarted tells the player's completion
 * callback whether to show the answer fragment or the summary, and summaryShown changes back-press
 * handling. The network load and the transition page race, and whichever finishes second starts
 * item 0.
 */
package com.lordevex.edu.ui.study;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.jzvd.Jzvd;

import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.nd.base.DisplayUtil;
import com.nd.base.callback.DataCallback;
import com.nd.base.rx.RequestBuilder;
import com.nd.base.util.StringUtils;
import com.nd.base.util.ToastUtils;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.net.bean.ExerciseBean;
import com.lordevex.edu.net.bean.RspExerciseDetail;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.ui.study.exercise.ExercisesSummaryResultFragment;
import com.lordevex.edu.ui.study.exercise.SingleExerciseAnswerRecordFragment;
import com.lordevex.edu.ui.study.exercise.SingleExerciseAskFragment;
import com.lordevex.edu.ui.study.exercise.SingleExerciseResultFragment;
import com.lordevex.edu.ui.video.JzPlayer;
import com.lordevex.edu.ui.video.JzPlayerNoProgress;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.lordevex.edu.util.ImageLoader;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

/**
 * 随堂对练
 */
public class ExerciseActivity extends CommonStudyActivity {

    private JzPlayerNoProgress videoPlayer;
    private ImageView lastFrameView;
    private View rootView;
    private Fragment currentFragment;
    private TextView titleView;
    private TransitionView transitionPage;
    /**
     * Set only when the response holds a non-empty list, so the transition page's finish listener
     * knows it may start item 0.
     */
    private boolean dataLoaded = false;
    private FrameLayout progressBar;
    /**
     * Set by loadVideoFrame and cleared by playVideo, so a frame extracted for an earlier video is
     * dropped if a new video has started meanwhile.
     */
    private boolean frameLoading;
    /**
     * True while the closing video plays, so that its completion leads to the summary instead of
     * an answer fragment; onRestart clears it.
     */
    private boolean closingVideoStarted = false;
    /**
     * Once true, back press finishes at once instead of asking for confirmation.
     */
    private boolean summaryShown = false;

    private PublishProgressBase.LessonInfo lessonInfo;
    /**
     * Position in exerciseBeans of the item on screen; showExercise skips null entries, so it can
     * end up beyond the index requested.
     */
    private int currentIndex = 0;
    private RspExerciseDetail exerciseDetail;
    private RspExerciseDetail.ExerciseData exerciseData;
    private List<ExerciseBean> exerciseBeans;

    /**
     * Receives one entry each time a result fragment's continue is pressed, is handed to the
     * summary fragment, and is cleared on restart.
     */
    private List<ScoreResult> answeredItems = new ArrayList<>();

    private void initView() {
        videoPlayer = findViewById(R.id.video_view);
        lastFrameView = findViewById(R.id.ivLastVideoFrame);
        rootView = findViewById(R.id.rlRoot);
        titleView = findViewById(R.id.tvTitle);

        View rlTitle = findView(R.id.rlTitle);
        View ivBack = findView(R.id.ivBack);

        // The status bar is made transparent in onCreate, so the title bar is pushed down by its
        // height to stay below it.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rlTitle.getLayoutParams();
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(activity);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupBlurView();

        // The completion callback disables further playback and then branches on
        // closingVideoStarted: the closing video leads to its last frame and the summary, while an
        // exercise video leads to the answer fragment for currentIndex.
        videoPlayer.setPlayStatusChangeListener(new JzPlayer.PlayStatusListener() {
            @Override
            public void onPlayerUpdated() {
                if (isFinishing()) return;
            }

            @Override
            public void onCompleted() {
                videoPlayer.setCanPlayVideo(false);
                if (closingVideoStarted) {
                    loadVideoFrame(exerciseData.video);
                    showSummary();
                } else {
                    showAnswerFragment(exerciseBeans.get(currentIndex));
                }
            }
        });
    }

    /**
     * 视频是否正在播放中
     */
    private boolean isVideoPlaying() {
        return videoPlayer != null && videoPlayer.isMediaPlaying();
    }

    private boolean isVideoPaused() {
        return videoPlayer != null && videoPlayer.state == Jzvd.STATE_PAUSE;
    }

    private boolean isVideoPrepared() {
        return videoPlayer != null && videoPlayer.state == Jzvd.STATE_PREPARED;
    }

    /**
     * summaryShown is set before either branch, so a back press during the closing video also
     * finishes directly.
     */
    private void startSummaryOrVideo() {
        summaryShown = true;
        if (TextUtils.isEmpty(exerciseData.video)) {
            showSummary();
        } else {
            closingVideoStarted = true;
            playVideo(exerciseData.video);
        }
    }

    private void pauseVideoIfPlaying() {
        if (isVideoPlaying()) {
            videoPlayer.pauseSafely();
        }
    }

    /**
     * Shows the results background and drops the container's top margin to 0 for the summary;
     * onRestart puts the 125dp margin back and hides the blur and background.
     */
    private void showSummary() {
        findView(R.id.results_bg).setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) findView(R.id.frmFragmentContainer).getLayoutParams();
        layoutParams.topMargin = 0;

        ExercisesSummaryResultFragment fragment = ExercisesSummaryResultFragment.newInstance(lessonInfo, new ExercisesSummaryResultFragment.SummaryListener() {
            @Override
            public void onContinue(Fragment summaryFragment) {
                removeFragment(summaryFragment);
                openReportPage();
                finish();
            }

            @Override
            public void onRestart(Fragment summaryFragment) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) findView(R.id.frmFragmentContainer).getLayoutParams();
                layoutParams.topMargin = DisplayUtil.dpIntToPx(125);
                findView(R.id.blurView).setVisibility(View.GONE);
                findView(R.id.results_bg).setVisibility(View.GONE);

                // closingVideoStarted is cleared before showExercise, so the next completion counts as an
                // exercise video. summaryShown is reset so back press asks again.
                closingVideoStarted = false;
                currentIndex = 0;
                showExercise(currentIndex);
                answeredItems.clear();
                summaryShown = false;
            }
        });
        fragment.setResults(answeredItems);
        replaceFragment(fragment);

        showBlurFrame(lastFrameView);
    }

    /**
     * Re-enables the playback that onCompleted turned off and seeks to 0, so a reused player
     * starts the new video from the beginning.
     */
    private void resetVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.setCanPlayVideo(true);
            videoPlayer.seekToProgress(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving during the transition page or after the summary has begun needs no confirmation;
        // any other time goes through the exit dialog.
        if (transitionPage.isVisible() || summaryShown) {
            finish();
        } else {
            showExitConfirmDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is finished instead of restored, because none of the sequence state
        // is written to the Bundle.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setupStatusBar();
        // The transparent status bar is what initView's top margin on the title bar compensates
        // for.
        StatusBarUtils.setStatusBarTransparent(activity, true);

        lessonInfo = new PublishProgressBase.LessonInfo();
        lessonInfo.courseId = getIntent().getStringExtra("courseId");
        lessonInfo.chapterId = getIntent().getStringExtra("chapterId");
        lessonInfo.lessonId = getIntent().getStringExtra("lessonId");

        setContentView(R.layout.activity_conversation_video_play);

        initView();

        // The load is started before the transition page exists; onSuccess starts item 0 only when
        // that page is no longer visible, and otherwise the listener below does it once dataLoaded
        // is true.
        loadExerciseData();

        transitionPage = new TransitionView(findView(R.id.rlTransitionPage), false, new TransitionView.TransitionListener() {
            @Override
            public void onFinish() {
                if (dataLoaded) {
                    showExercise(0);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.lockPlayback();
        }
        pauseVideoIfPlaying();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.unlockPlayback();
        }

        // On resume, a paused video continues through Jzvd.goOnPlayOnResume, while one that was
        // only prepared is moved to playing via onStatePlaying.
        if (videoPlayer != null && isVideoPaused()) {
            Jzvd.goOnPlayOnResume();
        } else if (videoPlayer != null && isVideoPrepared()) {
            videoPlayer.onStatePlaying();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The player is released only when the activity is finishing, so an ordinary stop keeps it
        // for onResume.
        if (isFinishing()) {
            if (videoPlayer != null) {
                videoPlayer.releaseSafely();
            }
        }
    }

    @Override
    public int getContainerId() {
        return R.id.frmFragmentContainer;
    }

    private boolean hasVideo(ExerciseBean bean) {
        if (bean == null) return false;
        return !TextUtils.isEmpty(bean.video);
    }

    /**
     * Returns true when the bean has no video; otherwise, as a side effect, it turns the root
     * background black and returns false.
     */
    private boolean hasNoVideoElseShowBlack(ExerciseBean bean) {
        if (!hasVideo(bean)) {
            // 没有视频，直接弹出问题
            return true;
        } else {
            rootView.setBackgroundColor(Color.BLACK);
            return false;
        }
    }

    /**
     * Returns at once when the bean has no video.
     */
    private void showBeanLastFrame(ExerciseBean bean) {
        if (!hasVideo(bean)) return;
        loadVideoFrame(bean.video);
    }


    private void showBeanAsk(ExerciseBean bean) {
        showAskFragment(bean);
    }

    /**
     * The ask fragment is shown while the video plays; the answer fragment then follows either
     * from the ask fragment's continue or from the player's completion callback.
     */
    private void playVideoThenAsk(ExerciseBean bean) {
        playVideo(bean.video);

        showAskFragment(bean);
    }

    /**
     * AI chat takes precedence over the course report; with neither, nothing is opened, and the
     * caller still finishes.
     */
    private void openReportPage() {
        if (exerciseDetail == null) return;

        if (exerciseDetail.hasAIChat()) {
            //跳转 aiChat 页面
            CommWebActivity.startFullScreen(activity, UrlConfig.loadingUrl(lessonInfo));
        } else if (exerciseDetail.hasCourseReport()) {
            //跳转 查看报告的页面
            CommWebActivity.startFullScreen(activity, UrlConfig.reportUrl(lessonInfo));
        }
    }

    /**
     * Blurs the content of blurRoot at radius 25, with auto-update so the blur follows changes
     * underneath.
     */
    private void setupBlurView() {
        BlurView blurView = findView(R.id.blurView);

        blurView.setupWith(findView(R.id.blurRoot));
        blurView.setBlurAutoUpdate(true);
        blurView.setBlurRadius(25.0F);
    }

    /**
     * Sends the three lesson ids and stores the detail, data and list only when the list is
     * non-empty. A null or empty response, or a failure, shows a toast and leaves dataLoaded
     * false, so the sequence never starts.
     */
    private void loadExerciseData() {
        RequestBody requestBody = RequestBodies.lessonBody(lessonInfo.courseId, lessonInfo.chapterId, lessonInfo.lessonId);
        RequestBuilder.getInstance()
                .buildRequest(ApiClient.getInstance()
                        .getApi()
                        .exercise(requestBody))
                .subscribe(new DataCallback<RspExerciseDetail>() {
                    @Override
                    public void onSuccess(RspExerciseDetail rspExerciseDetail) {
                        if (rspExerciseDetail != null && rspExerciseDetail.data != null && !StringUtils.isListEmpty(rspExerciseDetail.data.list)) {
                            dataLoaded = true;

                            exerciseDetail = rspExerciseDetail;
                            exerciseData = rspExerciseDetail.data;
                            exerciseBeans = rspExerciseDetail.data.list;

                            if (!transitionPage.isVisible()) {
                                showExercise(0);
                            }
                        } else {
                            ToastUtils.showCustomToast("获取对练内容失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(String status, String msg) {
                        ToastUtils.showCustomToast("请求失败，请稍后重试");
                    }
                });
    }

    /**
     * An index past the end starts the closing stage. Otherwise it scans from the given index for
     * the first non-null bean and shows it. For example, with three items where item 1 is null,
     * showExercise(1) sets currentIndex to 2. If every bean from the index onward is null, the
     * loop ends without showing anything.
     */
    private void showExercise(int index) {
        if (index >= exerciseBeans.size()) {
            startSummaryOrVideo();
        } else {
            for (int i = index; i < exerciseBeans.size(); i++) {
                ExerciseBean bean = exerciseBeans.get(i);
                if (!isValidBean(bean)) continue;

                currentIndex = i;

                if (hasNoVideoElseShowBlack(bean)) {
                    showBeanAsk(bean);
                    showBeanLastFrame(bean);
                } else {
                    playVideoThenAsk(bean);
                }
                break;
            }
        }
    }

    private boolean isValidBean(ExerciseBean bean) {
        if (bean == null) return false;

        return true;
    }

    /**
     * Extracts the frame 500 ms before the end on a background thread. For example, a duration of
     * 12000 ms gives 11500 ms, which is 11,500,000 µs. The bitmap is posted to the main thread and
     * shown only if frameLoading is still true, with blur added during the closing stage. A
     * missing duration or a bad source throws, which is swallowed, and no frame appears. The
     * retriever is released in finally, including on the null-bitmap return.
     */
    private void loadVideoFrame(String videoUrl) {
        frameLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(videoUrl);
                    long duration = Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    // duration is in milliseconds, getFrameAtTime expects microseconds
                    final Bitmap bmp = media.getFrameAtTime((duration - 500) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (bmp == null) return;
                    AppContext.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (frameLoading) {
                                lastFrameView.setVisibility(View.VISIBLE);
                                lastFrameView.setImageBitmap(bmp);

                                if (closingVideoStarted) {
                                    showBlurFrame(lastFrameView);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                } finally {
                    try {
                        media.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }


    /**
     * Items without a video show their question image in lastFrameView. The ask fragment's
     * continue leads to the answer fragment for the same bean.
     */
    private void showAskFragment(ExerciseBean bean) {
        if (isFinishing()) return;

        if (TextUtils.isEmpty(bean.video) && !TextUtils.isEmpty(bean.getQImg())) {
            lastFrameView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithDefault(this, bean.getQImg(), lastFrameView);
        }

        replaceFragment(SingleExerciseAskFragment.newInstance(lessonInfo, bean, new ExercisesSummaryResultFragment.SummaryListener() {
            @Override
            public void onContinue(Fragment fragment) {
                currentFragment = fragment;
                showAnswerFragment(bean);
            }

            @Override
            public void onRestart(Fragment fragment) {
                currentFragment = fragment;
            }
        }));
    }

    /**
     * The three extras use the same keys that onCreate reads back into lessonInfo.
     */
    public static void start(Activity act, String courseId, String chapterId, String lessonId) {
        Intent intent = new Intent(act, ExerciseActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("lessonId", lessonId);
        act.startActivity(intent);
    }

    /**
     * Clearing frameLoading cancels the display of any frame still being extracted, and the
     * last-frame image is hidden while the video plays. Setup errors are only printed.
     */
    private void playVideo(String videoUrl) {
        try {
            frameLoading = false;
            lastFrameView.setVisibility(View.GONE);

            videoPlayer.setUp(videoUrl, "");

            resetVideoPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBlurFrame(ImageView lastFrameView) {
        try {
            // Makes the blur view visible over whatever is currently on screen, with auto-update
            // on.
            BlurView blurView = findView(R.id.blurView);
            blurView.setVisibility(View.VISIBLE);
            blurView.setBlurAutoUpdate(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The answer image replaces the frame when present. Continue casts the fragment to
     * SingleExerciseAnswerRecordFragment to read its last score for the result fragment.
     */
    private void showAnswerFragment(ExerciseBean bean) {
        if (isFinishing()) return;

        if (!TextUtils.isEmpty(bean.getAImg())) {
            lastFrameView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithDefault(this, bean.getAImg(), lastFrameView);
        }

        replaceFragment(SingleExerciseAnswerRecordFragment.newInstance(lessonInfo, bean, new ExercisesSummaryResultFragment.SummaryListener() {
            @Override
            public void onContinue(Fragment fragment) {
                currentFragment = fragment;

                SingleExerciseAnswerRecordFragment exerciseAnswerFragment = (SingleExerciseAnswerRecordFragment) fragment;
                showResultFragment(bean, exerciseAnswerFragment.getLastResult());
            }

            @Override
            public void onRestart(Fragment fragment) {
                currentFragment = fragment;
            }
        }));
    }

    private void showResultFragment(ExerciseBean bean, ScoreResult result) {
        if (isFinishing()) return;

        // Continue records the result, removes the fragment and moves on through
        // showExercise(currentIndex + 1), which may skip null items or start the closing stage.
        // Restart replays the current item without recording anything.
        SingleExerciseResultFragment fragment = SingleExerciseResultFragment.newInstance(lessonInfo, bean, new ExercisesSummaryResultFragment.SummaryListener() {
            @Override
            public void onContinue(Fragment fragment) {
                answeredItems.add(result);
                currentFragment = fragment;
                removeFragment(fragment);
                showExercise(currentIndex + 1);
            }

            @Override
            public void onRestart(Fragment fragment) {
                showExercise(currentIndex);
                currentFragment = fragment;
            }
        });
        fragment.setResultData(result);
        replaceFragment(fragment);
    }
}
