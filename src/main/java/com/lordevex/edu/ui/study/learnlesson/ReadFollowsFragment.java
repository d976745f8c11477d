/*
 * Runs one read-after exercise: it shows a prompt, plays its reference audio, records the learner
 * through SpeechEvaluator, lets them replay the take and submits it. newInstance puts the follow
 * item into the arguments as JSON, and initViews reads it back, builds the player and evaluator,
 * then picks image, text or audio-only display by the item's type. The record button goes through
 * the permission check to startRecording, and the evaluator listener later stores the ScoreResult
 * and turns on the commit button. Commit uploads the recording file, then publishes progress with
 * the returned URL. The recording, playingAudio and playingRecording flags and the single
 * audioPlayer are shared by every handler.
 */
package com.lordevex.edu.ui.study.learnlesson;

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

import com.airbnb.lottie.LottieAnimationView;
import com.zalvarel.lordevex.R;
import com.google.gson.Gson;
import com.nd.base.callback.DataCallback;
import com.nd.base.util.PeriodicRunner;
import com.nd.base.util.ToastUtils;
import com.nd.base.util.permission.PermissionRequester;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.ise.SpeechEvaluator;
import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.net.bean.InteractsFollow;
import com.lordevex.edu.net.bean.LessonInteractDetailMediaInteracts;
import com.lordevex.edu.net.bean.RespCommon;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.net.request.PublishProgressReqBean;
import com.lordevex.edu.util.AudioPlayer;
import com.lordevex.edu.util.OssUploader;
import com.lordevex.edu.util.PermissionUtils;
import com.lordevex.edu.views.CircleProgressView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only the follow item goes into the arguments bundle; itemId, lessonInfo, callback, position and
 * itemCount are plain fields set by newInstance.
 */
public class ReadFollowsFragment extends ReadFollowBaseFragment {
    protected ImageView speakerIcon;
    protected ImageView recordButton;
    protected ImageView playButton;
    private TextView commitButton;
    private TextView tapHint;
    private CircleProgressView recordProgress;
    /**
     * Null until the evaluator reports a score; while null, replay and commit do nothing and
     * stopAudioPlayback shows the disabled play icon.
     */
    private ScoreResult recordResult;
    private SpeechEvaluator evaluator;
    private LottieAnimationView leftAnimation, rightAnimation;
    private LinearLayout nextButtonLayout;
    protected SingleChoiceQuestFragment.QuestionCallback callback;
    protected PublishProgressBase.LessonInfo lessonInfo;

    private static final boolean ENABLED = true;
    protected String itemId;
    protected int position;
    protected int itemCount;
    /**
     * Drives the recording progress ring; onDestroy stops it and startRecordProgress recreates it
     * if it is null.
     */
    private PeriodicRunner progressHandler = new PeriodicRunner();
    private static final int RECORD_SECONDS = 30;

    private void autoPlaySpeaker() {
        if (interacts.getType() == 3 || TextUtils.isEmpty(interacts.getAudio())) {
            return;
        }
        startSpeakerAnimation();
    }

    private void startWaveAnim() {
        waveIcon.setImageResource(R.drawable.anim_voice_wave);
        ((AnimationDrawable) waveIcon.getDrawable()).start();
    }

    /**
     * Hides the ring and stops the periodic tick, so no further progress updates or auto-stop
     * checks run.
     */
    private void stopRecordProgress() {
        recordProgress.setVisibility(View.GONE);
        if (progressHandler != null) {
            progressHandler.stop();
        }
    }

