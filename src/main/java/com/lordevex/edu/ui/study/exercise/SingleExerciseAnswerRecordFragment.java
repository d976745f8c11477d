/*
 * Runs the answer stage of one exercise: it shows the answer text, plays the standard answer audio
 * from the speaker icon, and records the user reading the English text through a SpeechEvaluator.
 * The record button toggles between startRecording and stopRecording. Starting needs the
 * record-audio permission, stops playback and shows a circular progress that ends recording after
 * 30 seconds. The evaluator's callbacks reset the recording UI, and once a score arrives they
 * store it for getLastResult and tell the listener to continue. Pausing the fragment stops
 * playback and any recording in progress.
 */
package com.lordevex.edu.ui.study.exercise;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cy.widgetlibrary.base.BaseFragment;
import com.zalvarel.lordevex.R;
import com.nd.base.util.PeriodicRunner;
import com.nd.base.util.ToastUtils;
import com.nd.base.util.permission.PermissionRequester;
import com.lordevex.edu.ise.SpeechEvaluator;
import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.net.bean.ExerciseBean;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.util.AudioPlayer;
import com.lordevex.edu.util.PermissionUtils;
import com.lordevex.edu.views.CircleProgressView;

import java.util.List;

/**
 * Answer stage.<p/>
 * A single exercise.
 */
@SuppressWarnings({"deprecation", "PointlessBooleanExpression"})
public class SingleExerciseAnswerRecordFragment extends BaseFragment {

    private static final boolean RECORD_ENABLED = true;
    // Progress units for a full recording: 200 units spread over MAX_RECORD_SECONDS.
    private static final int PROGRESS_TOTAL = 200;
    private static final int MAX_RECORD_SECONDS = 30;

    private LinearLayout standardVoiceLayout;
    private ImageView speakerIcon;
    private TextView englishText;
    private LottieAnimationView leftWave;
    private View tapHint;
    private ImageView recordButton;
    private RelativeLayout recordLayout;
    private LottieAnimationView rightWave;
    private CircleProgressView recordProgress;
    private TextView chineseText;

    private PublishProgressBase.LessonInfo lessonInfo;
    private ExercisesSummaryResultFragment.SummaryListener listener;
    private ExerciseBean exercise;
    // Set by a successful startRecording and cleared by stopRecording. The speaker click is
    // ignored while it is set, and the record button and onPause use it to decide whether to stop.
    private boolean recording = false;
    private SpeechEvaluator evaluator;
    private ScoreResult lastResult;

    // onRecordStopped only resets the recording UI. onResultReceived keeps the score for getLastResult and moves
    // straight on to the next stage.
    SpeechEvaluator.EvaluatorListener evaluationCallback = new SpeechEvaluator.EvaluatorListener() {

        @Override
        public void onRecordStopped() {
            stopRecording();
        }

        @Override
        public void onResultReceived(ScoreResult result) {
            lastResult = result;
            goToNext();
        }
    };

    // Reached only from onResultReceived, after the score has been stored.
    private void goToNext() {
        listener.onContinue(this);
    }

    AudioPlayer audioPlayer;

    private void startSpeakerAnim() {
        // The speaker is hidden when the exercise has no question audio, and then both animation
        // helpers do nothing.
        if (speakerIcon == null || speakerIcon.getVisibility() == View.GONE) {
            return;
        }
        speakerIcon.setImageResource(R.drawable.anim_voice_play_blue);
        Drawable drawable = speakerIcon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private void playStandardAudio() {
        // Plays the answer audio URL and puts the icon back to its still image when playback
        // completes.
        audioPlayer.playUrl(exercise.getAAudio(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopSpeakerAnim();
            }
        });
    }

