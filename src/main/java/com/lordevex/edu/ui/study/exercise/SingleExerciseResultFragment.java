/*
 * Shows the result of a single exercise. Once the view is built, it submits the score in the
 * background and plays a Lottie animation picked by score tier, along with background music and a
 * tier sound. When the animation ends it fades out and the page shows the learner's recording row
 * plus restart and continue buttons, with a 3-second auto-continue countdown. Inputs come through
 * newInstance and setResultData, and both must be in place before initViews runs, since it reads
 * exercise and resultData at once. Control leaves through the SummaryListener's onRestart or
 * onContinue.
 */
package com.lordevex.edu.ui.study.exercise;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.cy.widgetlibrary.base.BaseFragment;
import com.zalvarel.lordevex.R;
import com.nd.base.callback.DataCallback;
import com.nd.base.util.PeriodicRunner;
import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.net.bean.ExerciseBean;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.util.AnimationEndAdapter;
import com.lordevex.edu.util.AudioPlayer;

/**
 * 单道试题结果页
 */
public class SingleExerciseResultFragment extends BaseFragment {

    /**
     * These four inputs are assigned directly by newInstance and setResultData; the arguments
     * bundle carries none of them.
     */
    private PublishProgressBase.LessonInfo lessonInfo;
    private ExerciseBean exercise;
    private ScoreResult resultData;
    private ExercisesSummaryResultFragment.SummaryListener summaryCallback;

    private TextView restartText;
    private TextView continueText;
    private LottieAnimationView resultAnimation;
    private LinearLayout myVoiceLayout;
    private ImageView speakerIcon;
    private TextView englishText;
    private TextView followTagText;
    private LinearLayout nextBtnLayout;

    /**
     * Plays the background music and later the learner's recording, so its isPlaying state covers
     * both.
     */
    private AudioPlayer audioPlayer;

    private PeriodicRunner countdownTimer;
    /**
     * Counts down from 3; every timer tick decrements it and the continue label mirrors it until
     * it reaches 0.
     */
    private int secondsLeft = 3;

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        audioPlayer = new AudioPlayer();
        nextBtnLayout = findView(R.id.nextBtnLayout);
        restartText = findView(R.id.tvRestart);
        continueText = findView(R.id.tvContinue);
        resultAnimation = findView(R.id.iv_result);
        myVoiceLayout = findView(R.id.llMyVoice);
        speakerIcon = findView(R.id.ivSpeaker);
        englishText = findView(R.id.tvEnglish);
        followTagText = findView(R.id.tvFollowTag);