    /**
     * Clears playback state before a new take: play icon, wave and speaker animation; the player
     * is released only when it is currently playing.
     */
    private void resetPlayback() {
        playButton.setImageResource(R.drawable.btn_play_with_bg);
        stopWaveAnim();
        stopSpeakerAnimation();
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.release();
        }
    }

    /**
     * onRecordStopped lets the evaluator end the take through the same UI reset as a tap;
     * onResultReceived is the only place recordResult is set and commit is enabled.
     */
    SpeechEvaluator.EvaluatorListener evaluatorListener = new SpeechEvaluator.EvaluatorListener() {
        @Override
        public void onRecordStopped() {
            stopRecording();
        }

        @Override
        public void onResultReceived(ScoreResult result) {
            recordResult = result;
            enableCommit();
        }
    };

    /**
     * Type 3 items and items without audio do not use the speaker icon, so there is no speaker
     * animation to stop.
     */
    private void stopSpeakerAnimation() {
        if (interacts.getType() == 3 || TextUtils.isEmpty(interacts.getAudio())) {
            return;
        }
        onAudioFinished();
    }

    /**
     * Submits in two steps: upload the local recording, then publish progress with the uploaded
     * URL. A failure at either step hides the loading dialog and shows a retry toast, and the
     * callback is told only after both steps succeed.
     */
    private void submitRecord() {
        if (recordResult == null) {
            return;
        }
        stopAudioPlayback();
        showLoading("提交数据中..");
        // Uploads the evaluator's local file at recordPath; the resulting URL goes into the
        // request together with the score result.
        OssUploader.uploadFile(activity, recordResult.recordPath, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                PublishProgressReqBean commitBean = new PublishProgressReqBean(
                        lessonInfo, itemId
                );
                commitBean.status = "1";
                commitBean.setRecordResult(recordResult, url);

                ApiClient.subscribe(ApiClient.getApi().publishProgress(RequestBodies.toJsonBody(commitBean)),
                        new DataCallback<RespCommon>() {
                            @Override
                            public void onSuccess(RespCommon data) {
                                hideLoading();
                                callback.onAnswerSubmitted(ReadFollowsFragment.this);
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                hideLoading();
                                ToastUtils.showCustomToast("提交失败，请重试");
                            }
                        }
                );
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                ToastUtils.showCustomToast("提交失败，请重试");
            }
        });
    }

    private long recordStartTime;
    /**
     * Fills the ring from elapsed wall-clock time. The ring total is MAX_PROGRESS (200) and the
     * limit is RECORD_SECONDS (30), so after 15 seconds the progress is 200 * 15 / 30 = 100.
     */
    private void startRecordProgress() {
        recordProgress.setVisibility(View.VISIBLE);
        recordProgress.setTotalProgress(MAX_PROGRESS);
        recordProgress.setProgress(0);
        if (progressHandler == null) {
            progressHandler = new PeriodicRunner();
        }
        recordStartTime = System.currentTimeMillis();
        progressHandler.startRepeating(new Runnable() {
            @Override
            public void run() {
                // Uses the time since recordStartTime rather than counting ticks, so late ticks do
                // not slow the ring.
                double duration = System.currentTimeMillis() - recordStartTime;
                double durationSeconds = duration / 1000;
                recordProgress.setProgress((int) (MAX_PROGRESS * durationSeconds / RECORD_SECONDS));
                // Stop automatically once the time limit is reached
                if (durationSeconds >= RECORD_SECONDS) {
                    // Reached once 30 seconds have passed; stopRecording also stops this runner
                    // through stopRecordProgress, so the check does not fire again.
                    stopRecording();
                }
            }
        }, 100);
    }

    private static final int MAX_PROGRESS = 200;

    /**
     * Commit starts unselected, and its click handler ignores taps until enableCommit selects it.
     */
    private void bindClickListeners() {
        commitButton.setSelected(false);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any reference or self playback is stopped before a take starts or ends.
                stopAudioPlayback();
                // The flag is set only once the evaluator has started, so a refused permission or
                // a refused start leaves the idle state as it was.
                if (recording) {
                    recording = false;
                    stopRecording();
                } else {
                    checkPermissionAndRecord();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordResult == null) {
                    return;
                }
                // One audioPlayer serves both the reference audio and the self recording.
                // playingRecording marks that the self recording is what is playing, so a second tap
                // stops it instead of starting the reference audio.
                if (audioPlayer.isPlaying() && playingRecording) {
                    stopAudioPlayback();
                    return;
                }
                stopAudioPlayback();
                playSelfRecording();
                playingRecording = true;
            }
        });

        // The reference audio cannot be played during a take; otherwise a tap toggles it, stopping
        // it if it is already playing.
        speakerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    ToastUtils.showCustomToast("正在录音中...");
                    return;
                }
                // playingAudio tells the reference audio apart from the self recording on the
                // shared player, so a tap during self playback switches to the reference instead
                // of just stopping.
                if (audioPlayer.isPlaying() && playingAudio) {
                    playingAudio = false;
                    stopAudioPlayback();
                    return;
                }
                stopAudioPlayback();
                playingAudio = true;
                playReferenceAudio();
                startSpeakerAnimation();
            }
        });
    }

    /**
     * Commit is deselected and playback reset even if the evaluator then refuses to start. In that
     * case recording stays false and the rest of the UI is left as it was.
     */
    private void startRecording() {
        commitButton.setSelected(false);
        resetPlayback();
        if (!evaluator.startEvaluating(interacts.getText())) {
            return;
        }
        recording = true;
        if (audioPlayer != null) {
            audioPlayer.enableLoop();
        }
        // During a take, the Lottie animations and the stop icon show, and the hint, speaker,
        // replay controls and their tips are hidden.
        leftAnimation.setVisibility(View.VISIBLE);
        rightAnimation.setVisibility(View.VISIBLE);
        leftAnimation.playAnimation();
        rightAnimation.playAnimation();
        recordButton.setImageResource(R.drawable.stop_recording_btn);
        startRecordProgress();
        tapHint.setVisibility(View.GONE);
        speakerIcon.setVisibility(View.GONE);
        findView(R.id.tvSpeakerTip).setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        findView(R.id.tvPlaySelfTip).setVisibility(View.GONE);
    }

    /**
     * Reached from the record button, the evaluator listener, the 30-second tick and onPause. It
     * does not touch recordResult, which arrives later through onResultReceived.
     */
    private void stopRecording() {
        recording = false;
        if (audioPlayer != null) {
            audioPlayer.stopLoop();
        }
        evaluator.stopEvaluating();
        leftAnimation.cancelAnimation();
        rightAnimation.cancelAnimation();
        leftAnimation.setVisibility(View.GONE);
        rightAnimation.setVisibility(View.GONE);
        recordButton.setImageResource(R.drawable.record_with_circle);
        stopRecordProgress();
        tapHint.setVisibility(View.VISIBLE);
        tapHint.setText("轻点重新录音");
        // Type 3 keeps the speaker hidden because its reference audio is shown as the wave; for
        // other types the speaker shows only when there is audio.
        if (interacts.getType() != 3) {
            speakerIcon.setVisibility(TextUtils.isEmpty(interacts.getAudio()) ? View.GONE : View.VISIBLE);
            findView(R.id.tvSpeakerTip).setVisibility(TextUtils.isEmpty(interacts.getAudio()) ? View.GONE : View.VISIBLE);
        }
        playButton.setVisibility(View.VISIBLE);
        findView(R.id.tvPlaySelfTip).setVisibility(View.VISIBLE);
    }

    /**
     * Called when a score arrives, which makes the commit button accept taps and gives replay the
     * enabled play icon.
     */
    private void enableCommit() {
        commitButton.setSelected(true);
        playButton.setImageResource(R.drawable.btn_play_with_bg);
    }

    /**
     * Swaps in the animated speaker drawable and starts it only when the icon is shown; a hidden
     * icon is left alone.
     */
    private void startSpeakerAnimation() {
        if (speakerIcon != null && speakerIcon.getVisibility() != View.GONE) {
            speakerIcon.setImageResource(R.drawable.anim_voice_play_with_circle);
            Drawable drawable = speakerIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }
    }

    /**
     * Shows the pause icon while the learner's own take plays from its local path.
     */
    private void playSelfRecording() {
        if (recordResult == null) {
            return;
        }
        playButton.setImageResource(R.drawable.btn_pause_with_bg);
        // The completion listener restores the play icon and clears playingRecording, so the next tap
        // starts playback again.
        audioPlayer.playFile(recordResult.recordPath, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playButton.setImageResource(R.drawable.btn_play_with_bg);
                playingRecording = false;
            }
        });
    }

    /**
     * Sets playingAudio itself as well, because showImageContent, showTextContent and
     * bindInteractions start playback without going through the speaker click handler.
     */
    private void playReferenceAudio() {
        if (TextUtils.isEmpty(interacts.getAudio())) {
            return;
        }
        playingAudio = true;
        audioPlayer.playUrl(interacts.getAudio(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Type 3 shows the wave from startWaveAnim instead of the speaker icon, so
                // completion stops the wave. Other types reset the speaker icon.
                if (interacts.getType() == 3 && !TextUtils.isEmpty(interacts.getAudio())) {
                    stopWaveAnim();
                } else {
                    onAudioFinished();
                }
                playingAudio = false;
            }
        });
    }

    /**
     * If permission is already held, recording starts at once; otherwise it starts from the grant
     * callback.
     */
    private void checkPermissionAndRecord() {
        if (PermissionUtils.hasRecordAudioPermission()) {
            startRecording();
        } else {
            PermissionUtils.requestPermission(new PermissionRequester.PermissionCallback() {
                @Override
                public void onRequestPermissionSuccess() {
                    startRecording();
                }

                // A plain denial does nothing, so the learner can tap again and be asked again.
                @Override
                public void onRequestPermissionFailure(List<String> deniedPermissionList) {

                }

                @Override
                public void onRequestPermissionFailureWithAskNeverAgain(List<String> deniedPermissionList) {
                    // Shown only when the system will no longer prompt, asking the learner to turn
                    // on the recording permission in the app's permission settings.
                    ToastUtils.showCustomToast("请至权限中心打开本应用的录音权限");
                }
            }, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressHandler != null) {
            progressHandler.stop();
        }
    }

    /**
     * Leaving the screen ends any playback and any take in progress, so the evaluator and the
     * progress runner do not keep going in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAudioPlayback();
        if (recording) {
            stopRecording();
            recording = false;
        }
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
     * True only for a type 3 item whose seeOriginalText and textScroll views are both visible.
     */
    public boolean isOriginalTextShown() {
        return interacts.getType() == 3 && seeOriginalText.getVisibility() == View.VISIBLE && textScroll.getVisibility() == View.VISIBLE;
    }

    /**
     * The speaker and its tip show only when the item has audio; the reference audio then starts
     * automatically with the speaker animation.
     */
    @Override
    protected void showImageContent() {
        super.showImageContent();
        speakerIcon.setVisibility(TextUtils.isEmpty(interacts.getAudio()) ? View.GONE : View.VISIBLE);
        findView(R.id.tvSpeakerTip).setVisibility(TextUtils.isEmpty(interacts.getAudio()) ? View.GONE : View.VISIBLE);
        playReferenceAudio();
        startSpeakerAnimation();
    }

    @Override
    protected void showTextContent() {
        super.showTextContent();
        speakerIcon.setVisibility(TextUtils.isEmpty(interacts.getAudio()) ? View.GONE : View.VISIBLE);
        findView(R.id.tvSpeakerTip).setVisibility(TextUtils.isEmpty(interacts.getAudio()) ? View.GONE : View.VISIBLE);
        playReferenceAudio();
        startSpeakerAnimation();
    }

    /**
     * Audio-only items hide the speaker and show the wave animation instead while the reference
     * audio plays automatically.
     */
    @Override
    protected void bindInteractions() {
        super.bindInteractions();
        speakerIcon.setVisibility(View.GONE);
        findView(R.id.tvSpeakerTip).setVisibility(View.GONE);
        playReferenceAudio();
        startWaveAnim();
    }

    /**
     * Picks the play icon from recordResult: enabled once a take has been scored, disabled before
     * that.
     */
    @Override
    protected void stopAudioPlayback() {
        super.stopAudioPlayback();
        stopSpeakerAnimation();
        playButton.setImageResource(recordResult != null ? R.drawable.btn_play_with_bg : R.drawable.iv_play_disabled);
    }

    /**
     * Stops the speaker animation and puts back the static play icon, only when the speaker is
     * visible.
     */
    @Override
    protected void onAudioFinished() {
        if (speakerIcon != null && speakerIcon.getVisibility() != View.GONE) {
            Drawable drawable = speakerIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            speakerIcon.setImageResource(R.drawable.play_circle_with_icon);
        }
    }

    public ScoreResult getRecordResult() {
        return recordResult;
    }

    /**
     * position must be a valid index into mediaInteractList; it selects both the follow item and
     * its id.
     */
    public static ReadFollowsFragment newInstance(
            PublishProgressBase.LessonInfo lessonInfo,
            List<LessonInteractDetailMediaInteracts> mediaInteractList, int position, SingleChoiceQuestFragment.QuestionCallback callback) {
        Bundle bundle = new Bundle();
        InteractsFollow follow = mediaInteractList.get(position).follow;
        bundle.putString("teachItem", new Gson().toJson(follow));
        ReadFollowsFragment fragment = new ReadFollowsFragment();
        fragment.itemId = mediaInteractList.get(position).getId();
        fragment.lessonInfo = lessonInfo;
        fragment.callback = callback;
        fragment.position = position;
        fragment.itemCount = mediaInteractList.size();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilds the item from the JSON written by newInstance.
        String teachItem = getArguments().getString("teachItem");
        interacts = new Gson().fromJson(teachItem, InteractsFollow.class);
        // interacts and audioPlayer are read by the overridden hooks, such as showImageContent and
        // stopAudioPlayback, so they are assigned before super.initViews.
        audioPlayer = new AudioPlayer();
        evaluator = new SpeechEvaluator(activity, evaluatorListener);
        // The hooks called during setup read interacts and audioPlayer, so those are assigned
        // before this call and the views below are looked up after it.
        super.initViews(rootView, inflater, container, savedInstanceState);
        speakerIcon = findView(R.id.ivSpeaker);
        recordButton = findView(R.id.ivRecordBtn);
        recordProgress = findView(R.id.recordProgress);
        playButton = findView(R.id.ivPlayIcon);
        commitButton = findView(R.id.tvCommit);
        tapHint = findView(R.id.tvTapRecord);

        bindClickListeners();

        // Builds itemCount + 1 labels, 0 through itemCount, and highlights 0 through position + 1.
        // For itemCount 3 and position 1, the labels are 0 to 3 and 0, 1 and 2 are highlighted.
        if (itemCount > 0) {
            List<String> itemList = new ArrayList<>();
            Set<Integer> highlights = new HashSet<>();
            for (int i = 0; i < itemCount + 1; i++) {
                itemList.add(String.valueOf(i));
                if (i <= (position + 1)) {
                    highlights.add(i);
                }
            }
            progressBar.setData(itemList, highlights);
        }

        // Type 1 needs an image, type 2 text and type 3 audio. If the type matches none of these,
        // or its field is empty, no display hook runs and nothing plays automatically.
        int interactsType = interacts.getType();
        if (interactsType == 1 && !TextUtils.isEmpty(interacts.getImg())) {
            showImageContent();
        } else if (interactsType == 2 && !TextUtils.isEmpty(interacts.getText())) {
            showTextContent();
        } else if (interactsType == 3 && !TextUtils.isEmpty(interacts.getAudio())) {
            bindInteractions();
        }

        // The Lottie views are looked up here, after the display hooks run; only startRecording
        // and stopRecording use them, both of which run after setup.
        leftAnimation = findView(R.id.lottieLeft);
        rightAnimation = findView(R.id.lottieRight);
        nextButtonLayout = findView(R.id.nextBtnLayout);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection is the commit gate: set by enableCommit when a score arrives, cleared
                // when a new take starts.
                if (!commitButton.isSelected()) {
                    return;
                }
                submitRecord();
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_read_follows;
    }
}
