/*
 * Plays one lesson made of sections, each holding a video, a set of questions, or both, as loaded
 * by the lesson detail request. loadLessonDetail fills interactDetails. Once both that request and
 * the transition page are done, findNextIndex picks where to resume from the server's active flags
 * and stop times. playFromIndex then either seeks the section's video to its stop time or goes
 * straight to its questions. When a video completes, playInteraction walks its questions through
 * single-choice or read-follow fragments and then moves to the next section; past the last
 * section, resetInteractions opens the exercise or restarts. A 500 ms ticker accumulates real play
 * time in playedMillis, and reportProgress sends it every 3 s, on pause and on completion.
 */
package com.lordevex.edu.ui.study;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.airbnb.lottie.LottieAnimationView;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.nd.base.DisplayUtil;
import com.nd.base.callback.DataCallback;
import com.nd.base.rx.RequestBuilder;
import com.nd.base.util.PeriodicRunner;
import com.nd.base.util.StringUtils;
import com.nd.base.util.ToastUtils;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.net.bean.LessonInteractDetail;
import com.lordevex.edu.net.bean.LessonInteractDetailMedia;
import com.lordevex.edu.net.bean.LessonInteractDetailMediaInteracts;
import com.lordevex.edu.net.bean.RespCommon;
import com.lordevex.edu.net.bean.RspLessonDetail;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.net.request.PublishVideoProgress;
import com.lordevex.edu.ui.study.learnlesson.ReadFollowResultFragment;
import com.lordevex.edu.ui.study.learnlesson.ReadFollowsFragment;
import com.lordevex.edu.ui.study.learnlesson.SingleChoiceQuestFragment;
import com.lordevex.edu.ui.video.JzPlayer;
import com.lordevex.edu.ui.video.SafeMediaSystem;
import com.lordevex.edu.util.NumberParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

/**
 * LessonStudyActivity 课程学习 activity
 */
public class LessonStudyActivity extends CommonStudyActivity {

    /**
     * Course, chapter and lesson ids from the intent, sent with the detail request, with every
     * progress report and to the exercise screen.
     */
    private PublishProgressBase.LessonInfo lessonInfo;
    /**
     * Shows a frame near the end of a section's video while that section's questions are displayed
     * without the video being played.
     */
    private ImageView lastVideoFrame;
    private JzPlayer videoPlayer;
    /**
     * Sections from the detail response after filterPlayable; null until the request succeeds.
     */
    private List<LessonInteractDetail> interactDetails;
    /**
     * Last question fragment that reported an answer; it is removed when the current section has
     * no further question.
     */
    private Fragment currentFragment;
    private TextView titleView;
    private View rootView;
    private boolean hasExercise;
    private TransitionView transitionPage;
    /**
     * Milliseconds actually played and not yet subtracted by a successful report; reset when a
     * section's video is set up.
     */
    private long playedMillis;
    /**
     * Wall-clock time of the last tick, so each tick adds only the time since the previous one.
     */
    private long lastTickTime;
    private PeriodicRunner ticker = new PeriodicRunner();
    //每隔500ms tick 一次，记录播放时长
    private static final long TICK_INTERVAL_MS = 500L;
    // 每0.5 秒一个tick 每 3 秒上报一次进度
    private int tickCount = 0;

    // 当前播放的小节序号
    private int currentIndex = 0;

    // 是否已经开始学习（播放过视频或展示过问题）
    private boolean interactionActive = false;
    // 课程详情已加载
    private boolean lessonLoaded = false;

    /**
     * Section whose video is loaded; reportProgress uses its id, and the completion callback plays
     * its questions.
     */
    private LessonInteractDetail currentDetail;

    /**
     * Lottie view shown while a single-choice fragment's onPrepare runs the animation, and hidden
     * again when the animation ends.
     */
    LottieAnimationView sahuaAnimation;

    /**
     * Set when a last-frame grab starts and cleared when a video is set up, so a frame that
     * arrives late does not cover the playing video.
     */
    private boolean thumbnailPending = false;

