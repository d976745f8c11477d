/*
 * Shows the score for one read-aloud follow item after recording, and lets the learner replay the
 * reference sentence and their own recording. The factory stores the item as JSON in the arguments
 * and puts the lesson, callback, position and item count on fields; setResult and setShowOriginal
 * are meant to be called before the view is built. initViews fills the progress bar, starts the
 * score slide-in with a tiered sound, and wires the buttons; when the slide-in ends, the replay
 * block and then the analysis block fade in. The inherited flags playingAudio and playingRecording
 * are each cleared when the other starts, and Continue stops playback before handing control to
 * the callback.
 */
package com.lordevex.edu.ui.study.learnlesson;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.nd.base.DisplayUtil;
import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.net.bean.InteractsFollow;
import com.lordevex.edu.net.bean.LessonInteractDetailMediaInteracts;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.util.AnimationEndAdapter;
import com.lordevex.edu.util.AudioPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 跟读成绩, 试听
 */
public class ReadFollowResultFragment extends ReadFollowBaseFragment {
    private LinearLayout nextBtnLayout;
    private LinearLayout scoreLayout ;
    private TextView scoreText;
    private ImageView scoreIcon;
    private LinearLayout voiceReplayLayout;
    private LinearLayout standardVoiceLayout;
    private ImageView speakerIcon;
    private LinearLayout myVoiceLayout;
    private ImageView playIcon;
    private LinearLayout answerAnalyseLayout;
    private TextView answerAnalyseText;
    private TextView continueText;
    public static final int ANIMATION_DURATION = 300;
    /**
     * When true, bindInteractions also reveals the sentence text with the toggle in its hide
     * state; it is read during initViews, so it must be set before then.
     */
    private boolean showOriginal;
    /**
     * Supplied through setResult; showScore reads result.score without a null check, so a result
     * must be set before the view is created.
     */
    private ScoreResult result;
    protected SingleChoiceQuestFragment.QuestionCallback callback;
    protected PublishProgressBase.LessonInfo lessonInfo;
    protected int position;
    protected int itemCount;

    public void setShowOriginal (boolean show) {
        showOriginal = show;
    }

    /**
     * Only the follow part of the item at position is kept, as JSON under "teachItem"; the other
     * values are assigned straight to fields, so a list of 8 with position 2 gives itemCount 8.
     */
    public static ReadFollowResultFragment newInstance (PublishProgressBase.LessonInfo lessonInfo, List<LessonInteractDetailMediaInteracts> list, int position, SingleChoiceQuestFragment.QuestionCallback callback) {
        Bundle args = new Bundle();
        InteractsFollow interacts = list.get(position).follow;
        args.putString("teachItem", new Gson().toJson(interacts));

        ReadFollowResultFragment fragment = new ReadFollowResultFragment();
        fragment.lessonInfo = lessonInfo;
        fragment.callback = callback;
        fragment.position  = position;
        fragment.itemCount = list.size();

        fragment.setArguments(args);
        return fragment;
    }