        // exercise is dereferenced here, so newInstance must have been given a non-null exercise.
        englishText.setText(exercise.getATextEn());
        startResultAnimation();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_single_exercise_result;
    }

    private void startResultAnimation() {
        // Both outcomes are ignored, so the page proceeds regardless of whether the submission
        // succeeds.
        ExerciseProgressSubmitter.submitProgress(resultData, activity, lessonInfo,
                String.valueOf(exercise.getId()), new DataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Submission successful, no additional action needed
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        // Submission failed, no additional action needed
                    }
                });

        resultAnimation.setVisibility(View.VISIBLE);
        nextBtnLayout.setVisibility(View.INVISIBLE);
        resultAnimation.setAnimation(getAnimationFile());
        // Clearing earlier listeners first ensures only one end listener is attached, so
        // startAlphaAnimation is started once per play.
        resultAnimation.removeAllAnimatorListeners();
        resultAnimation.addAnimatorListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startAlphaAnimation();
            }
        });
        resultAnimation.playAnimation();
        audioPlayer.playRaw(activity, R.raw.exercise_bg_music);
        // A separate throwaway player plays the tier sound, so it overlaps the music without
        // taking over audioPlayer.
        new AudioPlayer().playRaw(activity, getResultRawRes());
    }

    private void startAlphaAnimation() {
        // Fades the result animation from fully opaque to transparent over 300 ms, then switches
        // to the buttons stage.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(resultAnimation, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(300);
        alphaAnimator.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showNextStage();
            }
        });
        alphaAnimator.start();
    }

    private void showNextStage() {
        myVoiceLayout.setVisibility(View.VISIBLE);
        // The first label shows the full starting count, e.g. "继续  3s", before any tick has run.
        continueText.setText("继续  " + secondsLeft + "s");
        // Listeners are bound only now, so restart, continue and voice taps do nothing while the
        // animation plays.
        bindClickListeners();
        resultAnimation.setVisibility(View.GONE);
        nextBtnLayout.setVisibility(View.VISIBLE);
        startCountdown();
    }

    private void bindClickListeners() {
        restartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                summaryCallback.onRestart(SingleExerciseResultFragment.this);
            }
        });

        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishExercise();
            }
        });

        myVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // countdownTimer exists by the time of a tap because startCountdown runs in the
                // same showNextStage call; listening to the recording cancels auto-continue for
                // good.
                countdownTimer.stop();
                continueText.setText("继续");
                // The same row toggles: a tap while audio plays stops it, otherwise the recording
                // at resultData.recordPath is played with the speaker animation.
                if (audioPlayer.isPlaying()) {
                    stopVoicePlayAnim();
                    audioPlayer.release();
                } else {
                    startVoicePlayAnim();
                    audioPlayer.playFile(resultData.recordPath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            stopVoicePlayAnim();
                        }
                    });
                }
            }
        });
    }

    private void finishExercise() {
        // Stopping the timer keeps a later tick from calling onContinue a second time after a
        // manual continue.
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        summaryCallback.onContinue(this);
    }

    private void startCountdown() {
        countdownTimer = new PeriodicRunner();
        // The first tick comes 1500 ms after start and then every 1000 ms, so starting at 3 the
        // label shows 2s at 1.5 s and 1s at 2.5 s, and at 3.5 s the count hits 0 and the page
        // continues on its own.
        countdownTimer.startDelayedRepeating(new Runnable() {
            @Override
            public void run() {
                secondsLeft--;
                if (secondsLeft == 0) {
                    continueText.setText("继续");
                    finishExercise();
                } else {
                    continueText.setText("继续  " + secondsLeft + "s");
                }
            }
        }, 1500, 1000);
    }

    public static SingleExerciseResultFragment newInstance(PublishProgressBase.LessonInfo lessonInfo,
                                                           ExerciseBean exercise,
                                                           @NonNull ExercisesSummaryResultFragment.SummaryListener summaryCallback) {
        Bundle args = new Bundle();
        SingleExerciseResultFragment fragment = new SingleExerciseResultFragment();
        fragment.lessonInfo = lessonInfo;
        fragment.exercise = exercise;
        fragment.summaryCallback = summaryCallback;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Score tiers: 90 and up is perfect, 70 and up great, 51 and up good, anything lower normal;
     * e.g. 69.9 gives good and 50.5 gives normal. The two methods below use the same thresholds.
     */
    private String getAnimationFile() {
        if (resultData.score >= 90.0f) {
            return "perfect.json";
        }
        if (resultData.score >= 70.0f) {
            return "great.json";
        }
        if (resultData.score >= 51.0f) {
            return "good.json";
        }
        return "normal.json";
    }

    private int getResultImageRes() {
        if (resultData.score >= 90.0f) {
            return R.drawable.result_perfect;
        }
        if (resultData.score >= 70.0f) {
            return R.drawable.result_great;
        }
        if (resultData.score >= 51.0f) {
            return R.drawable.result_good;
        }
        return R.drawable.result_normal;
    }

    private int getResultRawRes() {
        if (resultData.score >= 90.0f) {
            return R.raw.perfect;
        }
        if (resultData.score >= 70.0f) {
            return R.raw.great;
        }
        if (resultData.score >= 51.0f) {
            return R.raw.good;
        }
        return R.raw.normal;
    }

    public void setResultData(ScoreResult scoreResult) {
        resultData = scoreResult;
    }

    private void stopVoiceIfPlaying() {
        if (audioPlayer.isPlaying()) {
            stopVoicePlayAnim();
            audioPlayer.release();
        }
    }

    private void startVoicePlayAnim() {
        // Does nothing when the speaker icon is not bound or is hidden.
        if (speakerIcon == null || speakerIcon.getVisibility() == View.GONE) {
            return;
        }
        // The play animation is swapped in and started only if the resource is an
        // AnimationDrawable.
        speakerIcon.setImageResource(R.drawable.anim_voice_play_white);
        android.graphics.drawable.Drawable drawable = speakerIcon.getDrawable();
        if (drawable instanceof android.graphics.drawable.AnimationDrawable) {
            ((android.graphics.drawable.AnimationDrawable) drawable).start();
        }
    }

    private void stopVoicePlayAnim() {
        if (speakerIcon == null || speakerIcon.getVisibility() == View.GONE) {
            return;
        }
        android.graphics.drawable.Drawable drawable = speakerIcon.getDrawable();
        if (drawable instanceof android.graphics.drawable.AnimationDrawable) {
            ((android.graphics.drawable.AnimationDrawable) drawable).stop();
        }
        // After stopping the frames, the icon goes back to the static speaker image.
        speakerIcon.setImageResource(R.drawable.media_sound_fill_white3);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops any playback and resets the speaker icon.
        stopVoiceIfPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so a pending tick cannot call onContinue after the fragment is
        // destroyed.
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }
}