    /**
     * Header shown while a question fragment is in the container and hidden when one is removed.
     */
    View subFragmentTop;

    private FrameLayout fragmentContainer;

    /**
     * Looks up the views, places the question container 120 dp below the status bar and puts the
     * title bar just below the status bar; the casts assume the parent layouts use margin layout
     * params.
     */
    private void initView() {
        View container = findView(R.id.frmFragmentContainer);
        subFragmentTop = findView(R.id.rlSubFragmentTop);

        if (container != null) {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            if (layoutParams != null) {
                ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) layoutParams;
                vlp.topMargin = StatusBarUtils.getStatusBarHeight(activity) + DisplayUtil.dpIntToPx(120);
            }
        }

        videoPlayer = findViewById(R.id.video_view);
        rootView = findViewById(R.id.rlRoot);
        lastVideoFrame = findViewById(R.id.ivLastVideoFrame);

        titleView = findViewById(R.id.tvTitle);
        View rlTitle = findView(R.id.rlTitle);
        View ivBack = findView(R.id.ivBack);
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) rlTitle.getLayoutParams();
        vlp.topMargin = StatusBarUtils.getStatusBarHeight(activity);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // onPlayerUpdated restarts the play-time count for a newly set-up video; onCompleted
        // closes out the section before its questions start.
        videoPlayer.setPlayStatusChangeListener(new JzPlayer.PlayStatusListener() {
            @Override
            public void onPlayerUpdated() {
                playedMillis = 0;
                lastTickTime = System.currentTimeMillis();
            }

            @Override
            public void onCompleted() {
                videoPlayer.setCanPlayVideo(false);
                // Adds the time since the last tick, capped at 3000 ms (six intervals), so a long
                // gap is not counted as watching; e.g. a completion 1200 ms after the last tick
                // adds 1200.
                playedMillis += Math.min((System.currentTimeMillis() - lastTickTime), TICK_INTERVAL_MS * 6);
                reportProgress(true);
                // 当前的视频已经播放完毕
                ticker.stop();
                // Questions start at index 0; findNextInteract then skips past any that are
                // already answered.
                playInteraction(currentDetail.getMedia(), 0);
            }
        });
    }

    private boolean isVideoPrepared() {
        return videoPlayer != null && videoPlayer.state == Jzvd.STATE_PREPARED;
    }

    /**
     * Called when playback runs past the last section. If a video or question was started during
     * this visit, the lesson counts as done: the exercise screen opens when the lesson has one,
     * and this screen closes. Otherwise every section and question answer flag is cleared and the
     * lesson replays from section 0. interactionActive is set first, so reaching the end again
     * takes the exercise path.
     */
    private void resetInteractions() {
        if (interactionActive) { // 这个是已经完成了问题，可以去做下节习题了。
            openExercise();
            finish();
            return;
        }

        if (StringUtils.isListEmpty(interactDetails)) {
            finish();
            return;
        }

        // 清除掉所有的选择题、互动题的选择的回答
        for (LessonInteractDetail detail : interactDetails) {
            detail.setActive(false);
            if (detail.getMedia() != null && detail.getMedia().interacts != null) {
                for (LessonInteractDetailMediaInteracts interact : detail.getMedia().interacts) {
                    if (interact != null) {
                        interact.active = false;
                    }

                    if (interact.follow != null) {
                        interact.follow.active = false;
                    }

                    if (interact.select != null) {
                        interact.select.active = false;
                    }
                }
            }
        }

        interactionActive = true;
        playFromIndex(0);
    }

    /**
     * A progress report is sent before pausing, and only while media is actually playing, so the
     * position sent is a live one.
     */
    private void pausePlayback() {
        if (isPlayerPlaying()) {
            reportProgress(false);
            videoPlayer.pauseSafely();
        }
        if (ticker != null) {
            ticker.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // The transition page is still up, so no section has started and there is nothing to
        // confirm.
        if (transitionPage.isVisible()) {
            finish();
        } else {
            showExitConfirmDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes instead of restoring, since none of the playback state is
        // saved.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setupStatusBar();

        StatusBarUtils.setStatusBarLightMode(activity, true);

        lessonInfo = new PublishProgressBase.LessonInfo();
        lessonInfo.courseId = getIntent().getStringExtra("courseId");
        lessonInfo.chapterId = getIntent().getStringExtra("chapterId");
        lessonInfo.lessonId = getIntent().getStringExtra("lessonId");

        setContentView(R.layout.activity_study_video_play);

        initView();

        loadLessonDetail();

        // Playback starts from whichever finishes second: this callback plays only if the detail
        // has loaded, and onSuccess plays only if this page is no longer visible.
        transitionPage = new TransitionView(findView(R.id.rlTransitionPage), true, new TransitionView.TransitionListener() {
            @Override
            public void onFinish() {
                if (lessonLoaded) {
                    playFromIndex(findNextIndex());
                }
            }
        });
        sahuaAnimation = findViewById(R.id.lottieSahua);
    }

    /**
     * Makes the Lottie view visible and replaces any earlier listener, so only one listener hides
     * it, then plays the animation; the view is hidden again at animation end.
     */
    private void playSahuaAnimation() {
        sahuaAnimation.setVisibility(View.VISIBLE);
        sahuaAnimation.removeAllAnimatorListeners();
        sahuaAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                sahuaAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        sahuaAnimation.playAnimation();
    }

    /**
     * Locks the player before pausing; onResume unlocks it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.lockPlayback();
        }
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.unlockPlayback();
        }
        // A paused video resumes along with the ticker; a video that is prepared but never started
        // is moved into the playing state.
        if (videoPlayer != null && isVideoPaused()) {
            Jzvd.goOnPlayOnResume();
            startTicker();
        } else if (videoPlayer != null && isVideoPrepared()) {
            videoPlayer.onStatePlaying();
            startTicker();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released only when the activity is finishing; a stop for the background
        // keeps it for onResume.
        if (this.isFinishing()) {
            if (videoPlayer != null) {
                videoPlayer.releaseSafely();
            }
        }
    }

    private boolean isPlayerPlaying() {
        return videoPlayer != null && videoPlayer.isMediaPlaying();
    }

    private boolean isVideoPaused() {
        return videoPlayer != null && videoPlayer.state == Jzvd.STATE_PAUSE;
    }

    /**
     * Starts at the first playable section at or after index. A section goes straight to its
     * questions when needsInteraction says so, with the last frame of its video loaded behind
     * them; otherwise its video is set up at its stop time. An index past the end, or no loaded
     * sections, hands over to resetInteractions.
     */
    private void playFromIndex(int index) {
        if (interactDetails == null || index >= interactDetails.size()) {
            resetInteractions();
            return;
        }

        for (int i = index; i < interactDetails.size(); i++) {
            LessonInteractDetail detail = interactDetails.get(i);
            if (!isPlayable(detail)) {
                continue;
            }

            currentIndex = i;
            if (needsInteraction(detail, i)) {
                loadVideoFrame(detail);
                playInteraction(detail.getMedia(), 0);
            } else {
                playDetailMedia(detail);
            }
            break;
        }
    }

    /**
     * Exceptions while setting up the player are only printed.
     */
    private void playDetailMedia(LessonInteractDetail detail) {
        currentDetail = detail;
        try {
            // 开始播放新视频时隐藏之前显示的最后一帧
            thumbnailPending = false;
            lastVideoFrame.setVisibility(View.GONE);
            LessonInteractDetailMedia media = detail.getMedia();
            videoPlayer.setUp(media.getUrl(), "", 0, SafeMediaSystem.class);
            seekToStopTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置播放器的进度到 stopTime
     */
    private void seekToStopTime() {
        if (videoPlayer == null || currentDetail == null) {
            return;
        }
        // Play time counts from zero for the new section; enabling the player and marking the
        // visit active happen before the seek.
        playedMillis = 0;
        String stopTime = currentDetail.getStopTime();
        videoPlayer.setCanPlayVideo(true);
        interactionActive = true;
        // The stop time is parsed as seconds, possibly fractional, and truncated: "12.8" seeks to
        // 12000 ms.
        int seekSecond = (int) NumberParser.parseDouble(stopTime);
        videoPlayer.seekToProgress(seekSecond * 1000);
        startTicker();
    }

    /**
     * Ticks every 500 ms after an initial 500 ms delay.
     */
    private void startTicker() {
        lastTickTime = System.currentTimeMillis();
        ticker.startDelayedRepeating(new Runnable() {
            @Override
            public void run() {
                tickCount++;
                if (isPlayerPlaying()) {
                    long currentTimestamp = System.currentTimeMillis();
                    // Only playing time counts. Each tick adds at most 1000 ms, so a delayed tick
                    // does not count a stall; while paused, the tick only moves lastTickTime
                    // forward.
                    playedMillis += Math.min(currentTimestamp - lastTickTime, TICK_INTERVAL_MS * 2);
                    lastTickTime = currentTimestamp;
                } else {
                    lastTickTime = System.currentTimeMillis();
                }

                // Every sixth tick, about every 3 s, sends a progress report if the video is
                // playing.
                if (tickCount == 6) {
                    tickCount = 0;
                    if (isPlayerPlaying()) {
                        reportProgress(false);
                    }
                }
            }
        }, TICK_INTERVAL_MS, TICK_INTERVAL_MS);
    }

    /**
     * Works out where to resume from the flags the server returned. Sections without a video, or
     * not yet active, are judged by their questions. The first answered question sends playback to
     * that section, or to the next section when it was the last question, wrapping to 0 after the
     * final section; a section with no answered question is skipped. An active video section
     * resumes at its stop time, unless it stopped within a second of its end. In that case its
     * questions come next, or the next section when it has none. If nothing matches, the result is
     * 0.
     */
    private int findNextIndex() {
        if (StringUtils.isListEmpty(interactDetails)) {
            return 0;
        }

        for (int i = 0; i < interactDetails.size(); i++) {
            LessonInteractDetail detail = interactDetails.get(i);
            if (detail == null || detail.getMedia() == null) {
                continue;
            }

            if (!hasPlayableMedia(detail) || !detail.isActive()) {
                List<LessonInteractDetailMediaInteracts> interacts = detail.getMedia().getInteracts();
                if (!StringUtils.isListEmpty(interacts)) {
                    for (int j = 0; j < interacts.size(); j++) {
                        LessonInteractDetailMediaInteracts interact = interacts.get(j);
                        if (interact == null || !interact.isActive()) {
                            continue;
                        }

                        if (j == interacts.size() - 1) {
                            int pos = i + 1;
                            if (pos < interactDetails.size()) {
                                return pos;
                            } else {
                                return 0;
                            }
                        } else {
                            // 当前播放的是第 i 个小节， 第j 个问题
                            return i;
                        }
                    }
                }
                continue;
            }

            long stopTime = NumberParser.parseLong(detail.getStopTime());
            String duration = detail.getMedia().getDuration();
            // 在duration -1 的位置暂停
            boolean isStopAtEnd = stopTime > 0
                    && !TextUtils.isEmpty(duration)
                    && stopTime >= (NumberParser.parseLong(duration) - 1);
            if (isStopAtEnd) {
                if (!StringUtils.isListEmpty(detail.getMedia().getInteracts())) {
                    return i;
                }

                int pos = i + 1;
                if (pos < interactDetails.size()) {
                    return pos;
                } else {
                    return 0;
                }
            } else { // 需要在stopTime 的地方播放
                return i;
            }
        }
        return 0;
    }

    /**
     * hasExercise comes from the detail response; without it nothing opens.
     */
    private void openExercise() {
        if (!hasExercise) { // 该课程没有下节习题
            return;
        }
        ExerciseActivity.start(activity,
                lessonInfo.courseId,
                lessonInfo.chapterId,
                lessonInfo.lessonId);
    }

    private void loadLessonDetail() {
        RequestBody requestBody = RequestBodies.lessonBody(lessonInfo.courseId,
                lessonInfo.chapterId,
                lessonInfo.lessonId);
        // On success the sections are filtered and playback starts, unless the transition page is
        // still showing, in which case its onFinish starts it. On failure only a toast is shown
        // and lessonLoaded stays false, so the transition ending starts nothing.
        RequestBuilder.getInstance().buildRequest(ApiClient.getInstance()
                .getService().lessonDetail(requestBody)).subscribe(new DataCallback<RspLessonDetail>() {
            @Override
            public void onSuccess(RspLessonDetail result) {
                lessonLoaded = true;
                hasExercise = result.hasExercise();
                titleView.setText(result.getLessonName());
                if (!StringUtils.isListEmpty(result.data)) {
                    interactDetails = filterPlayable(result.data);
                    if (!transitionPage.isVisible()) {
                        playFromIndex(findNextIndex());
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showCustomToast("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }
        });
    }

    /**
     * True only for a section with a non-empty video url, unlike isPlayable, which also accepts a
     * question-only section.
     */
    private boolean hasPlayableMedia(LessonInteractDetail detail) {
        if (detail == null) {
            return false;
        }

        LessonInteractDetailMedia media = detail.getMedia();
        if (media == null) {
            return false;
        }

        return !TextUtils.isEmpty(media.getUrl());
    }

    /**
     * 过滤掉枚举中没有的题目
     */
    private List<LessonInteractDetailMediaInteracts> filterInteractsByType(List<LessonInteractDetailMediaInteracts> interacts) {
        // A null list stays null; null entries and other types are dropped.
        if (interacts == null) {
            return null;
        }

        List<LessonInteractDetailMediaInteracts> list = new ArrayList<>();
        for (LessonInteractDetailMediaInteracts interact : interacts) {
            if (interact == null || !isInteractType(interact.getType())) {
                continue;
            }

            list.add(interact);
        }
        return list;
    }

    /**
     * Opens the lesson screen with the ids that onCreate reads back into lessonInfo.
     */
    public static void start(Activity activity,
                             String courseId,
                             String chapterId,
                             String lessonId) {
        Intent i = new Intent(activity, LessonStudyActivity.class);
        i.putExtra("courseId", courseId);
        i.putExtra("chapterId", chapterId);
        i.putExtra("lessonId", lessonId);
        activity.startActivity(i);
    }

    /**
     * Marks the visit active and shows the question at index in a single-choice fragment. On an
     * answer it keeps that fragment in currentFragment and moves on to index + 1.
     */
    private void showSingleChoice(final LessonInteractDetailMedia media, final int index) {
        interactionActive = true;
        Fragment fragment = SingleChoiceQuestFragment.newInstance(
                lessonInfo, media.interacts, index, new SingleChoiceQuestFragment.QuestionCallback() {
                    @Override
                    public void onAnswerSubmitted(Fragment fragment) {
                        currentFragment = fragment;
                        playInteraction(media, index + 1);
                    }

                    @Override
                    public void onPrepare() {
                        playSahuaAnimation();
                    }
                });
        replaceFragment(fragment);
    }

    /**
     * Grabs a frame 500 ms before the video's end on a background thread. The duration is in
     * milliseconds and the frame time in microseconds, so 60000 ms asks for 59,500,000 µs. The
     * bitmap is applied on the main thread only if thumbnailPending is still set; any failure,
     * such as a missing duration, leaves the view unchanged.
     */
    private void loadVideoFrame(final LessonInteractDetail detail) {
        if (!hasPlayableMedia(detail)) {
            return;
        }

        thumbnailPending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(detail.getMedia().getUrl());
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // 时长单位为毫秒，取帧的时间单位为微秒
                    final Bitmap frameAtTime = mmr.getFrameAtTime((Long.parseLong(duration) - 500L) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (frameAtTime != null) {
                        AppContext.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (thumbnailPending) {
                                    lastVideoFrame.setVisibility(View.VISIBLE);
                                    lastVideoFrame.setImageBitmap(frameAtTime);
                                }
                            }
                        });
                    }
                } catch (Exception ignored) {
                    // ignored
                } finally {
                    try {
                        mmr.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }

    /**
     * The position is sent in whole seconds: the live position while playing, or the full duration
     * on completion. readTime is playedMillis truncated to seconds.
     */
    private void reportProgress(boolean isComplete) {
        PublishVideoProgress progress = new PublishVideoProgress(lessonInfo, String.valueOf(currentDetail.getId()));
        progress.status = isComplete ? "1" : "0";
        if (!isComplete) {
            progress.stopTime = String.valueOf(videoPlayer.getCurrentPositionWhenPlaying() / 1000L);
        } else {
            progress.stopTime = String.valueOf(videoPlayer.getCurrMediaDuration() / 1000L);
        }

        final int readSeconds = (int) (playedMillis / 1000);
        final LessonInteractDetail reported = currentDetail;
        progress.readTime = String.valueOf(readSeconds);
        ApiClient.subscribe(RequestBodies.requestObservable(progress), new DataCallback<RespCommon>() {
            @Override
            public void onSuccess(RespCommon resp) {
                // Only the seconds sent are subtracted. For 3700 ms, 3 s are sent and 700 ms stay,
                // along with time added during the request. After a failure nothing is subtracted,
                // so the time goes with the next report. A section started since then has restarted
                // the count, so nothing is subtracted from it.
                if (reported == currentDetail) {
                    playedMillis -= (readSeconds * 1000L);
                }
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    /**
     * The container whose top margin initView sets.
     */
    @Override
    public int getContainerId() {
        return R.id.frmFragmentContainer;
    }

    /**
     * Question fragments come with the sub header; removeFragment hides it again.
     */
    @Override
    public void replaceFragment(int containerId, Fragment fragment, Bundle args) {
        subFragmentTop.setVisibility(View.VISIBLE);
        super.replaceFragment(containerId, fragment, args);
    }

    @Override
    public void removeFragment(Fragment fragment) {
        subFragmentTop.setVisibility(View.GONE);
        super.removeFragment(fragment);
    }

    /**
     * 播放视频中的互动问题。
     */
    private void playInteraction(final LessonInteractDetailMedia media, final int index) {
        // A missing question at index ends the section: the last answer fragment is removed and
        // the next section plays.
        List<LessonInteractDetailMediaInteracts> interacts = media.getInteracts();
        if (interacts == null || interacts.size() <= index) {
            if (this.currentFragment != null) {
                removeFragment(this.currentFragment);
            }
            playFromIndex(currentIndex + 1);
            return;
        }

        // findNextInteract skips already answered questions and returns null when the last one is
        // answered; indexOfInteract then gives the chosen question's position for the fragment.
        LessonInteractDetailMediaInteracts interact = findNextInteract(index, interacts);
        if (interact == null) {
            if (this.currentFragment != null) {
                removeFragment(this.currentFragment);
            }
            playFromIndex(currentIndex + 1);
            return;
        }

        // A select part takes precedence over a follow part.
        if (interact.select != null) {
            showSingleChoice(media, indexOfInteract(index, interacts, interact));
        } else if (interact.follow != null) {
            showReadFollow(media, indexOfInteract(index, interacts, interact));
        }
    }

    /**
     * A section is kept when it has a video url or at least one question.
     */
    private boolean isPlayable(LessonInteractDetail detail) {
        if (detail == null) {
            return false;
        }

        LessonInteractDetailMedia media = detail.getMedia();
        if (media == null) {
            return false;
        }

        return !TextUtils.isEmpty(media.getUrl()) || !StringUtils.isListEmpty(media.getInteracts());
    }

    /**
     * True when the section should open on its questions rather than its video. That holds when it
     * has no video, when it is active and stopped within a second of its end, or when one of its
     * questions is already answered.
     */
    private boolean needsInteraction(LessonInteractDetail detail, int index) {
        if (!hasPlayableMedia(detail)) {
            return true;
        }

        long stopTime = NumberParser.parseLong(detail.getStopTime());
        String duration = detail.getMedia().getDuration();
        // 在duration -1 的位置暂停
        boolean isStopAtEnd = detail.isActive() &&
                stopTime > 0
                && !TextUtils.isEmpty(duration)
                && stopTime >= (NumberParser.parseLong(duration) - 1);
        if (isStopAtEnd) {
            return true;
        }

        List<LessonInteractDetailMediaInteracts> interacts = detail.getMedia().getInteracts();
        if (!StringUtils.isListEmpty(interacts)) { // 是否已有问题被作答
            boolean anyActive = false;
            for (LessonInteractDetailMediaInteracts interact : interacts) {
                if (interact == null || !interact.isActive()) {
                    continue;
                }
                anyActive = true;
                break;
            }
            return anyActive;
        }
        return false;
    }

    /**
     * Builds a new list of playable sections, and replaces each kept section's question list in
     * place with only types 2 and 3.
     */
    private List<LessonInteractDetail> filterPlayable(List<LessonInteractDetail> data) {
        List<LessonInteractDetail> resultList = new ArrayList<>();
        if (data == null) {
            return resultList;
        }

        for (LessonInteractDetail detail : data) {
            if (!isPlayable(detail)) {
                continue;
            }
            detail.getMedia().interacts = filterInteractsByType(detail.getMedia().interacts);
            resultList.add(detail);
        }
        return resultList;
    }

    /**
     * Null and every type other than 2 and 3 count as not interactive.
     */
    private boolean isInteractType(Integer type) {
        if (type == null) {
            return false;
        }

        return type == 2 || type == 3;
    }

    /**
     * Returns the question after the first answered one at or after index, null when that answered
     * one is last, and the question at index when none is answered. Example: with A answered in
     * [A, B, C] and index 0, B is returned; with only C answered, null.
     */
    private LessonInteractDetailMediaInteracts findNextInteract(int index, List<LessonInteractDetailMediaInteracts> interacts) {
        int sz = interacts.size();
        for (int i = index; i < sz; i++) {
            LessonInteractDetailMediaInteracts interact = interacts.get(i);
            if (interact == null || !interact.isActive()) {
                continue;
            }

            if ((i+1) < sz) {
                return interacts.get(i + 1);
            } else {
                return null;
            }
        }
        return interacts.get(index);
    }

    /**
     * Position of match, found by identity from index on, or 0 if absent.
     */
    private int indexOfInteract(int index, List<LessonInteractDetailMediaInteracts> interacts, LessonInteractDetailMediaInteracts match) {
        int sz = interacts.size();
        for (int i = index; i < sz; i++) {
            if (interacts.get(i) == match) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 跟读题目
     */
    private void showReadFollow(final LessonInteractDetailMedia media, final int index) {
        // Marks the visit active and shows the read-follow question; an answer leads to the result
        // fragment, not straight to the next question.
        interactionActive = true;
        Fragment fragment = ReadFollowsFragment.newInstance(lessonInfo, media.interacts, index, new SingleChoiceQuestFragment.QuestionCallback() {
            @Override
            public void onAnswerSubmitted(Fragment fragment) {
                showReadFollowResult(media, index, (ReadFollowsFragment) fragment);
            }
        });
        replaceFragment(fragment);
    }

    /**
     * The result fragment takes the original-text flag and recording result from the read-follow
     * fragment. Its answer stores it in currentFragment and continues with index + 1.
     */
    private void showReadFollowResult(final LessonInteractDetailMedia media, final int index, ReadFollowsFragment readFollowsFragment) {
        ReadFollowResultFragment resultFragment = ReadFollowResultFragment.newInstance(lessonInfo, media.interacts, index, new SingleChoiceQuestFragment.QuestionCallback() {
            @Override
            public void onAnswerSubmitted(Fragment fragment) {
                currentFragment = fragment;
                playInteraction(media, index + 1);
            }
        });
        resultFragment.setShowOriginal(readFollowsFragment.isOriginalTextShown());
        resultFragment.setResult(readFollowsFragment.getRecordResult());
        replaceFragment(resultFragment);
    }
}
