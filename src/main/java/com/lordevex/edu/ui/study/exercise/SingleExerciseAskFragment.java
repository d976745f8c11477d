/*
 * Runs the question stage of one exercise: it shows the question's English and Chinese text and
 * the exercise name, then decides when to pass the fragment to the listener's onContinue. Without
 * question audio it continues after 4 s. With audio it plays it and continues when playback
 * completes, and audio whose URL does not start with "http" also gets a 4 s fallback. An exercise
 * with a non-empty video starts neither audio nor a delay here. Pausing releases any audio still
 * playing.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.widgetlibrary.base.BaseFragment;
import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.lordevex.edu.net.bean.ExerciseBean;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.util.AudioPlayer;

public class SingleExerciseAskFragment extends BaseFragment {

    private PublishProgressBase.LessonInfo lessonInfo;
    private ExerciseBean exercise;
    private ExercisesSummaryResultFragment.SummaryListener listener;

    private TextView englishText;
    private ImageView speakerIcon;
    private TextView chineseText;
    private TextView questNameText;
    private ImageView speakerHolder;
    private LinearLayout questLayout;

    private AudioPlayer audioPlayer;

    private void startSpeakerAnim() {
        // initQuestionFlow hides the speaker before playback starts, so this method and
        // stopSpeakerAnim return at once in the flow shown.
        if (speakerIcon == null || speakerIcon.getVisibility() == View.GONE) {
            return;
        }
        speakerIcon.setImageResource(R.drawable.anim_voice_play_blue);
        Drawable drawable = speakerIcon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private void playQuestionAudio() {
        startSpeakerAnim();
        // Completion both restores the icon and advances the stage. For audio over http it is the
        // only path to onContinue here.
        audioPlayer.playUrl(exercise.getQAudio(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopSpeakerAnim();

                listener.onContinue(SingleExerciseAskFragment.this);
            }
        });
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

    private void stopAudio() {
        // Acts only while audio is playing, so pausing after playback has finished does nothing.
        if (audioPlayer.isPlaying()) {
            stopSpeakerAnim();
            audioPlayer.release();
        }
    }

    private void initQuestionFlow() {
        // The speaker and its alignment holder are hidden in every case in this stage.
        speakerIcon.setVisibility(View.GONE);
        findView(R.id.speakerAlignHolder).setVisibility(View.GONE);

        // With a video set, nothing here starts audio or schedules onContinue.
        if (!TextUtils.isEmpty(exercise.video)) {
            return;
        }

        // With no question audio, the stage advances after 4 s, unless the fragment has been
        // removed by then.
        if (TextUtils.isEmpty(exercise.getQAudio())) {
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        listener.onContinue(SingleExerciseAskFragment.this);
                    }
                }
            }, 4000);
        } else {
            // Non-remote audio also moves on after a fixed delay
            if (!exercise.getQAudio().startsWith("http")) {
                // For such audio, playback still starts below. Whichever of this delay and the
                // playback completion comes first continues; the fragment is replaced then, so the
                // delay finds it removed, and its pause releases the audio before completion.
                AppContext.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            listener.onContinue(SingleExerciseAskFragment.this);
                        }
                    }
                }, 4000);
            }

            // Always true here, since a non-empty video returns above.
            if (TextUtils.isEmpty(exercise.video)) {
                playQuestionAudio();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAudio();
    }

    /**
     * Lesson info, exercise and listener are kept in fields, and the arguments bundle is empty.
     */
    public static SingleExerciseAskFragment newInstance(PublishProgressBase.LessonInfo lessonInfo, ExerciseBean exercise, @NonNull ExercisesSummaryResultFragment.SummaryListener listener) {
        Bundle args = new Bundle();
        SingleExerciseAskFragment fragment = new SingleExerciseAskFragment();
        fragment.lessonInfo = lessonInfo;
        fragment.exercise = exercise;
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        audioPlayer = new AudioPlayer();

        speakerHolder = findView(R.id.speakerAlignHolder);
        chineseText = findView(R.id.tvChinese);
        questNameText = findView(R.id.tvQuestName);
        speakerIcon = findView(R.id.ivSpeaker);
        englishText = findView(R.id.tvEnglish);
        // The texts are set before initQuestionFlow, so they show while the question audio plays
        // or the delay runs.
        englishText.setText(exercise.getQTextEn());

        chineseText.setText(exercise.getQTextZh());
        questNameText.setText(exercise.getName());

        initQuestionFlow();
    }

    @Override
    protected void initData(Bundle args) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercise_ask;
    }
}