    @Override
    protected void initViews(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        audioPlayer = new AudioPlayer();
        String teachItem = getArguments().getString("teachItem");
        // The item is restored from the arguments before super.initViews runs, so interacts is
        // already set during the base setup.
        interacts = new Gson().fromJson(teachItem, InteractsFollow.class);
        super.initViews(view, inflater, container, savedInstanceState);

        scoreLayout = findView(R.id.llScore);
        scoreText = findView(R.id.tvScore);
        scoreIcon = findView(R.id.ivScoreIcon);

        voiceReplayLayout = findView(R.id.llVoiceReplay);
        standardVoiceLayout = findView(R.id.llStandardVoice);
        speakerIcon = findView(R.id.ivSpeaker);
        myVoiceLayout = findView(R.id.llMyVoice);
        playIcon = findView(R.id.ivPlayIcon);
        answerAnalyseLayout = findView(R.id.llAnswerAnalyse);
        answerAnalyseText = findView(R.id.tvAnswerAnalyse);
        nextBtnLayout = findView(R.id.nextBtnLayout);
        continueText = findView(R.id.tvContinue);

        setupIndexLists ();
        // The slide-in starts here, before setupAnswerAnalyse sets the analysis alpha to 0; that
        // is early enough because the fade only begins after the 300 ms slide-in plus a 100 ms
        // delay.
        showScore();

        standardVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSentenceAudio(true);
            }
        });
        myVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMyVoicePlayback();
            }
        });

        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio is stopped first so a sentence or recording does not keep playing after
                // the callback moves on.
                stopAudioPlayback();
                callback.onAnswerSubmitted(ReadFollowResultFragment.this);
            }
        });

        setupAnswerAnalyse();

        // Each content type is shown only when its matching field is non-empty: type 1 needs an
        // image, type 2 needs text and type 3 needs audio; any other case adds no content here.
        int type = interacts.getType();
        if (type == 1 && !TextUtils.isEmpty(interacts.getImg())) {
            showImageContent();
        } else if (type == 2 && !TextUtils.isEmpty(interacts.getText())) {
            showTextContent();
        } else if (type == 3 && !TextUtils.isEmpty(interacts.getAudio())) {
            bindInteractions();
        }

        // Keeps the replay controls invisible until the slide-in finishes. The slide-in was
        // already started by showScore and ends later, at which point fadeInVoiceReplay fades them
        // in.
        voiceReplayLayout.setAlpha(0);
    }

    @Override
    protected void bindInteractions() {
        super.bindInteractions();
        waveBottomLayout.setVisibility(View.VISIBLE);
        if (showOriginal) {
            // The 6 dp top margin sets the gap above the revealed sentence, and the toggle gets
            // the hide label and icon because the text starts out visible.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)textScroll.getLayoutParams();
            lp.topMargin = DisplayUtil.dpIntToPx(6);
            textScroll.setVisibility(View.VISIBLE);
            readContentText.setText(interacts.getText());
            seeOriginalText.setText("隐藏原句");
            seeOriginalText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.hide_original_sentence, 0, 0, 0);}
    }

    private void playScoreSlideIn() {

        // The keyframes start the block a full score_width off to the left, overshoot 20 dp to the
        // right, swing back 6 dp to the left, then settle at 0, all within 300 ms with
        // deceleration.
        int containerWidth = (int)AppContext.getResources().getDimension(R.dimen.score_width);
        int overshootPx = DisplayUtil.dpIntToPx(20);
        int backPx = DisplayUtil.dpIntToPx(6);
        scoreLayout.setTranslationX(-containerWidth);

        ObjectAnimator flyIn = ObjectAnimator.ofFloat(scoreLayout, "translationX", -containerWidth, overshootPx, -backPx, 0);
        flyIn.setDuration(ANIMATION_DURATION);
        flyIn.setInterpolator(new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.play(flyIn);
        set.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the block has landed, the replay controls fade in at once and the analysis
                // block follows 100 ms later, so the two appear in sequence.
                scoreLayout.setVisibility(View.VISIBLE);
                fadeInVoiceReplay();
                AppContext.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeInAnswerAnalyse();
                    }
                },100);
            }
        });
        set.start();
    }

    private void fadeInVoiceReplay() {
        // The fade starts at 0.3 rather than 0, so the controls appear partly visible from the
        // first frame.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(voiceReplayLayout, "alpha", 0.3f, 1f);
        fadeIn.setDuration(ANIMATION_DURATION);
        fadeIn.start();
    }

    private void fadeInAnswerAnalyse () {
        // Matches setupAnswerAnalyse: when there is no analysis text, the block is GONE and is not
        // faded.
        if (TextUtils.isEmpty(interacts.info)) {
            return;
        }

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(answerAnalyseLayout, "alpha", 0.3f, 1f);
        fadeIn.setDuration(ANIMATION_DURATION);
        fadeIn.start();
    }



    private void setupAnswerAnalyse() {
        // With no analysis text the block is removed from the layout; otherwise it is laid out but
        // transparent until fadeInAnswerAnalyse runs.
        if (TextUtils.isEmpty(interacts.info)) {
            answerAnalyseLayout.setVisibility(View.GONE);
        } else {
            answerAnalyseLayout.setVisibility(View.VISIBLE);
            answerAnalyseLayout.setAlpha(0);
            answerAnalyseText.setText(interacts.info);

        }
    }

    /**
     * Builds labels 0 to itemCount and marks every index up to position + 1 as reached; for
     * example, itemCount 5 and position 1 give labels 0 to 5 with {0, 1, 2} marked. With no items
     * the bar is left untouched.
     */
    private void setupIndexLists () {
        int size = itemCount;
        if (size>0) {
            List<String> allIndex = new ArrayList<>();
            Set<Integer> indexSet = new HashSet<>();
            for (int i=0; i< size + 1; i++) {
                allIndex.add(String.valueOf(i));
                if (i <= position + 1) {
                    indexSet.add(i);
                }
            }
            progressBar.setData(allIndex, indexSet);
        }

    }

    private void showScore() {
        playScoreSlideIn();
        // The cast drops the fraction, so 89.9 is shown as 89 and falls in the orange tier.
        int score = (int)result.score;
        scoreText.setText(String.valueOf(score) + " ");

        int color = R.color.deep_blue;
        // Tiers: 90 and above is green, 70 to 89 is orange, 51 to 69 is red, and everything else,
        // 50 included, is deep blue; each tier has its own icon and sound.
        if (score >= 90) {
            color = R.color.green;
            scoreIcon.setImageResource(R.drawable.result_perfect_icon);
            playRawSound(activity, R.raw.perfect);
        } else if (score >= 70) {
            color = R.color.orange;
            scoreIcon.setImageResource(R.drawable.result_great_icon);
            playRawSound(activity, R.raw.great);
        } else if (score >= 51) {
            color = R.color.red;
            scoreIcon.setImageResource(R.drawable.result_good_icon);
            playRawSound(activity, R.raw.good);
        } else {
            color = R.color.deep_blue;
            scoreIcon.setImageResource(R.drawable.result_normal_icon);
            playRawSound(activity, R.raw.normal);
        }
        scoreText.setTextColor(AppContext.getColor(color));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_read_follow_result;
    }

    /**
     * Damped cosine bounce.
     */
    public static class DecayingCosInterpolator implements Interpolator {
        private static final float FREQUENCY = 25;
        private static final float DECAY_RATE = 100;

        @Override
        public float getInterpolation(float x) {
            // The curve is (1 − e^(−100x))·cos(25x): it is 0 at x = 0, the envelope is near 1 by x
            // = 0.05, and at x = 1 the value is about cos(25) ≈ 0.99.
            float decay = (float) (1.0 - Math.exp(-DECAY_RATE * x));
            double bounce = Math.cos(x * FREQUENCY);
            return (float) (decay * bounce);
        }
    }

    @Override
    protected void initData(Bundle instanceState) {}

    private void startSpeakerAnimation() {
        // This is skipped when the icon is absent or GONE; the instanceof check leaves the icon
        // static if the resource is not a frame animation.
        if (speakerIcon != null && speakerIcon.getVisibility() != View.GONE) {
            speakerIcon.setImageResource(R.drawable.anim_voice_play_blue);
            Drawable drawable = speakerIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable frameAnimation = (AnimationDrawable) drawable;
                frameAnimation.start();
            }
        }

    }

    @Override
    protected void onAudioFinished () {
        // This mirrors startSpeakerAnimation: it stops any running frames and puts back the static
        // speaker image, and does nothing if the icon is absent or GONE.
        if (speakerIcon != null && speakerIcon.getVisibility() != View.GONE) {
            Drawable drawable = speakerIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable frameAnimation = (AnimationDrawable) drawable;
                frameAnimation.stop();
            }
            speakerIcon.setImageResource(R.drawable.media_sound_fill_blue3);
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        stopAudioPlayback();
        resetSpeakerIcon();
    }

    private void toggleMyVoicePlayback() {
        // Without a score result there is no recording path, so the tap is ignored.
        if (result == null) return;
        if (playingRecording) {
            stopAudioPlayback();
        } else {
            // Starting the recording clears the sentence state and its speaker animation, then
            // shows a pause icon until completion restores the play icon.
            playingAudio = false;
            onAudioFinished();
            speakerIcon.setImageResource(R.drawable.media_sound_fill_blue3);
            playIcon.setImageResource(R.drawable.btn_media_pause);
            playingRecording = true;
            audioPlayer.playFile(result.recordPath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playingRecording = false;
                    playIcon.setImageResource(R.drawable.btn_media_play);
                }
            });
        }
    }

    private void playSentenceAudio(boolean animateSpeaker) {
        if (TextUtils.isEmpty(interacts.getAudio())) {
            return;
        }
        // A second tap while the sentence plays stops it. If animateSpeaker is true the speaker
        // icon animates; otherwise the wave does.
        if (playingAudio) {
            stopAudioPlayback();
        } else {
            playingAudio = true;
            playingRecording = false;
            playIcon.setImageResource(R.drawable.btn_media_play);
            if (animateSpeaker) {
                startSpeakerAnimation();
                stopWaveAnim();
            } else {
                onAudioFinished();
                startVoiceWave();
            }
            // On completion the shared stop routine resets the icons before the flag is cleared.
            audioPlayer.playUrl(interacts.getAudio(), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudioPlayback();
                    playingAudio = false;
                }
            });
        }
    }

    private void startVoiceWave() {
        waveIcon.setImageResource(R.drawable.anim_voice_wave);
        // The cast assumes anim_voice_wave is a frame animation; the replay hint is hidden while
        // the wave runs.
        AnimationDrawable frameAnimation = (AnimationDrawable) waveIcon.getDrawable();
        frameAnimation.start();
        tapReplayText.setVisibility(View.GONE);
    }

    @Override
    protected void stopAudioPlayback () {
        // This runs on completion, on pause, on Continue and on a second tap; the null checks let
        // it run even before the views are bound.
        super.stopAudioPlayback();
        if (playIcon != null){
            playIcon.setImageResource(R.drawable.btn_media_play);
        }
        if (speakerIcon != null) {
            speakerIcon.setImageResource(R.drawable.media_sound_fill_blue3);
        }
        onAudioFinished();
    }


    private void resetSpeakerIcon () {
        // Only items that are not type 3 and have a sentence audio get the speaker reset here.
        if(interacts.getType() != 3 && !TextUtils.isEmpty(interacts.getAudio())) {
            onAudioFinished();
        }
    }

    public void setResult(ScoreResult result) {
        this.result = result;
    }

    private void playRawSound(final Context context, final int rawId) {
        // The 300 ms delay equals ANIMATION_DURATION, so the tier sound starts at about the time
        // the slide-in ends.
        AppContext.postDelayed(new Runnable() {
            @Override
            public void run() {
                audioPlayer.playRaw(activity, rawId);
            }
        }, 300);

    }


}
