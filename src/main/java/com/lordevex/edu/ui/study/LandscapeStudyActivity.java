/*
 * Runs one lesson, or its quiz, as an ordered list of nodes, where each node is a video that may
 * be followed by single-choice or read-aloud questions. onCreate reads the lesson ids, builds the
 * views and a transition page, and requests the lesson detail; whichever of the detail response
 * and the transition page's finish comes second calls advanceInteracts with the resume index.
 * advanceInteracts either plays a node's video or, when that video part is already done, passes
 * the node's questions to playInteract, and each question callback moves on to the next question
 * and then to the next node. Past the last node, resetInteracts chooses between the quiz, the
 * exercise, the replay overlay and closing the screen. During playback a 500 ms PeriodicRunner
 * adds up watch time that reportProgress sends to the server; when a video completes in play mode
 * 1, the next lesson may be opened.
 */
package com.lordevex.edu.ui.study;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.zalvarel.lordevex.R;
import com.nd.base.DisplayUtil;
import com.nd.base.callback.DataCallback;
import com.nd.base.util.PeriodicRunner;
import com.nd.base.util.StringUtils;
import com.nd.base.util.ToastUtils;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.net.bean.InteractsFollow;
import com.lordevex.edu.net.bean.InteractsSelect;
import com.lordevex.edu.net.bean.LessonInteractDetail;
import com.lordevex.edu.net.bean.LessonInteractDetailMedia;
import com.lordevex.edu.net.bean.LessonInteractDetailMediaInteracts;
import com.lordevex.edu.net.bean.RespAppConfig;
import com.lordevex.edu.net.bean.RespConfigList;
import com.lordevex.edu.net.bean.RespCommon;
import com.lordevex.edu.net.bean.RspCourseLessonList;
import com.lordevex.edu.net.bean.RspLessonDetail;
import com.lordevex.edu.net.bean.RspLessonList;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.net.request.PublishVideoProgress;
import com.lordevex.edu.ui.feedback.VideoFeedbackActivity;
import com.lordevex.edu.ui.study.learnlesson.ReadFollowResultFragment;
import com.lordevex.edu.ui.study.learnlesson.ReadFollowsFragment;
import com.lordevex.edu.ui.study.learnlesson.SingleChoiceQuestFragment;
import com.lordevex.edu.ui.study.learnlesson.fullscreen.ReadFollowResultFullScreenFragment;
import com.lordevex.edu.ui.study.learnlesson.fullscreen.ReadFollowsFullScreenFragment;
import com.lordevex.edu.ui.study.learnlesson.fullscreen.SingleChoiceQuestFullScreenFragment;
import com.lordevex.edu.ui.video.JzPlayer;
import com.lordevex.edu.ui.video.JzPlayerLandscape;
import com.lordevex.edu.ui.video.SafeMediaSystem;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.lordevex.edu.util.NumberParser;
import com.lordevex.edu.util.UserSession;
import com.lordevex.edu.views.ItemPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandscapeStudyActivity extends CommonStudyActivity {
    
    private static String logTag = "LandscapeStudyActivity";
    
    /**
     * 当前课节信息
     */
    private PublishProgressBase.LessonInfo lessonInfo;

    /**
     * 状态管理
     */
    private int physicalOrientation = -1;
    /**
     * Updated from the resources after each configuration change and read only to build the
     * orientation log line.
     */
    private int screenOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * 控制
     */
    private boolean interactMode = false; // 是否已进入交互流程
    /**
     * Starts from the launch extra. startQuizOrExercise sets it to true when it switches a
     * finished lesson to its quiz, so the next pass through the end flow takes the exercise branch
     * instead of starting the quiz again.
     */
    private boolean quizOnly; // 是否仅做测验
    /**
     * Both flags come from the latest detail response, lesson or quiz. initTransitionPage clears
     * them, and the end flow in resetInteracts and startQuizOrExercise branches on them.
     */
    private boolean hasExercise; // 是否有练习
    private boolean hasQuiz; // 是否有测验
    /**
     * Set only by a successful detail response and cleared by initTransitionPage. The transition
     * page's onFinish starts playback only while it is true.
     */
    private boolean lessonLoaded = false; // 课节详情是否已加载完成
    
    /**
     * 上报配置
     */
    private static final long PROGRESS_INTERVAL_MS = 500; // 0.5秒间隔
    /**
     * The report threshold in ticks is this value divided by PROGRESS_INTERVAL_MS, so the default
     * 3000 gives a report every 6 ticks of 500 ms. onCompleted also uses it to cap the last
     * partial interval it adds.
     */
    private int reportIntervalMs = 3000; // 默认3秒，从配置中获取
    
    /**
     * 过渡引导页
     */
    private TransitionView transitionPage;

    /**
     * 课节交互节点列表
     */
    private List<LessonInteractDetail> interactDetails;

    /**
     * Top bar shown above the question fragments. setupEvaluateView shows it before every fragment
     * replace, and removeFragment hides it again.
     */
    private View subFragmentTop;
    private View rootView;
    /**
     * The last fragment handed back by a question callback. advanceInteracts removes it before
     * playing the next video so a question page does not cover the player.
     */
    private Fragment currentFragment;

    /**
     * Hidden as soon as playInteractVideo sets up a node's video.
     */
    private ImageView lastVideoFrame;
    private TextView titleView;
    /**
     * Hidden in initViews and when resumePlayback starts a video. It is shown when the player's
     * controls appear and for question pages, and its margins change with the requested
     * orientation.
     */
    private View titleBar;

    /**
     * Drives the whole flow: its completion, prepare, error, control-visibility and screen-state
     * callbacks are all registered in initViews.
     */
    private JzPlayerLandscape player;
    /**
     * Shown when the node list ends and the lesson has neither quiz nor exercise, or when there
     * are no nodes at all. Its button replays currentInteract.
     */
    private RelativeLayout replayOverlay; // 重播覆盖层
    private ImageView replayButton; // 重播按钮
    /**
     * Made visible for each play and hidden again by the end listener that playSahuaAnimation
     * attaches.
     */
    private LottieAnimationView sahuaAnimation; // 撒花动画

    /**
     * initViews places it vertically with adjustFullScreenButtonMargin. Tapping it switches the
     * player to full screen and the activity to landscape.
     */
    private TextView fullScreenButton; // 全屏按钮
    
    // 上报机制相关变量
    private LessonInteractDetail currentInteract; // 当前播放的视频
    /**
     * Milliseconds of real playback not yet reported. reportProgress sends only the whole seconds
     * and subtracts them only on success, so a failed report keeps the time for the next one.
     */
    private long accumulatedTimeMs = 0; // 累积观看时长（毫秒）
    /**
     * Wall-clock time of the last counted tick. It is reset on prepare and on each timer start so
     * paused or idle time is not added.
     */
    private long lastTickTimeMs = 0; // 上次定时器回调时间（毫秒）
    /**
     * Stopped on pause and on completion. startProgressTimer starts it again on resume and
     * whenever resumePlayback starts a video.
     */
    private PeriodicRunner progressTimer = new PeriodicRunner(); // 播放时长上报循环任务
    /**
     * Counts every tick, whether or not the video is playing, and goes back to 0 each time it
     * reaches the report threshold.
     */
    private int tickCount = 0; // 定时器计数（500ms为一个tick）
    
    // 列表循环控制相关变量
    private List<RspCourseLessonList.CourseLessonItem> nextLessons = new ArrayList<>(); // 需要跳转的课程列表

    /**
     * The whole chapter list from the last lesson-list response. onCompleted scans it for status 2
     * to choose the toast shown after the last video.
     */
    private List<RspCourseLessonList.CourseLessonItem> lessonItems = new ArrayList<>(); // 所有课程列表，用于找到下一个status=2的课程

    /**
     * Index into interactDetails of the node being played. Once a node's options run out, the flow
     * goes on to currentInteractIndex + 1.
     */
    private int currentInteractIndex = 0; // 当前播放的交互索引

    /**
     * 启动入口
     *
     * @param activity  调用者的 Activity 实例
     * @param courseId  课程 ID
     * @param chapterId 章节 ID
     * @param lessonId  课节 ID
     * @param quizOnly  是否仅做测验
     */
    public static void launch(Activity activity,
                                  String courseId, String chapterId,
                                  String lessonId, boolean quizOnly) {
        // These keys must match the extras read in onCreate. isQuizOnly makes onCreate request the
        // quiz detail instead of the lesson detail.
        Intent intent = new Intent(activity, LandscapeStudyActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("isQuizOnly", quizOnly);
        activity.startActivity(intent);
    }

    /**
     * 查找恢复播放的位置
     *
     * @return 恢复播放的索引位置
     */
    private int findResumeIndex() {
        // Resume is decided by the first node that is marked active or has an active option; nodes
        // with neither are passed over, and when no node qualifies playback starts at 0. A video
        // counts as finished when stopTime reaches duration minus 1: duration "120" with stopTime
        // "119" is at the end. If such a finished node has no options, resuming starts at the next
        // node, wrapping to 0 after the last one.
        if (StringUtils.isListEmpty(interactDetails)) {
            return 0; // 如果没有interacts，从头开始
        }

        // 遍历所有interacts，找到第一个未完成的
        for (int i = 0; i < interactDetails.size(); i++) {
            LessonInteractDetail interact = interactDetails.get(i);
            if (interact == null || interact.getMedia() == null) {
                continue;
            }

            // 检查是否有URL（视频节点）
            if (hasMediaUrl(interact)) {
                // 检查是否已完成
                if (interact.isActive()) {
                    // 检查stopTime是否已到达视频时长
                    long stopTimeMs = NumberParser.parseLong(interact.getStopTime());
                    String duration = interact.getMedia().getDuration();
                    boolean isAtEnd = stopTimeMs > 0 && !TextUtils.isEmpty(duration) &&
                            stopTimeMs >= NumberParser.parseLong(duration) - 1; // 允许1的误差

                    if (isAtEnd && StringUtils.isListEmpty(interact.getMedia().getInteracts())) {
                        // 视频完全播放完毕且没有互动游戏，从下一个节点开始
                        int nextIndex = i + 1;
                        return nextIndex < interactDetails.size() ? nextIndex : 0;
                    }
                    // 否则从当前节点开始
                    return i;
                }
            }

            // 对于互动游戏节点，检查interacts中的active状态
            List<LessonInteractDetailMediaInteracts> interacts = interact.getMedia().getInteracts();
            // Only the first active option is looked at. If it is the last option, the node is
            // treated as finished and resuming moves to the next node (0 after the last);
            // otherwise this node is resumed and advanceInteracts decides between video and
            // questions.
            if (!StringUtils.isListEmpty(interacts)) {
                for (int j = 0; j < interacts.size(); j++) {
                    LessonInteractDetailMediaInteracts option = interacts.get(j);
                    if (option != null && option.isActive()) {
                        if (j == interacts.size() - 1) {
                            // 最后一个选项完成，从下一个节点开始
                            int nextIndex = i + 1;
                            return nextIndex < interactDetails.size() ? nextIndex : 0;
                        } else {
                            // 还有其他选项，从当前节点开始
                            return i;
                        }
                    }
                }
            }
        }

        return 0; // 全部完成，从头开始
    }

    /**
     * 查找下一个需要播放的选项
     *
     * @param from      起始索引
     * @param interacts 交互列表
     * @return 下一个选项；已到末尾时返回 null
     */
    private LessonInteractDetailMediaInteracts findNextActiveInteract(int from, List<LessonInteractDetailMediaInteracts> interacts) {
        // Returns the option just after the first active option at or after from, or null when
        // that active option is the last one; with no active option it returns the option at from.
        // Examples: [A active, B, C] from 0 gives B; [A, B, C active] gives null; none active
        // gives A. It requires from < interacts.size(), which playInteract checks before calling.
        for (int i = from, count = interacts.size(); i < count; i++) {
            LessonInteractDetailMediaInteracts interact = interacts.get(i);
            if (interact == null || !interact.isActive()) {
                continue;
            }
            return i + 1 < count ? interacts.get(i + 1) : null;
        }
        return interacts.get(from); // 没有已完成的选项，选择起始选项
    }

    /**
     * Compares by reference, not equals. The option from findNextActiveInteract comes from the
     * same list at an index at or after from, so it is found there; 0 is returned only when
     * nothing matches.
     */
    private int indexOfInteract(int from, List<LessonInteractDetailMediaInteracts> interacts, LessonInteractDetailMediaInteracts target) {
        for (int i = from, count = interacts.size(); i < count; i++) {
            if (interacts.get(i) == target) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 获取课程所属课堂名称
     * 根据 courseId 从配置中查找
     */
    private String getClassroomName() {
        // Any parse error or other exception is logged and gives the default classroom name, so
        // the transition page always gets some text.
        try {
            RespAppConfig respAppConfig = null; // nothing in the app fetches the app config yet
            if (respAppConfig == null) {
                return "星光学堂";
            }
            String classroomName = "星光学堂";
            if (lessonInfo != null && !TextUtils.isEmpty(lessonInfo.courseId)) {
                classroomName = respAppConfig.getClassroomNameByCourseId(Integer.parseInt(lessonInfo.courseId));
                if (classroomName == null) {
                    classroomName = "星光学堂";
                }
            }
            return classroomName;
        } catch (NumberFormatException e) {
            Log.e(logTag, "Invalid courseId format: " + (lessonInfo != null ? lessonInfo.courseId : "null"), e);
            return "星光学堂";
        } catch (Exception e) {
            Log.e(logTag, "Error getting classroom name", e);
            return "星光学堂";
        }
    }

    /**
     * Called only from the end flow in resetInteracts. When a quiz exists and has not been taken,
     * it switches to portrait, shows the evaluate bar, marks quizOnly, rebuilds the transition
     * page and requests the quiz detail, then returns true so the caller stops. With an exercise
     * it opens ExerciseActivity and returns false, which lets resetInteracts close this screen;
     * with neither it returns false.
     */
    private boolean startQuizOrExercise() {
        if (!quizOnly && hasQuiz) {
            setPortraitLayout();
            setupEvaluateView();
            quizOnly = true;
            initTransitionPage();
            loadLessonDetailForQuiz();
            return true;
        } else if (hasExercise) {
            ExerciseActivity.start(activity, lessonInfo.courseId, lessonInfo.chapterId, lessonInfo.lessonId);
            return false;
        } else {
            return false;
        }
    }

    /**
     * 显示跟读点评页面
     *
     * @param media           媒体数据
     * @param index           当前交互索引
     * @param followsFragment 跟读页面
     */
    private void showReadFollowResult(LessonInteractDetailMedia media, int index, ReadFollowsFragment followsFragment) {
        // 创建跟读点评Fragment
        ReadFollowResultFragment resultFragment = ReadFollowResultFullScreenFragment.newInstance(
                lessonInfo,
                media.interacts,
                index,
                new SingleChoiceQuestFragment.QuestionCallback() {
                    // The result page's callback stores the fragment it returns and continues the
                    // same media at index + 1, so the next option, or the next node once options
                    // run out, follows the read-aloud result.
                    @Override
                    public void onAnswerSubmitted(androidx.fragment.app.Fragment fragment) {
                        // 切换到下一个Fragment
                        currentFragment = fragment;
                        // 继续下一个交互
                        playInteract(media, index + 1);
                    }
                });
        // The result page takes the follow page's original-text state and its score, so both are
        // copied before it is shown.
        resultFragment.setShowOriginal(followsFragment.isOriginalTextShown());
        resultFragment.setResult(followsFragment.getRecordResult());
        replaceFragment(resultFragment);
    }

    /**
     * A node is playable when it has either a video URL or at least one option. filterInteracts
     * and advanceInteracts both skip nodes that fail this check.
     */
    private boolean hasPlayableMedia(LessonInteractDetail interact) {
        if (interact == null) {
            return false;
        }
        LessonInteractDetailMedia media = interact.getMedia();
        if (media == null) {
            return false;
        }
        return !TextUtils.isEmpty(media.getUrl()) || !StringUtils.isListEmpty(media.getInteracts());
    }

    /**
     * Narrower than hasPlayableMedia: only a non-empty URL counts, and that is what marks a node
     * as having a video part.
     */
    private boolean hasMediaUrl(LessonInteractDetail interact) {
        if (interact == null) {
            return false;
        }
        LessonInteractDetailMedia media = interact.getMedia();
        if (media == null) {
            return false;
        }
        return !TextUtils.isEmpty(media.getUrl());
    }

    /**
     * 隐藏重播覆盖层
     */
    private void hideReplayOverlay() {
        if (replayOverlay != null) {
            replayOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * 检查视频是否已暂停
     */
    private boolean isVideoPaused() {
        // In the paused state, onResume continues playback through Jzvd.goOnPlayOnResume.
        return player != null && player.state == Jzvd.STATE_PAUSE;
    }

    /**
     * 检查视频是否停在已准备状态（锁定播放时）
     */
    private boolean isVideoPrepared() {
        // onResume sees this state when playback was locked before it started, and then forces the
        // player into the playing state.
        return player != null && player.state == Jzvd.STATE_PREPARED;
    }

    /**
     * Handles both running out of nodes and having no data. Once interactMode is set, it ends the
     * lesson: the quiz if one is available, otherwise the replay overlay or closing the screen.
     * Before that, with nodes present, it clears every active flag on nodes, options and their
     * follow and select parts, sets interactMode and starts again at node 0, so the whole lesson
     * plays as new.
     */
    private void resetInteracts() {
        if (interactMode) {
            if (startQuizOrExercise()) {
                return;
            }

            // With both flags false nothing follows, so the replay overlay is offered. The else
            // branch covers an exercise that was just opened, or a quiz already taken with no
            // exercise; in both cases the player is released before the screen closes.
            if (!hasExercise && !hasQuiz) {
                showReplayOverlay();
            } else {
                if (player != null) {
                    player.releaseSafely();
                }
                finish();

            }

            return;
        }

        // With no nodes there is nothing to reset, so replay is offered at once.
        if (StringUtils.isListEmpty(interactDetails)) {
            showReplayOverlay();
            return;
        }

        for (LessonInteractDetail interact : interactDetails) {
            interact.setActive(false);

            if (interact.getMedia() == null || interact.getMedia().interacts == null) {
                continue;
            }

            for (LessonInteractDetailMediaInteracts mediaInteract : interact.getMedia().interacts) {
                if (mediaInteract != null) {
                    mediaInteract.active = false;
                }

                InteractsFollow follow = mediaInteract.follow;
                if (follow != null) {
                    follow.active = false;
                }
                InteractsSelect select = mediaInteract.select;
                if (select != null) {
                    select.active = false;
                }
            }
        }
        // interactMode has to be true before advancing, so that reaching the end again takes the
        // finishing branch instead of another reset.
        interactMode = true;
        advanceInteracts(0);
    }

    /**
     * Shows the question top bar, connects its back arrow to onBackPressed and moves the content
     * below the status bar. It runs before every fragment replace through the replaceFragment
     * override.
     */
    private void setupEvaluateView() {
        subFragmentTop.setVisibility(View.VISIBLE);
        View evaluatedContent = findViewById(R.id.evaluateContent);
        findViewById(R.id.ivEvaluateBack).setOnClickListener(v -> onBackPressed());
        ((ViewGroup.MarginLayoutParams) evaluatedContent.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(activity);
    }


    /**
     * 暂停视频并停止进度上报
     */
    private void stopProgressReporting() {
        // A last report, carrying the current position, is sent only while the video is actually
        // playing. The timer is stopped in either case so paused time is not counted.
        if (isPlayerPlaying()) {
            reportProgress(false);
            player.pauseSafely();
        }
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    /**
     * 横屏下重置标题栏顶部边距
     */
    @Override
    public void enterFullScreen() {
        // In full screen the title bar loses the status-bar top margin that the portrait layout
        // gives it.
        super.enterFullScreen();
        if (titleBar != null) {
            ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = 0;
        }
    }

    /**
     * 播放撒花动画
     */
    private void playSahuaAnimation() {
        // Existing listeners are cleared first so repeated questions do not stack end listeners on
        // the same view.
        sahuaAnimation.setVisibility(View.VISIBLE);
        sahuaAnimation.removeAllAnimatorListeners();
        sahuaAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                sahuaAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {
            }
        });
        sahuaAnimation.playAnimation();
    }

    /**
     * 播放错误时上报
     *
     * @param errorCode   错误码
     * @param extraCode   附加错误码
     * @param url         视频地址
     * @param description 错误描述
     */
    private void reportVideoError(int errorCode, int extraCode, String url, String description) {
        // 使用Retrofit上报视频播放错误
        try {
            // 额外参数部分
            JSONObject extend = new JSONObject();
            extend.put("errorCode", errorCode);
            extend.put("extraCode", extraCode);
            // With no logged-in user, requireNonNull throws inside the try; the exception is only
            // logged and no report is sent.
            extend.put("phone", Objects.requireNonNull(UserSession.getUser()).getPhone());
            extend.put("url", url);

            // 构建请求内容
            RequestBody feedbackBody = RequestBodies
                    .builder("userId", Objects.requireNonNull(UserSession.getUser()).getId())
                    .add("type", String.valueOf(2))
                    .add("courseId", lessonInfo.courseId)
                    .add("chapterId", lessonInfo.chapterId)
                    .add("lessonId", lessonInfo.lessonId)
                    .add("category", "VIDEO_PLAYBACK_ERROR")
                    .add("description", description)
                    .addObject("extend", extend)
                    .build();
            Log.d("Feedback", "上报内容: " + feedbackBody.toString());

            // In onFailure, error code "-1" shows a network message and keeps the screen open; any
            // other failure shows a check-failed message and closes it.
            ApiClient.subscribe(ApiClient.getApi().submitFeedback(feedbackBody), new DataCallback<RespCommon>() {
                @Override
                public void onSuccess(RespCommon response) {
                    ToastUtils.showCustomToast("反馈成功");
                    // The screen closes after any answer from the server, valid or not. On a
                    // network error only a toast is shown.
                    finish();
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    Log.e("Feedback", "上报失败: " + errorMessage);
                    if ("-1".equals(errorCode)) {
                        ToastUtils.showCustomToast("视频播放失败，请检查网络连接");
                    } else {
                        ToastUtils.showCustomToast("校验失败");
                        finish();
                    }
                }
            });

        } catch (
                Exception e) {
            Log.e("Feedback", "构建请求失败", e);
        }
    }

    /**
     * 从接口请求课节列表数据
     */
    private void loadCourseLessons() {
        // Prepares nextLessons for the completion handler. It finds the current lesson in the
        // chapter list by id and keeps at most one later lesson: the first with type 1, status 0
        // or 1, and a classroom. If the current id is not in the list, nextLessons stays empty. A
        // failed request only shows the error toast.
        if (lessonInfo == null) {
            Log.e(logTag, "课程信息为空，无法请求课节列表");
            return;
        }

        ApiClient.subscribe(ApiClient.getApi().getCourseLessons(lessonInfo.courseId, lessonInfo.chapterId),
                new DataCallback<RspLessonList>() {
                    @Override
                    public void onSuccess(RspLessonList rspCourseLesson) {
                        try {
                            if (rspCourseLesson != null && rspCourseLesson.data != null) {
                                List<RspCourseLessonList.CourseLessonItem> rawList = rspCourseLesson.data;
                                // 将原始数据保存到成员变量中，用于后续找到下一个status=2的课程
                                lessonItems.clear();
                                // The full list is kept even when the current lesson is not found,
                                // because the completion handler scans all of it for status 2.
                                lessonItems.addAll(rawList);

                                // 清空之前的数据
                                nextLessons.clear();

                                // 获取当前课程的lessonId
                                int currentLessonId = NumberParser.parseInt(lessonInfo.lessonId);

                                // 找到当前课程的位置
                                int currentIndex = -1;
                                for (int i = 0; i < rawList.size(); i++) {
                                    if (rawList.get(i).getId() == currentLessonId) {
                                        currentIndex = i;
                                        break;
                                    }
                                }

                                // Example: ids [5, 6, 7] with current lesson 5, where 6 has status
                                // 2 and 7 has type 1, status 0 and a classroom. Lesson 6 is
                                // skipped and logged, and nextLessons becomes [7].
                                if (currentIndex >= 0) {
                                    // 从下一个索引开始找到第一个同时满足三个条件的课程
                                    for (int i = currentIndex + 1; i < rawList.size(); i++) {
                                        RspCourseLessonList.CourseLessonItem lesson = rawList.get(i);
                                        // 检查条件：type == 1 && (status == 0 || status == 1) && hasClassroom == true
                                        if (lesson.getType() == 1 &&
                                                (lesson.getStatus() == 0 || lesson.getStatus() == 1) &&
                                                lesson.isHasClassroom()) {

                                            // 找到第一个符合条件的课程，只跳转这一个
                                            nextLessons.add(lesson);
                                            Log.d(logTag, "找到符合条件的下一个课节: ID=" + lesson.getId() +
                                                    ", type=" + lesson.getType() + ", status=" + lesson.getStatus() +
                                                    ", hasClassroom=" + lesson.isHasClassroom());
                                            break; // 找到第一个就退出循环，不再处理后续课程
                                        } else {
                                            Log.d(logTag, "跳过不符合条件的课节: ID=" + lesson.getId() +
                                                    ", type=" + lesson.getType() + ", status=" + lesson.getStatus() +
                                                    ", hasClassroom=" + lesson.isHasClassroom());
                                        }
                                    }
                                }

                                Log.d(logTag, "课节列表数据构造完成，当前课节ID: " + currentLessonId + ", 下一个课节数量: " + nextLessons.size());
                            } else {
                                Log.w(logTag, "课节列表数据为空");
                            }
                        } catch (Exception e) {
                            Log.e(logTag, "解析课节列表数据失败", e);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        Log.e(logTag, "请求课节列表失败: " + errorMessage);
                        ToastUtils.showCustomToast(errorMessage);
                    }
                });
    }

    /**
     * 请求课前测试和课后测试的数据
     */
    private void loadLessonDetailForQuiz() {
        // Sends the same lesson ids to the quiz detail endpoint. Unlike loadLessonDetail, it does
        // not request the chapter lesson list, and on failure it shows a fixed message instead of
        // the server's.
        RequestBody body = RequestBodies.lessonBody(lessonInfo.courseId, lessonInfo.chapterId, lessonInfo.lessonId);
        ApiClient.subscribe(ApiClient.getApi().getQuizLessonDetail(body), new DataCallback<RspLessonDetail>() {
            @Override
            public void onSuccess(RspLessonDetail rspLessonDetail) {
                // lessonLoaded lets the transition page's onFinish start playback. Playback
                // starts here only when the page is already hidden; otherwise onFinish starts it.
                lessonLoaded = true;
                // These flags are overwritten from the quiz response, and the end flow reads them
                // once the quiz nodes are finished.
                hasExercise = rspLessonDetail.hasExercise();
                hasQuiz = rspLessonDetail.hasQuiz();
                titleView.setText(rspLessonDetail.getLessonName());
                if (!StringUtils.isListEmpty(rspLessonDetail.data)) {
                    // The filtered list replaces interactDetails, so every later index refers to
                    // playable nodes only.
                    interactDetails = filterInteracts(rspLessonDetail.data);
                    if (!transitionPage.isVisible()) {
                        advanceInteracts(findResumeIndex());
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ToastUtils.showCustomToast("请求失败，请稍后重试");
            }
        });
    }

    /**
     * Normal, non-quiz detail request. It uses the same start hand-off as the quiz request: the
     * later of this callback and the transition page's finish starts playback at findResumeIndex.
     * Only this request also loads the chapter list that list-loop playback needs.
     */
    private void loadLessonDetail() {
        RequestBody body = RequestBodies.lessonBody(lessonInfo.courseId, lessonInfo.chapterId, lessonInfo.lessonId);
        ApiClient.subscribe(ApiClient.getApi().lessonDetail(body), new DataCallback<RspLessonDetail>() {
            @Override
            public void onSuccess(RspLessonDetail rspLessonDetail) {
                lessonLoaded = true;
                hasExercise = rspLessonDetail.hasExercise();
                hasQuiz = rspLessonDetail.hasQuiz();
                titleView.setText(rspLessonDetail.getLessonName());

                // 请求课节列表数据
                loadCourseLessons();

                // With empty data, interactDetails keeps its previous value and nothing starts
                // here; an onFinish after this would find no nodes, and advanceInteracts would
                // treat a null list as finished.
                if (!StringUtils.isListEmpty(rspLessonDetail.data)) {
                    interactDetails = filterInteracts(rspLessonDetail.data);
                    if (!transitionPage.isVisible()) {
                        advanceInteracts(findResumeIndex());
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ToastUtils.showCustomToast(errorMessage);
            }
        });
    }

    /**
     * 调整全屏按钮的边距
     */
    private void adjustFullScreenButtonMargin() {
        // Runs once from initViews using the screen size at that time; it does not run again on
        // rotation.
        if (fullScreenButton != null) {
            // 获取屏幕尺寸
            int screenWidth = DisplayUtil.getScreenWidth();
            int screenHeight = DisplayUtil.getScreenHeight();

            // 按长边的一半计算距离顶部的高度
            int longSide = Math.max(screenWidth, screenHeight);
            int shortSide = Math.min(screenWidth, screenHeight);
            // 再加上16:9视频高度的2/3
            int videoHeight = shortSide / 16 * 9;
            // With integer math on a 1080 x 2340 screen, shortSide / 16 * 9 is 67 * 9 = 603. Two
            // thirds of that is 402, and adding half the long side, 1170, gives a top margin of
            // 1572 px.
            int topMeasure = (videoHeight * 2) / 3 + (longSide / 2);

            // 设置全屏按钮的边距
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fullScreenButton.getLayoutParams();
            layoutParams.topMargin = topMeasure;

            fullScreenButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * 判断节点的视频部分是否已完成：
     * 没有视频、视频已播放到结尾，或已有完成的交互时返回 true
     *
     * @param interact   交互节点
     * @param mediaOrder 节点索引
     * @return 视频部分是否已完成
     */
    private boolean isInteractDone(LessonInteractDetail interact, int mediaOrder) {
        // A node with no video URL counts as done, so advanceInteracts goes straight to its
        // questions.
        if (!hasMediaUrl(interact)) {
            return true;
        }

        long stopTime = NumberParser.parseLong(interact.getStopTime());
        String duration = interact.getMedia().getDuration();
        // Example: active, duration "120", stopTime "119", and 119 >= 120 - 1, so the video is
        // done. An active node with stopTime 0 is not done here unless one of its options is
        // active.
        if (interact.isActive() && stopTime > 0 && !TextUtils.isEmpty(duration) && stopTime >= NumberParser.parseLong(duration) - 1) {
            return true;
        }

        List<LessonInteractDetailMediaInteracts> interacts = interact.getMedia().getInteracts();
        if (!StringUtils.isListEmpty(interacts)) {
            for (LessonInteractDetailMediaInteracts option : interacts) {
                if (option == null || !option.isActive()) {
                    continue;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * 显示重播覆盖层
     */
    private void showReplayOverlay() {
        if (replayOverlay != null) {
            replayOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置为竖屏布局
     */
    private void resetPortraitLayout() {
        // Immersive mode is applied again because an orientation change can bring the system bars
        // back; then the title bar is placed below the status bar.
        enterImmersiveMode();
        // 标题栏顶部留出状态栏高度
        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(activity);
    }

    /**
     * The top bar is hidden before the fragment is removed so it does not stay over the video once
     * the question page is gone.
     */
    @Override
    public void removeFragment(androidx.fragment.app.Fragment fragment) {
        hideSubFragmentTopInternal();
        super.removeFragment(fragment);
    }

    /**
     * 开启交互选项，展示
     *
     * @param media         媒体数据
     * @param interactIndex 起始交互索引
     */
    private void playInteract(LessonInteractDetailMedia media, int interactIndex) {
        // An index past the options means the node is finished, and the flow moves to the node
        // after currentInteractIndex. A select option takes precedence over follow, and an option
        // with neither shows nothing and does not advance.
        List<LessonInteractDetailMediaInteracts> interacts = media.getInteracts();
        if (interacts == null || interacts.size() <= interactIndex) {
            advanceInteracts(currentInteractIndex + 1);
            return;
        }
        // 找到下一个需要播放的选项
        LessonInteractDetailMediaInteracts nextInteract = findNextActiveInteract(interactIndex, interacts);
        if (nextInteract == null) {
            // 如果没有下一个选项了，播放下一个节点
            advanceInteracts(currentInteractIndex + 1);
            return;
        }

        // Both question kinds switch to portrait and show the title bar. The index given to the
        // fragment is the option's position found by reference, not interactIndex, because
        // answered options may have been skipped.
        if (nextInteract.select != null) {
            titleBar.setVisibility(View.VISIBLE);
            setPortraitLayout();
            showSingleChoice(media, indexOfInteract(interactIndex, interacts, nextInteract));
        } else if (nextInteract.follow != null) {
            titleBar.setVisibility(View.VISIBLE);
            setPortraitLayout();
            showFollowFullScreen(media, indexOfInteract(interactIndex, interacts, nextInteract));
        }
    }

    /**
     * Every fragment swap first sets up the evaluate top bar, so question pages always open with
     * it visible.
     */
    @Override
    public void replaceFragment(int containerId, androidx.fragment.app.Fragment fragment, Bundle args) {
        setupEvaluateView();
        super.replaceFragment(containerId, fragment, args);
    }

    /**
     * 播放下一个节点，也可以指定从第几个节点开始播放
     *
     * @param interactIndex 起始节点索引
     */
    private void advanceInteracts(int interactIndex) {
        // A null list, meaning no detail loaded, is treated as finished: interactMode is forced on
        // so resetInteracts takes the end flow instead of resetting flags.
        if (interactDetails == null) {
            interactMode = true;
            resetInteracts();
            return;
        }
        // 超出范围，进入结束流程
        if (interactIndex >= interactDetails.size()) {
            resetInteracts();
            return;
        }

        // The first playable node at or after the index becomes current, and the loop stops there.
        // When none qualifies, nothing starts.
        for (int i = interactIndex; i < interactDetails.size(); i++) {
            LessonInteractDetail interact = interactDetails.get(i);
            if (!hasPlayableMedia(interact)) { // 只能播放有媒体的节点，忽略
                continue;
            }

            currentInteractIndex = i; // 更新当前播放的交互索引

            // A finished video goes straight to the questions from option 0, and
            // findNextActiveInteract then picks the option after the last answered one. Otherwise
            // any open question page is removed and the video plays.
            if (isInteractDone(interact, i)) { // 该节点视频是否完成
                playInteract(interact.getMedia(), 0);
            } else {
                if (currentFragment != null) { // 隐藏弹窗
                    removeFragment(currentFragment);
                }
                playInteractVideo(interact);
            }
            break;
        }
    }

    /**
     * 从上次停止的位置继续播放，并启动时长统计
     */
    private void resumePlayback() {
        // Seeks to the node's stopTime in seconds: "42.7" parses to 42 and seeks to 42000 ms.
        // accumulatedTimeMs is cleared so the first report covers only this session.
        if (player != null && currentInteract != null) {
            // 重置累积时间
            accumulatedTimeMs = 0;
            titleBar.setVisibility(View.GONE);

            // Playback is enabled again here after onCompleted disabled it for the previous video.
            player.setCanPlayVideo(true);
            interactMode = true;
            int startPoint = (int) NumberParser.parseDouble(currentInteract.getStopTime());
            player.seekToProgress(startPoint * 1000);
            // 记录开始播放时间
            startProgressTimer();
        }
    }

    /**
     * 播放交互视频
     *
     * @param interact 交互节点
     */
    private void playInteractVideo(LessonInteractDetail interact) {
        // currentInteract is set first because reportProgress, the completion handler and the
        // replay button all read it.
        currentInteract = interact; // 保存当前播放的交互对象

        try {
            // 获取当前屏幕方向
            getRequestedOrientation();
            lastVideoFrame.setVisibility(View.GONE);

            // 视频清晰度
            LessonInteractDetailMedia media = interact.getMedia();
            if (media != null && media.getMediaList() != null && !media.getMediaList().isEmpty()) {
                // With a media list, quality choices are offered; without one, null hides the
                // quality button.
                player.setQualityOptions(media.getMediaList());
                player.showQualityOptions();
                Log.d(logTag, "Set quality options from media list, count: " + media.getMediaList().size());
            } else {
                // 如果没有 media_list，设置为 null，不显示清晰度按钮
                player.setQualityOptions(null);
                Log.d(logTag, "No quality options available, quality button will be hidden");
            }

            // 设置视频资源
            player.setUp(media.getUrl(), "", 0, SafeMediaSystem.class);

            // 继续播放
            resumePlayback();

        } catch (Exception e) {
            // Any exception during setup, such as a node without media, is printed and the video
            // does not start.
            e.printStackTrace();
        }
    }

    /**
     * 初始化过渡引导页
     */
    private void initTransitionPage() {
        // 初始化状态
        lessonLoaded = false;
        // Clearing these flags keeps onFinish from starting playback until a detail response
        // sets lessonLoaded again.
        hasQuiz = false;
        hasExercise = false;

        // 根据是否仅做测验选择样式: a lesson shows its classroom name, a quiz the plain page
        if (!quizOnly) {
            ((TextView) findView(R.id.tvTrans)).setText(getClassroomName());
        }

        // 初始化过渡引导页
        transitionPage = new TransitionView(findView(R.id.rlTransitionPage), true, new TransitionView.TransitionListener() {
            // onFinish starts playback only if the detail has already arrived; otherwise the
            // detail callback starts it when it finds the page hidden.
            @Override
            public void onFinish() {
                if (lessonLoaded) {
                    advanceInteracts(findResumeIndex());
                }
            }
        });
    }

    /**
     * 上报播放进度
     *
     * @param isCompleted 是否已完成
     */
    private void reportProgress(boolean isCompleted) {
        // stopTime is sent in whole seconds: the current position while playing, or the full
        // duration on completion, with status "1" or "0". Example: 3400 ms accumulated sends
        // readTime "3"; on success 3000 ms is subtracted and 400 ms carries over to the next
        // report. currentInteract and player must be set before this is called.
        PublishVideoProgress publishVideoProgress = new PublishVideoProgress(lessonInfo, String.valueOf(currentInteract.getId()));
        publishVideoProgress.status = isCompleted ? "1" : "0";
        if (!isCompleted) {
            publishVideoProgress.stopTime = String.valueOf(player.getCurrentPositionWhenPlaying() / 1000);
        } else {
            publishVideoProgress.stopTime = String.valueOf(player.getCurrMediaDuration() / 1000);
        }
        final long readSeconds = accumulatedTimeMs / 1000;
        publishVideoProgress.readTime = String.valueOf(readSeconds);
        ApiClient.subscribe(RequestBodies.requestObservable(publishVideoProgress), new DataCallback<RespCommon>() {
            @Override
            public void onSuccess(RespCommon response) {
                accumulatedTimeMs -= readSeconds * 1000;
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the transition page shows, back finishes at once; elsewhere the exit is confirmed.
        if (!transitionPage.isVisible()) {
            showExitConfirmDialog();
            return;
        }
        finish();
    }


    /**
     * The player's screen mode follows the new orientation only once a data source is set, but the
     * activity layout follows it in both cases.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前是横屏
            if (player != null && player.jzDataSource != null) {
                player.setScreen(Jzvd.SCREEN_FULLSCREEN);
            }
            enterFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 当前是竖屏
            if (player != null && player.jzDataSource != null) {
                player.setScreen(Jzvd.SCREEN_NORMAL);
            }
            resetPortraitLayout();
        }

        // 更新当前屏幕方向
        screenOrientation = getResources().getConfiguration().orientation;

        // 打印方向变化信息
        String physicalOrientationText = physicalOrientation == Configuration.ORIENTATION_PORTRAIT ? "物理竖屏" : "物理横屏";
        String screenOrientationText = screenOrientation == Configuration.ORIENTATION_PORTRAIT ? "屏幕竖屏" : "屏幕横屏";
        Log.d(logTag, "onConfigurationChanged: " + physicalOrientationText + " " + screenOrientationText);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is closed rather than restored: the question fragments get their
        // lesson, question and callback only as fields, which a restore does not bring back.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // 从配置中获取上报间隔
        RespConfigList respConfigList = null; // nothing in the app fetches the config list yet
        // Without a positive frequency from the config, reportIntervalMs keeps its 3000 ms
        // default.
        if (respConfigList != null && respConfigList.getCourseReportFrequency() > 0) {
            reportIntervalMs = respConfigList.getCourseReportFrequency() * 1000;
        }
        enterImmersiveMode();
        StatusBarUtils.setStatusBarLightMode(activity, true);

        // 获取启动参数
        lessonInfo = new PublishProgressBase.LessonInfo();
        lessonInfo.courseId = getIntent().getStringExtra("courseId");
        lessonInfo.chapterId = getIntent().getStringExtra("chapterId");
        lessonInfo.lessonId = getIntent().getStringExtra("lessonId");
        quizOnly = getIntent().getBooleanExtra("isQuizOnly", false);
        setContentView(getLayoutId());

        // Views and the transition page must exist before the detail request, because both detail
        // callbacks read titleView and transitionPage.
        initViews();
        initTransitionPage();

        if (quizOnly) {
            loadLessonDetailForQuiz();
        } else {
            loadLessonDetail();
        }

        sahuaAnimation = findViewById(R.id.lottieSahua);

        setPortraitLayout();    }

    /**
     * Playback is locked while the screen is paused and unlocked in onResume.
     * stopProgressReporting then sends a last report if the video was playing and stops the timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.lockPlayback();
        }
        stopProgressReporting();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.unlockPlayback();
        }
        // There are two ways to continue: a paused video resumes through Jzvd, and a video left
        // prepared, because it was locked before starting, is moved to playing. Both restart the
        // timer; in any other state it stays stopped.
        if (player != null && isVideoPaused()) {
            Jzvd.goOnPlayOnResume();
            // 统计播放时长
            startProgressTimer();
        } else if (player != null && isVideoPrepared()) {
            // 如果视频处于暂停状态，继续播放
            player.onStatePlaying();
            // 重新启动进度定时器
            startProgressTimer();
        }
    }

    /**
     * The player is released only when the screen is finishing, so a stop caused by leaving the
     * app keeps it for onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (player != null) {
                player.releaseSafely();
            }
        }
    }

    
    /**
     * 构造课程课节数组
     * 将传入的课节按照指定格式构造成JSONArray
     * 
     * @return 构造的JSONArray
     */
    @SuppressWarnings("unused")
    private JSONArray buildLessonJsonArray(List<RspCourseLessonList.CourseLessonItem> items) {
        JSONArray lessonArray = new JSONArray();
        
        try {
            for (RspCourseLessonList.CourseLessonItem item : items) {
                JSONObject lessonObject = new JSONObject();
                
                // courseId 使用主课程的ID
                lessonObject.put("courseId", lessonInfo.courseId);
                
                // chapterId 使用主课程的章节ID
                lessonObject.put("chapterId", lessonInfo.chapterId);
                
                // lessonId 使用遍历item的id
                lessonObject.put("lessonId", String.valueOf(item.getId()));
                
                lessonArray.put(lessonObject);
            }
        } catch (Exception e) {
            Log.e(logTag, "构造课节数组失败", e);
        }
        
        return lessonArray;
    }


    /**
     * 交互-跟读
     *
     * @param media         媒体数据
     * @param interactIndex 交互索引
     */
    private void showFollowFullScreen(LessonInteractDetailMedia media, int interactIndex) {
        // 更新评测类型标题
        TextView evaluateType = findViewById(R.id.tvEvaluateType);
        // The evaluate title sits in the top bar; the null check covers a layout without it.
        if (evaluateType != null) {
            evaluateType.setText("聆听音频 大声跟读");
        }
        interactMode = true;

        // The fragment passed to onAnswerSubmitted is cast to ReadFollowsFragment, so it must be the follow
        // page. The result page then continues at interactIndex + 1.
        replaceFragment(ReadFollowsFullScreenFragment.newInstance(lessonInfo, media.interacts, interactIndex, new SingleChoiceQuestFragment.QuestionCallback() {
            @Override
            public void onAnswerSubmitted(androidx.fragment.app.Fragment fragment) {
                // 切换到跟读点评Fragment
                showReadFollowResult(media, interactIndex, (ReadFollowsFragment) fragment);
            }
        }));
    }

    /**
     * 设置横屏布局
     */
    private void setLandscapeLayout() {
        // Requests landscape and uses wider left margins, 44 and 40 dp, for the title bar and
        // title; the portrait and sensor layouts use 8 dp.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        enterFullScreen();

        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(44.0f);
        ((ViewGroup.MarginLayoutParams) titleView.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(40.0f);
    }

    /**
     * 设置竖屏布局
     */
    private void setPortraitLayout() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resetPortraitLayout();
        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(8.0f);
        ((ViewGroup.MarginLayoutParams) titleView.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(8.0f);
    }

    /**
     * 显示单选择题弹窗
     *
     * @param media         媒体数据
     * @param interactIndex 交互索引
     */
    private void showSingleChoice(LessonInteractDetailMedia media, int interactIndex) {
        // After an answer, the callback stores the fragment and continues at interactIndex + 1; if
        // that index is past the options, playInteract moves to the next node.
        TextView evaluateType = findViewById(R.id.tvEvaluateType);
        if (evaluateType != null) {
            evaluateType.setText("请选择正确的答案");
        }
        interactMode = true;
        replaceFragment(
                SingleChoiceQuestFullScreenFragment.newInstance(
                        lessonInfo,
                        media.interacts,
                        interactIndex,
                        new SingleChoiceQuestFragment.QuestionCallback() {
                            @Override
                            public void onAnswerSubmitted(androidx.fragment.app.Fragment fragment) {
                                currentFragment = fragment;
                                playInteract(media, interactIndex + 1);
                            }

                            @Override
                            public void onPrepare() {
                                // onPrepare is where the question page asks for the confetti
                                // animation.
                                playSahuaAnimation();
                            }
                        }));
    }

    /**
     * 设置随传感器旋转的布局
     */
    private void setSensorLandscapeLayout() {
        // Rotation follows the sensor, but the margins and status-bar offset are the portrait
        // ones.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        resetPortraitLayout();
        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(8.0f);
        ((ViewGroup.MarginLayoutParams) titleView.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(8.0f);
    }

    /**
     * The layout must contain every id looked up in initViews and setupEvaluateView.
     */
    public int getLayoutId() {
        return R.layout.activity_landscape_learn;
    }

    @Override
    public int getContainerId() {
        // replaceFragment places question pages in this container, over the player.
        return R.id.frmFragmentContainer;
    }

    /**
     * Registers every player listener and button handler that the playback flow relies on, so it
     * must run before any detail response can start a video.
     */
    public void initViews() {
        subFragmentTop = findView(R.id.rlSubFragmentTop);
        titleBar = findView(R.id.rlTitle);
        player = findViewById(R.id.video_view);
        rootView = findViewById(R.id.rlRoot);
        titleBar.setVisibility(View.GONE);
        lastVideoFrame = findViewById(R.id.ivLastVideoFrame);
        titleView = findViewById(R.id.tvTitle);
        fullScreenButton = findViewById(R.id.tvFullScreen);

        // 初始化重播相关控件
        replayOverlay = findViewById(R.id.rlReplayOverlay);
        replayButton = findViewById(R.id.ivReplayButton);

        // 设置重播按钮点击事件
        replayButton.setOnClickListener(v -> {
            // Resets speed to normal and restarts the current node through playInteractVideo,
            // which seeks to the node's stored stopTime.
            hideReplayOverlay();
            Log.d(logTag, "点击重播按钮，重置倍速为默认1.0x");
            if (player != null) {
                player.setNormalSpeed();
            }
            if (currentInteract != null) {
                playInteractVideo(currentInteract);
            }
        });

        // 设置全屏按钮点击事件
        fullScreenButton.setOnClickListener(v -> {
            player.setScreen(Jzvd.SCREEN_FULLSCREEN);
            setLandscapeLayout();
        });

        // 调整全屏按钮的边距
        adjustFullScreenButtonMargin();

        View back = findView(R.id.ivBack);
        // 需要动态赋一个状态栏的高度作为topMargin
        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(activity);
        // A landscape request is undone before back navigation, so the first press returns to
        // portrait and the second asks to exit.
        back.setOnClickListener(v -> {
            // 首先判断横竖屏状态，横屏时先退出为竖屏，竖屏再关闭页面
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setPortraitLayout();
            } else {
                onBackPressed();
            }
        });

        // 设置视频播放完毕监听器
        player.setPlayStatusChangeListener(new JzPlayer.PlayStatusListener() {
            @Override
            public void onCompleted() {
                // Playback stays disabled until resumePlayback starts the next video.
                player.setCanPlayVideo(false);
                // 结束前上报最后一次时长
                final long sinceLastTickMs = Math.min(System.currentTimeMillis() -
                        lastTickTimeMs, reportIntervalMs);
                // sinceLastTickMs is the time since the last tick, capped
                // at reportIntervalMs; a tick 400 ms ago adds 400.
                accumulatedTimeMs += sinceLastTickMs;
                reportProgress(true);
                progressTimer.stop();
                
                // 检查是否需要列表循环跳转
                if (player != null && player.getCurrentPlayMode() == 1
                        && nextLessons != null && !nextLessons.isEmpty()) {
                    // Only the first qualifying lesson from loadCourseLessons is used. landMode
                    // chooses this landscape screen or the portrait lesson screen, and this screen
                    // closes either way.
                    RspCourseLessonList.CourseLessonItem nextLesson = nextLessons.get(0);
                    String nextLessonId = String.valueOf(nextLesson.getId());
                    Log.d(logTag, "列表循环模式：准备跳转到下一个课节，lessonId: " + nextLessonId + ", landMode: " + nextLesson.isLandMode());
                    
                    // 根据 landMode 字段选择跳转的 Activity
                    if (nextLesson.isLandMode()) {
                        // 跳转到 LandscapeStudyActivity（横屏学习）
                        LandscapeStudyActivity.launch(activity, lessonInfo.courseId, lessonInfo.chapterId, nextLessonId, false);
                    } else {
                        // 跳转到 LessonStudyActivity（竖屏学习）
                        LessonStudyActivity.start(activity, lessonInfo.courseId, lessonInfo.chapterId, nextLessonId);
                    }
                    
                    // 关闭当前页面
                    finish();
                } else if (player != null && player.getCurrentPlayMode() == 1
                        && (nextLessons == null || nextLessons.isEmpty())) {
                    // 已经是最后一个视频，显示提示并退出
                    // 检查lessonItems中是否存在status=2的课程
                    boolean hasLockedLesson = false;
                    // The whole chapter is scanned, not just the lessons after the current one;
                    // any status 2 lesson switches the toast text.
                    for (RspCourseLessonList.CourseLessonItem item : lessonItems) {
                        if (item.getStatus() == 2) {
                            hasLockedLesson = true;
                            break;
                        }
                    }
                    
                    Log.d(logTag, "列表循环模式：已是最后一个视频，退出");
                    if (hasLockedLesson) {
                        ToastUtils.showCustomToast("已播完当前解锁列表");
                        Log.d(logTag, "检测到有status=2的课节，显示解锁列表提示");
                    } else {
                        ToastUtils.showCustomToast("已播完当前章节");
                        Log.d(logTag, "未检测到status=2的课节，显示章节提示");
                    }
                    finish();
                } else {
                    // 其他情况：继续当前节点的交互
                    playInteract(currentInteract.getMedia(), 0);
                }
            }

            @Override
            public void onPrepared() {
                // 更新最后时间
                accumulatedTimeMs = 0;
                // A freshly prepared video starts counting from zero at the current time.
                lastTickTimeMs = System.currentTimeMillis();
            }
        });

        // 设置控制状态变化监听器
        player.setControlStateChangeListener(new JzPlayer.ControlStateListener() {
            @Override
            public void onControlStateChanged(boolean visible) {
                // The title bar shows and hides together with the player's controls.
                titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });

        // 错误上报
        player.setOnErrorListener((errorCode, extraCode, url, description) -> {
            reportVideoError(errorCode, extraCode, url, description);
        });

        // 监听屏幕方向改变事件
        player.setPlayerListener(new JzPlayerLandscape.ScreenChangeListener() {
            @Override
            public void onScreenChanged(int screenState) {
                // SCREEN_NORMAL gives the portrait layout, SCREEN_FULLSCREEN the landscape one,
                // and any other state the sensor-driven layout.
                if (screenState == Jzvd.SCREEN_NORMAL) {
                    setPortraitLayout();
                } else if (screenState == Jzvd.SCREEN_FULLSCREEN) {
                    setLandscapeLayout();
                } else {
                    setSensorLandscapeLayout();
                }
            }
        });

        // 设置右上角反馈按钮点击事件
        ImageView feedback = findView(R.id.tvFeedback);
        feedback.setOnClickListener(v -> {
            ItemPopupWindow menu = new ItemPopupWindow(this);
            menu.setWidth(DisplayUtil.dpIntToPx(100));
            // The height fits two 30 dp rows plus 5 dp, matching the two menu items below.
            menu.setHeight(DisplayUtil.dpIntToPx(30) * 2 + DisplayUtil.dpIntToPx(5));
            menu.setOnItemSelectListener(position -> {
                        switch (position) {
                            case 0 -> {
                                // The share page is opened in the in-app web screen with the
                                // course id in its redirect path.
                                String shareUrl = UrlConfig.webBaseUrl() + "user/sms?redirect=/course/detail?id=" + lessonInfo.courseId;
                                CommWebActivity.start(activity, shareUrl);
                            }
                            case 1 -> {
                                // 启动播放反馈
                                if (lessonInfo != null) {
                                    // The player's current position is passed so the feedback
                                    // refers to the moment being watched.
                                    VideoFeedbackActivity.startWithLesson(activity, VideoFeedbackActivity.videoType, lessonInfo.courseId, lessonInfo.chapterId
                                            , lessonInfo.lessonId, player.getCurrentPositionWhenPlaying());
                                } else {
                                    // 没有课程信息时使用默认值
                                    VideoFeedbackActivity.startWithLesson(activity, VideoFeedbackActivity.videoType, "0", "0", "0", player.getCurrentPositionWhenPlaying());
                                }
                            }
                            default -> {
                            }
                        }
                    });
            menu.showItemsBelow(v, new String[]{"分享", "播放反馈"}, null);
        });
    }

    // ========== 上报机制相关方法 ==========

    /**
     * 启动播放时长上报 - 开始上报循环
     */
    private void startProgressTimer() {
        // 记录开始播放时间
        lastTickTimeMs = System.currentTimeMillis();
        // The first tick comes after 500 ms and then one every 500 ms. A playing tick adds the
        // elapsed wall time capped at 1000 ms, so a 2500 ms stall counts as 1000; a non-playing
        // tick only moves lastTickTimeMs forward.
        progressTimer.startDelayedRepeating(new Runnable() {
            @Override
            public void run() {
                // 计数加一
                tickCount++;
                // 增加累积时间
                if (isPlayerPlaying()) {
                    long currentTimeMs = System.currentTimeMillis();
                    long readTimeMs = Math.min(currentTimeMs - lastTickTimeMs, 1000);
                    accumulatedTimeMs += readTimeMs;
                    lastTickTimeMs = currentTimeMs;
                } else {
                    lastTickTimeMs = System.currentTimeMillis();
                }
                // 达到上报间隔时
                if (tickCount >= (reportIntervalMs / PROGRESS_INTERVAL_MS)) {
                    tickCount = 0;
                    if (isPlayerPlaying()) {
                        reportProgress(false);
                    }
                }
            }
        }, PROGRESS_INTERVAL_MS, PROGRESS_INTERVAL_MS);
    }

    /**
     * 过滤出可以进行自动交互的节点信息
     *
     * @param datas 原始节点列表
     * @return 有可播放内容的节点列表
     */
    private List<LessonInteractDetail> filterInteracts(List<LessonInteractDetail> datas) {
        // Keeps playable nodes and replaces each node's option list with only type 2 or 3 options,
        // changing the response objects in place. A node kept only for its options can end up with
        // none, and advanceInteracts then skips it.
        List<LessonInteractDetail> detailItems = new ArrayList<>();
        if (datas == null) {
            return detailItems;
        }
        for (LessonInteractDetail item : datas) {
            if (!hasPlayableMedia(item)) {
                continue;
            }
            item.getMedia().interacts = filterInteractOptions(item.getMedia().interacts);
            detailItems.add(item);
        }
        return detailItems;
    }

    /**
     * A null list stays null. Null entries and options of any other type are dropped, and the
     * order is kept.
     */
    private List<LessonInteractDetailMediaInteracts> filterInteractOptions(List<LessonInteractDetailMediaInteracts> options) {
        if (options == null) {
            return null;
        }
        List<LessonInteractDetailMediaInteracts> keptOptions = new ArrayList<>();
        for (LessonInteractDetailMediaInteracts option : options) {
            if (option == null) {
                continue;
            }
            if (!isInteractType(option.getType())) {
                continue;
            }
            keptOptions.add(option);
        }
        return keptOptions;
    }

    /**
     * The null check comes before the comparison, so a missing type is dropped instead of unboxed.
     */
    private boolean isInteractType(Integer type) {
        if (type == null) {
            return false;
        }
        return type == 2 || type == 3;
    }

    /**
     * Used by the timer, stopProgressReporting and the periodic report, so a missing player counts
     * as not playing.
     */
    private boolean isPlayerPlaying() {
        return player != null && player.isMediaPlaying();
    }

    private void hideSubFragmentTopInternal() {
        subFragmentTop.setVisibility(View.GONE);
    }

}
