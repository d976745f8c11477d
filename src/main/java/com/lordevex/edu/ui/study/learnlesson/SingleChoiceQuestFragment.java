/*
 * Shows one single-choice question of a lesson and handles answering it. The question arrives as
 * JSON in the fragment arguments and is parsed into `select`, whose type picks a picture (1), text
 * (2) or audio (3) layout. Four fixed choice rows are bound to `select.answers`. Tapping a row
 * arms the commit button. The first commit tap marks the answers, posts progress and rebinds the
 * button so the second tap hands control to `QuestionCallback`. The `playing` flag is shared by
 * every audio path, so one tap starts playback and the next tap stops it.
 */
package com.lordevex.edu.ui.study.learnlesson;

import android.animation.ObjectAnimator;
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cy.widgetlibrary.base.BaseFragment;
import com.zalvarel.lordevex.R;
import com.google.gson.Gson;
import com.nd.base.AppContext;
import com.nd.base.DisplayUtil;
import com.nd.base.callback.DataCallback;
import com.nd.base.util.StringUtils;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.net.bean.InteractsSelect;
import com.lordevex.edu.net.bean.LessonInteractDetailMediaInteracts;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.util.AudioPlayer;
import com.lordevex.edu.util.ImageLoader;
import com.lordevex.edu.views.PointProcessBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Views are looked up once in initViews. Every other method assumes `select` and those views are
 * already set.
 */
public class SingleChoiceQuestFragment extends BaseFragment {

    private ImageView waveVoice;
    private TextView tapReplayText;
    private TextView seeOriginalText;
    private TextView readContentText;
    private ImageView speakerButton;
    private ImageView picContent;
    private ImageView picSpeakerButton;
    private PointProcessBar progressBar;
    private TextView choice2Text;
    private TextView choice3Text;
    private TextView choice4Text;
    private TextView commitText;
    private ImageView resultIcon1;
    private ImageView resultIcon2;
    private ImageView resultIcon3;
    private ImageView resultIcon4;
    private TextView answerAnalyseText;
    private LinearLayout answerAnalyseLayout;
    /**
     * Set from the selected row only while marking answers. It stays false if no row was selected.
     */
    private boolean correct = false;
    private TextView choice1Text;
    private LinearLayout nextButtonLayout;
    /**
     * Parsed question. Its type, img, text, audio, answers and info fields drive every layout and
     * marking decision.
     */
    private InteractsSelect select;
    private View picLayout;
    private View waveBottomLayout;
    private LinearLayout textContentLayout;
    private AudioPlayer audioPlayer;//播放网络音频和资源文件
    /**
     * Always holds all four choice rows once bindChoices runs, even when fewer answers exist.
     * Indexes line up with choiceIcons and with select.answers.
     */
    private List<TextView> choiceTexts = new ArrayList<>();
    private List<ImageView> choiceIcons = new ArrayList<>();
    private ScrollView contentScroll;
    private View qaLayout;
    protected PublishProgressBase.LessonInfo lessonInfo;
    protected String interactId;
    protected int questionIndex;
    protected int questionCount;
    /**
     * Supplied by newInstance and called without a null check, so it must not be null.
     */
    protected QuestionCallback nextListener;

    /**
     * True between starting a clip and its completion or stopPlayback. Replay and speaker taps
     * read it to decide whether to start or stop.
     */
    private boolean playing = false;
    /**
     * Only the question's select object travels through the arguments Bundle as JSON under
     * "teachItem". The id, lesson info, index, count and callback are assigned straight on the
     * instance. questionIndex must be a valid index into the list.
     */
    public static SingleChoiceQuestFragment newInstance(PublishProgressBase.LessonInfo lessonInfo, List<LessonInteractDetailMediaInteracts> interactDetailMediaInteracts, int questionIndex, QuestionCallback listener) {
        Bundle args = new Bundle();
        InteractsSelect interacts = interactDetailMediaInteracts.get(questionIndex).select;
        args.putString("teachItem", new Gson().toJson(interacts));

        SingleChoiceQuestFragment fragment = new SingleChoiceQuestFragment();
        fragment.interactId = interactDetailMediaInteracts.get(questionIndex).getId();
        fragment.lessonInfo = lessonInfo;
        fragment.nextListener = listener;
        fragment.questionIndex = questionIndex;
        fragment.questionCount = interactDetailMediaInteracts.size();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stopping playback here resets the animations and the playing flag along with the audio.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();

        if (audioPlayer != null) {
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

    /**
     * Replaces the icon with the animated drawable before starting it. A GONE view is skipped, so
     * a hidden speaker never animates.
     */
    private void startAnimation(ImageView imageView) {
        if (imageView != null && imageView.getVisibility() != View.GONE) {
            imageView.setImageResource(R.drawable.anim_voice_play_blue);
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.start();
            }
        }
    }

    /**
     * Stops the frames and swaps back to the static speaker icon, undoing startAnimation.
     */
    private void stopAnimation(ImageView imageView) {
        if (imageView != null && imageView.getVisibility() != View.GONE) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            imageView.setImageResource(R.drawable.media_sound_fill_blue3);
        }
    }