    private void requestRecordPermission() {
        if (RECORD_ENABLED) {
            // Without the permission, recording starts only from the success callback. A plain
            // denial does nothing, and a never-ask-again denial shows a toast.
            if (PermissionUtils.hasRecordAudioPermission()) {
                // record
                startRecording();
            } else {
                // request record permission
                PermissionUtils.requestPermission(new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onRequestPermissionSuccess() {
                        startRecording();
                    }

                    @Override
                    public void onRequestPermissionFailure(List<String> permissions) {

                    }

                    @Override
                    public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                        ToastUtils.showCustomToast("请至权限中心打开本应用的录音权限");
                    }
                }, this);
            }
        }
    }

    private void pauseAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.release();
        }
        stopSpeakerAnim();
    }

    // Hides the progress ring and stops the shared timer that drives the progress ticks.
    private void resetRecordProgress() {
        recordProgress.setVisibility(View.GONE);
        if (timer != null) {
            timer.stop();
        }
    }

    // Reached from a tap, from the evaluator's onRecordStopped and from the 30 s tick. It asks the
    // evaluator to stop, hides the waves and returns the record button to its start image.
    private void stopRecording() {
        resetRecordProgress();
        if (audioPlayer != null) {
            audioPlayer.stopLoop();
        }
        tapHint.setVisibility(View.VISIBLE);
        evaluator.stopEvaluating();
        leftWave.cancelAnimation();
        rightWave.cancelAnimation();
        leftWave.setVisibility(View.GONE);
        rightWave.setVisibility(View.GONE);
        recordButton.setImageResource(R.drawable.start_record_btn);

        recording = false;
    }

    private void stopSpeakerAnim() {
        if (speakerIcon == null || speakerIcon.getVisibility() == View.GONE) {
            return;
        }
        Drawable drawable = speakerIcon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        speakerIcon.setImageResource(R.drawable.media_sound_fill_blue3);
    }

    // Shared by startRecordProgress and resetRecordProgress. It is created here, created again if
    // null, and stopped in onDestroy.
    private PeriodicRunner timer = new PeriodicRunner();
    private long recordStartTime;

    private void startRecording() {
        stopAllAudio();

        // If the evaluator does not start, nothing below runs: recording stays false and the UI
        // stays idle, though playback has already been stopped.
        if (!evaluator.startEvaluating(exercise.getATextEn())) {
            return;
        }

        if (audioPlayer != null) {
            audioPlayer.stopLoop();
        }

        startRecordProgress();
        recording = true;
        tapHint.setVisibility(View.INVISIBLE);
        leftWave.setVisibility(View.VISIBLE);
        rightWave.setVisibility(View.VISIBLE);
        leftWave.playAnimation();
        rightWave.playAnimation();
        recordButton.setImageResource(R.drawable.stop_recording_btn);
    }

    private void stopAllAudio() {
        stopSpeakerAnim();
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseAudio();
        // A recording in progress is stopped so the evaluator and timer do not run on while the
        // fragment is paused.
        if (recording) {
            stopRecording();
            recording = false;
        }
        if (audioPlayer != null) {
            // Paired with stopLoop in onResume and when a recording starts or stops.
            audioPlayer.enableLoop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (audioPlayer != null) {
            audioPlayer.stopLoop();
        }
    }

    private void startRecordProgress() {
        recordProgress.setVisibility(View.VISIBLE);
        recordProgress.setTotalProgress(PROGRESS_TOTAL);
        recordProgress.setProgress(0);
        if (timer == null) {
            timer = new PeriodicRunner();
        }
        recordStartTime = System.currentTimeMillis();
        timer.startRepeating(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                double seconds = (now - recordStartTime) / 1000.0;
                // Maps elapsed time onto 0 to 200: after 15 s it is 200 * 15 / 30 = 100, half the
                // ring.
                recordProgress.setProgress((int) (PROGRESS_TOTAL * seconds / MAX_RECORD_SECONDS));
                // At 30 s or more the recording stops without a tap.
                if (seconds >= MAX_RECORD_SECONDS) {
                    stopRecording();
                }
            }
        }, 100);
    }

    private void bindClickListeners() {
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped first in both branches.
                pauseAudio();

                // A tap while recording stops it. Otherwise it goes through the permission check
                // before starting.
                if (recording) {
                    recording = false;
                    stopRecording();
                } else {
                    requestRecordPermission();
                }
            }
        });

        // Speaker
        speakerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is blocked while recording.
                if (recording) {
                    return;
                }

                // A tap during playback stops it. Otherwise any earlier playback is released
                // before the answer audio starts and the icon animates.
                if (audioPlayer.isPlaying()) {
                    pauseAudio();
                } else {
                    pauseAudio();
                    playStandardAudio();
                    startSpeakerAnim();
                }
            }
        });
    }

    public ScoreResult getLastResult() {
        return lastResult;
    }

    public static SingleExerciseAnswerRecordFragment newInstance(PublishProgressBase.LessonInfo lessonInfo, ExerciseBean exercise, ExercisesSummaryResultFragment.SummaryListener listener) {
        Bundle args = new Bundle();
        SingleExerciseAnswerRecordFragment fragment = new SingleExerciseAnswerRecordFragment();
        fragment.exercise = exercise;
        fragment.lessonInfo = lessonInfo;
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().getString("teachItem");

        audioPlayer = new AudioPlayer();
        evaluator = new SpeechEvaluator(activity, evaluationCallback);

        speakerIcon = findView(R.id.ivSpeaker);
        recordButton = findView(R.id.ivRecordBtn);
        recordProgress = findView(R.id.recordProgress);
        tapHint = findView(R.id.tvTapRecord);
        leftWave = findView(R.id.lottieLeft);
        rightWave = findView(R.id.lottieRight);
        recordLayout = findView(R.id.llRecord);
        standardVoiceLayout = findView(R.id.llStandardVoice);
        englishText = findView(R.id.tvEnglish);
        chineseText = findView(R.id.tvChinese);

        // exercise comes only from newInstance and is used here without a null check.
        chineseText.setText(exercise.getATextZh());
        englishText.setText(exercise.getATextEn());

        bindClickListeners();
        setupSpeaker();
    }

    private void setupSpeaker() {
        // Whether the speaker shows depends on the question audio, while tapping it plays the
        // answer audio. When it is shown, performClick runs the speaker click handler at once, so
        // the answer audio starts as soon as the views are set up.
        if (TextUtils.isEmpty(exercise.getQAudio())) {
            speakerIcon.setVisibility(View.GONE);
            findView(R.id.speakerAlignHolder).setVisibility(View.GONE);
        } else {
            speakerIcon.setVisibility(View.VISIBLE);
            findView(R.id.speakerAlignHolder).setVisibility(View.VISIBLE);
            speakerIcon.performClick();
        }
    }

    @Override
    protected void initData(Bundle args) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_single_exercise_answer_stage;
    }
}