    /**
     * Shared by the wave image and the replay label. It uses the wave animation instead of a
     * speaker icon, as audio questions do.
     */
    private View.OnClickListener replayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playing) {
                stopPlayback();
            } else {
                playing = true;
                //开始播放音频
                startVoiceWave();
                audioPlayer.playUrl(select.getAudio(), playCompletionListener);
            }
        }
    };

    /**
     * 音频播放完毕时的回调函数
     */
    private MediaPlayer.OnCompletionListener playCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playing = false;
            // Only audio questions (type 3) use the wave image. Other types have a speaker icon to
            // reset instead.
            if (select.getType() == 3) {
                resetVoiceWave();
            } else {
                stopQuestionAnimation();
            }
        }
    };

    /**
     * Order matters here. `select` must be parsed before the layout branch, bindChoices and any
     * listener that reads it.
     */
    @Override
    protected void initViews(View mainView, LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String teachJson = args.getString("teachItem", "");
        //json转化为javabean
        select = new Gson().fromJson(teachJson, InteractsSelect.class);

        audioPlayer = new AudioPlayer();
        progressBar = findView(R.id.progress);
        waveVoice = findView(R.id.ivWaveVoice);
        waveBottomLayout = findView(R.id.waveBottomLayout);
        tapReplayText = findView(R.id.tvTapReplay);
        seeOriginalText = findView(R.id.tvSeeOriginal);
        readContentText = findView(R.id.tvReadContent);
        textContentLayout = findView(R.id.llTextContent);
        speakerButton = findView(R.id.ivSpeaker);

        picContent = findView(R.id.ivPicContent);
        picSpeakerButton = findView(R.id.ivPicSpeaker);
        picLayout = findView(R.id.picLayout);

        choice1Text = findView(R.id.tvChoice1);
        choice2Text = findView(R.id.tvChoice2);
        choice3Text = findView(R.id.tvChoice3);
        choice4Text = findView(R.id.tvChoice4);

        answerAnalyseLayout = findView(R.id.llAnswerAnalyse);
        answerAnalyseText = findView(R.id.tvAnswerAnalyse);

        resultIcon1 = findView(R.id.ivResult1);
        resultIcon2 = findView(R.id.ivResult2);
        resultIcon3 = findView(R.id.ivResult3);
        resultIcon4 = findView(R.id.ivResult4);

        nextButtonLayout = findView(R.id.nextBtnLayout);
        contentScroll = findView(R.id.scrollView);
        qaLayout = findView(R.id.rlQa);
        commitText = findView(R.id.tvCommit);

        // Builds one more progress point than there are questions and marks points 0 through
        // questionIndex+1 as done. Example: questionCount 3 and questionIndex 0 give points
        // "0".."3", with {0,1} done.
        if (questionCount > 0){
            List<String> datas = new ArrayList<>();
            Set<Integer> doneSet = new HashSet<>();
            for (int i = 0; i < questionCount + 1; i++) {
                datas.add(String.valueOf(i));
                if (i <= questionIndex + 1){
                    doneSet.add(i);
                }
            }
            progressBar.setData(datas, doneSet);
        }
        // A missing type leaves the question body, choices and commit button unbound.
        if (select.getType() == null) {
            return;
        }
        int questionType = select.getType();
        // Each branch also needs its main content to be non-empty. A type-1 question with no image
        // shows none of the three layouts, but the choices are still bound.
        if (questionType == 1 && !TextUtils.isEmpty(select.getImg())) {
            //图片题
            showPictureQuestion();
        } else if (questionType == 2 && !TextUtils.isEmpty(select.getText())) {
            //文字题
            showTextQuestion();
        } else if (questionType == 3 && !TextUtils.isEmpty(select.getAudio())) {
            //音频题
            showAudioQuestion();
        }
        //答案选择并处理
        bindChoices();
        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button counts as selected only after a choice row has been tapped, so an
                // empty submit is ignored. Playback is stopped first so audio does not keep
                // running over the marked result.
                if (commitText.isSelected()){
                    stopPlayback();
                    submitAnswer();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_single_choice_quest;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    private void showPictureQuestion() {
        waveVoice.setVisibility(View.GONE);
        waveBottomLayout.setVisibility(View.GONE);
        textContentLayout.setVisibility(View.GONE);
        picLayout.setVisibility(View.VISIBLE);
        // The speaker icon is shown only when there is audio. playQuestionAudio itself returns
        // early on empty audio, so the listener and auto-play below do nothing in that case.
        picSpeakerButton.setVisibility(TextUtils.isEmpty(select.getAudio()) ? View.GONE : View.VISIBLE);

        ImageLoader.loadRoundedImage(activity, select.getImg(), picContent);

        picSpeakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playQuestionAudio(picSpeakerButton);
            }
        });
        // Plays the question audio as soon as the picture is shown.
        playQuestionAudio(picSpeakerButton);

        // Optional caption under the picture. Its own speaker stays hidden because the picture
        // speaker already plays the audio.
        if (!TextUtils.isEmpty(select.getText())) {
            textContentLayout.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.GONE);
            readContentText.setText(select.getText());
        }
    }

    private void showTextQuestion() {
        waveVoice.setVisibility(View.GONE);
        waveBottomLayout.setVisibility(View.GONE);
        textContentLayout.setVisibility(View.VISIBLE);
        picLayout.setVisibility(View.GONE);

        readContentText.setText(select.getText());
        speakerButton.setVisibility(!TextUtils.isEmpty(select.getAudio()) ? View.VISIBLE : View.GONE);
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playQuestionAudio(speakerButton);
            }
        });
        // Auto-plays the audio, if any, when the text question appears.
        playQuestionAudio(speakerButton);
    }

    /**
     * 音频题目
     */
    private void showAudioQuestion() {
        // The bottom wave area starts hidden. resetVoiceWave reveals it after the first playback
        // ends or is stopped.
        waveVoice.setVisibility(View.VISIBLE);
        waveBottomLayout.setVisibility(View.GONE);
        picLayout.setVisibility(View.GONE);
        textContentLayout.setVisibility(View.GONE);

        // performClick runs replayClickListener right away, so the audio starts playing as soon as
        // the question is shown.
        tapReplayText.setOnClickListener(replayClickListener);
        waveVoice.setOnClickListener(replayClickListener);
        //点击播放音频
        waveVoice.performClick();

        if (!TextUtils.isEmpty(select.getText())) {
            seeOriginalText.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.GONE);
            seeOriginalText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击查看原句
                    boolean isHide = textContentLayout.getVisibility() == View.VISIBLE;
                    // isHide is true when the text is currently visible. The tap then hides it and
                    // switches the label and icon to the "see" state, and the next tap shows it
                    // again.
                    textContentLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    seeOriginalText.setText(isHide ? "查看原句" : "隐藏原句");
                    readContentText.setText(select.getText());
                    ((ViewGroup.MarginLayoutParams) readContentText.getLayoutParams()).topMargin = DisplayUtil.dpIntToPx(20);
                    int imageId = isHide ? R.drawable.see_original_sentence : R.drawable.hide_original_sentence;
                    seeOriginalText.setCompoundDrawablesRelativeWithIntrinsicBounds(imageId, 0, 0, 0);
                }
            });
        } else {
            seeOriginalText.setVisibility(View.GONE);
        }
    }

    /**
     * Marks every answer row and reveals the explanation when select.info is non-empty. It is
     * called once, from submitAnswer.
     */
    private void showAnswerResult() {
        if (!TextUtils.isEmpty(select.info)) {
            answerAnalyseLayout.setVisibility(View.VISIBLE);
            // Alpha starts at 0 so the layout takes its space invisibly. After 300 ms it fades in
            // from 0.3 to 1 over 300 ms.
            answerAnalyseLayout.setAlpha(0F);
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 设置动画效果
                    ObjectAnimator animator = ObjectAnimator.ofFloat(answerAnalyseLayout, "alpha", 0.3F, 1.0F);
                    animator.setDuration(300);
                    // 开始执行动画
                    animator.start();
                }
            }, 300);
            answerAnalyseText.setText(select.info);
            // Scrolls so the explanation is in view once it is laid out. Example: qaLayout 1500
            // px, text 200 px and scroll view 1000 px give 1300 > 1000, so it scrolls by 300 px
            // plus 20 dp.
            answerAnalyseText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // 滚到最底部
                    if (contentScroll.getHeight() < qaLayout.getHeight() - answerAnalyseText.getHeight()) {
                        contentScroll.scrollBy(0, qaLayout.getHeight() - answerAnalyseText.getHeight() - contentScroll.getHeight() + DisplayUtil.dpIntToPx(20));
                    }
                }
            });

        }
        // The loop is bounded by both lists, so with two answers only rows 0 and 1 are marked and
        // the hidden rows are left alone.
        for (int i = 0; i < choiceTexts.size() && select.answers.size() > i; i++) {
            TextView choiceText = choiceTexts.get(i);
            ImageView icon = choiceIcons.get(i);
            // An answer is right only when its isTrue field equals the string "1".
            boolean isRight = StringUtils.isSameString(select.answers.get(i).isTrue, "1") ;
            boolean isSelected = choiceText.isSelected();
            if (isSelected) {
                // The selected row turns green or red. An unselected right answer is also shown
                // green, so the learner sees the correct choice after a mistake.
                correct = isRight;
                icon.setImageResource(isRight ? R.drawable.answer_right : R.drawable.answer_error);
                choiceText.setBackgroundResource(isRight ? R.drawable.border_green : R.drawable.border_red);
            } else if (isRight) {
                icon.setImageResource( R.drawable.answer_right);
                choiceText.setBackgroundResource(R.drawable.border_green);
            }
        }
        // Only a correct answer plays the success sound and notifies the callback through
        // onPrepare.
        if (correct) {
            audioPlayer.playRaw(activity, R.raw.chose_right);
            nextListener.onPrepare();
        }
    }

    /**
     * With an empty or missing answer list nothing is bound. No row can then be selected, so the
     * commit button never arms.
     */
    private void bindChoices() {
        if (StringUtils.isListEmpty(select.answers)){
            return;
        }
        choice1Text.setText(formatAnswerText(select.answers.get(0)));
        if (select.answers.size() > 1) {
            choice2Text.setText(formatAnswerText(select.answers.get(1)));
        } else {
            findView(R.id.rlChoice2).setVisibility(View.GONE);
        }
        if (select.answers.size() > 2) {
            choice3Text.setText(formatAnswerText(select.answers.get(2)));
        } else {
            findView(R.id.rlChoice3).setVisibility(View.GONE);
        }
        if (select.answers.size() > 3) {
            choice4Text.setText(formatAnswerText(select.answers.get(3)));
        } else {
            findView(R.id.rlChoice4).setVisibility(View.GONE);
        }
        // All four rows are collected whatever the answer count. Rows without an answer are
        // already hidden through their parent layouts.
        choiceTexts.add(choice1Text);
        choiceTexts.add(choice2Text);
        choiceTexts.add(choice3Text);
        choiceTexts.add(choice4Text);
        choiceIcons.add(resultIcon1);
        choiceIcons.add(resultIcon2);
        choiceIcons.add(resultIcon3);
        choiceIcons.add(resultIcon4);
        for (int i = 0; i < choiceTexts.size(); i++) {
            TextView choice = choiceTexts.get(i);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing all rows first keeps at most one row selected, which is what makes
                    // this single choice.
                    clearChoiceSelection();
                    choice.setSelected(true);
                    commitText.setSelected(true);
                }
            });
        }
    }
    /**
     * Example: no "A" and answer "cat" give "A. cat".
     */
    private String formatAnswerText(InteractsSelect.AnswerItem answer) {
        return answer.no + ". " +answer.answer;
    }

    /**
     * Toggles playback. A tap while any clip is playing stops it instead of starting this one.
     */
    private void playQuestionAudio(ImageView speakerView) {
        if (TextUtils.isEmpty(select.getAudio())) {
            return;
        }
        if (playing) {
            stopPlayback();
        } else {
            playing = true;
            // 播放音频
            startAnimation(speakerView);
            audioPlayer.playUrl(select.getAudio(), playCompletionListener);
        }
    }
    /**
     * Turns the commit button into a continue button. It must run after a row is selected, because
     * showAnswerResult reads the selection.
     */
    private void submitAnswer() {
        commitText.setText("继续");
        showAnswerResult();
        for (TextView choiceText : choiceTexts) {
            // Removing the row listeners locks the choice after marking.
            choiceText.setOnClickListener(null);
        }
        // Reports progress for this interaction. Both callbacks are empty, so the result does not
        // change the screen.
        ApiClient.subscribe(RequestBodies.requestObservable(new PublishProgressBase(lessonInfo, interactId)), new DataCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(String code, String error) {

            }
        });
        // Replaces the submit listener, so the next tap moves on through onAnswerSubmitted instead
        // of marking again.
        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlayback();
                nextListener.onAnswerSubmitted(SingleChoiceQuestFragment.this);
            }
        });
    }
    /**
     * Chooses the speaker with the same conditions that picked the text or picture layout.
     */
    private void startQuestionAnimation() {
        if (select.getType() == 2 && !TextUtils.isEmpty(select.getText())) {
            startAnimation(speakerButton);
        } else  if (select.getType() == 1 && !TextUtils.isEmpty(select.getImg())) {
            startAnimation(picSpeakerButton);
        }
    }
    /**
     * The cast assumes the wave drawable resource is an animation list.
     */
    private void startVoiceWave() {
        waveVoice.setImageResource(R.drawable.anim_voice_wave);
        AnimationDrawable animationDrawable = (AnimationDrawable) waveVoice.getDrawable();
        animationDrawable.start();
    }
    private void stopPlayback() {
        // Releases the player only while it is playing. The animation reset and flag clear below
        // run every time, so the visual state goes back to idle even if playback already ended.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.release();
        }
        resetVoiceWave();
        stopQuestionAnimation();
        playing = false;
    }

    /**
     * Called both from stopPlayback and from the completion callback, so a speaker's animation
     * stops whichever way playback ends.
     */
    private void stopQuestionAnimation() {
        // The conditions mirror the ones used to pick the picture or text layout, so only the
        // visible speaker is touched. A null type configured no speaker.
        if (select.getType() == null) {
            return;
        }
        if (select.getType() == 2 && !TextUtils.isEmpty(select.getText())) {
            stopAnimation(speakerButton);
        } else  if (select.getType() == 1 && !TextUtils.isEmpty(select.getImg())) {
            stopAnimation(picSpeakerButton);
        }
    }
    private void resetVoiceWave() {
        if (waveVoice != null && waveVoice.getVisibility() != View.GONE) {
            // Reveals the bottom wave area, which showAudioQuestion hid, once playback has ended
            // or been stopped.
            waveBottomLayout.setVisibility(View.VISIBLE);
            if (waveVoice.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) waveVoice.getDrawable()).stop();
                waveVoice.setImageResource(R.drawable.wave_not_playing);
            }
        }
    }

    /**
     * Deselects all four rows, including hidden ones.
     */
    private void clearChoiceSelection() {
        for (int i = 0; i < choiceTexts.size(); i++) {
            TextView choiceText = choiceTexts.get(i);
            choiceText.setSelected(false);
        }
    }
    /**
     * onAnswerSubmitted runs on the second commit tap, after marking.
     */
    public interface QuestionCallback {
        void onAnswerSubmitted(Fragment fragment);
        /**
         * Called only after a correct answer. Implementers that do not override it get a no-op.
         */
        default void onPrepare(){}
    }
}
