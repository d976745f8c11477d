/*
 * Base screen for read-along items, driven by the InteractsFollow held in interacts, which
 * subclasses must set before calling its methods. A subclass picks a layout: showImageContent or
 * showTextContent displays the content directly, while bindInteractions shows a wave icon that
 * plays the reference audio with a frame animation, plus a replay label and an optional show/hide
 * toggle for the sentence. The playingAudio, recording and playingRecording flags are shared with
 * subclasses, and recording blocks both playback taps. When playback finishes, type 3 items with
 * audio get the bottom wave bar back, and other items go through the onAudioFinished hook.
 */
package com.lordevex.edu.ui.study.learnlesson;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cy.widgetlibrary.base.BaseFragment;
import com.zalvarel.lordevex.R;
import com.nd.base.DisplayUtil;
import com.nd.base.util.ToastUtils;
import com.lordevex.edu.net.bean.InteractsFollow;
import com.lordevex.edu.util.AudioPlayer;
import com.lordevex.edu.util.ImageLoader;
import com.lordevex.edu.views.PointProcessBar;

/**
 * 跟读界面
 */

public abstract class ReadFollowBaseFragment extends BaseFragment {

    protected ImageView waveIcon;
    protected TextView readContentText;
    protected TextView seeOriginalText;
    protected ScrollView textScroll;
    protected View waveBottomLayout;
    protected InteractsFollow interacts;
    protected TextView tapReplayText;
    protected ImageView picView;
    protected PointProcessBar progressBar;
    /**
     * playingAudio is set when the prompt audio starts and cleared on completion or in
     * stopAudioPlayback. While recording is true, both playback taps are refused with a toast.
     */
    protected boolean playingAudio;
    /**
     * Never assigned in this class; it is only read to refuse playback taps.
     */
    protected boolean recording;
    /**
     * Only cleared here, in stopAudioPlayback.
     */
    protected boolean playingRecording;

    /**
     * This class never assigns audioPlayer. It must be set before a tap reaches playReferenceAudio,
     * which uses it without a null check.
     */
    AudioPlayer audioPlayer;

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressBar = findView(R.id.progress);
        waveIcon = findView(R.id.ivWaveVoice);
        readContentText = findView(R.id.tvReadContent);
        picView = findView(R.id.ivPicContent);
        tapReplayText = findView(R.id.tvTapReplay);
        seeOriginalText = findView(R.id.tvSeeOriginal);
        waveBottomLayout = findView(R.id.waveBottomLayout);
        textScroll = findView(R.id.textScrollView);
    }

    private void showWaveIfAudio() {
        // The bar is only shown for type 3 items with a non-empty audio URL; otherwise its
        // visibility is left unchanged.
        if (interacts.getType() == 3 && !TextUtils.isEmpty(interacts.getAudio())) {
            waveBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void showImageContent() {
        waveBottomLayout.setVisibility(View.GONE);
        waveIcon.setVisibility(View.GONE);
        textScroll.setVisibility(View.GONE);
        picView.setVisibility(View.VISIBLE);
        ImageLoader.loadRoundedImage(activity, interacts.getImg(), picView);

        // When an image also has text, the text sits below it with a 20 dp top margin; the
        // sentence toggle later sets it to 6 dp.
        if (!TextUtils.isEmpty(interacts.getText())) {
            ((ViewGroup.MarginLayoutParams) textScroll.getLayoutParams()).topMargin = DisplayUtil.dpIntToPx(20);
            textScroll.setVisibility(View.VISIBLE);
            readContentText.setText(interacts.getText());
        }
    }

    protected void showTextContent() {
        waveBottomLayout.setVisibility(View.GONE);
        waveIcon.setVisibility(View.GONE);
        textScroll.setVisibility(View.VISIBLE);
        picView.setVisibility(View.GONE);
        readContentText.setText(interacts.getText());
    }

    protected void bindInteractions() {
        waveIcon.setVisibility(View.VISIBLE);
        textScroll.setVisibility(View.GONE);
        picView.setVisibility(View.GONE);
        waveBottomLayout.setVisibility(View.GONE);

        waveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording) {
                    ToastUtils.showCustomToast("正在录音中...");
                    return;
                }
                // Requires both the flag and the player to report playing before it stops;
                // otherwise the wave restarts and the audio plays from the beginning.
                if (playingAudio && audioPlayer.isPlaying()) {
                    stopAudioPlayback();
                } else {
                    startWaveAnim();
                    playReferenceAudio();
                }
            }
        });

        tapReplayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording) {
                    ToastUtils.showCustomToast("正在录音中...");
                    return;
                }
                // A replay always stops current playback first, so each replay starts from the
                // beginning.
                stopAudioPlayback();
                startWaveAnim();
                playReferenceAudio();
            }
        });

        // The sentence toggle only appears when there is text to show.
        if (!TextUtils.isEmpty(interacts.getText())) {
            bindSeeOriginalToggle();
        } else {
            seeOriginalText.setVisibility(View.GONE);
        }
    }

    private void bindSeeOriginalToggle() {
        seeOriginalText.setVisibility(View.VISIBLE);
        seeOriginalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // visible is the new state, the inverse of the current one; e.g. a GONE scroll
                // becomes VISIBLE and the label switches to "隐藏原句" with the hide icon.
                boolean visible = !(textScroll.getVisibility() == View.VISIBLE);
                ((ViewGroup.MarginLayoutParams) textScroll.getLayoutParams()).topMargin = DisplayUtil.dpIntToPx(6);
                textScroll.setVisibility(visible ? View.VISIBLE : View.GONE);
                seeOriginalText.setText(visible ? "隐藏原句" : "查看原句");
                readContentText.setText(interacts.getText());
                seeOriginalText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        visible ? R.drawable.hide_original_sentence : R.drawable.see_original_sentence,
                        0, 0, 0);
            }
        });
    }

    private void playReferenceAudio() {
        // With an empty audio URL it returns without playing and without setting playingAudio.
        if (TextUtils.isEmpty(interacts.getAudio())) {
            return;
        }
        playingAudio = true;
        audioPlayer.playUrl(interacts.getAudio(), new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // This is the same condition showWaveIfAudio checks; only items that fail it reach
                // the subclass hook.
                if (interacts.getType() == 3 && !TextUtils.isEmpty(interacts.getAudio())) {
                    stopWaveAnim();
                } else {
                    onAudioFinished();
                }
                playingAudio = false;
            }
        });
    }

    protected void onAudioFinished() {
        // no-op by default
    }

    protected void stopAudioPlayback() {
        // Tolerates audioPlayer being null, and it clears all three state flags whether or not
        // anything was playing.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.release();
        }
        stopWaveAnim();
        playingRecording = false;
        playingAudio = false;
    }

    private void startWaveAnim() {
        waveIcon.setImageResource(R.drawable.anim_voice_wave);
        // The cast assumes anim_voice_wave is a frame animation; any other drawable type would
        // throw ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) waveIcon.getDrawable();
        drawable.start();
    }

    protected void stopWaveAnim() {
        // This has no effect when the wave icon is hidden, as in the image and text layouts, so
        // those keep the bottom bar gone.
        if (waveIcon != null && waveIcon.getVisibility() != View.GONE) {
            waveBottomLayout.setVisibility(View.VISIBLE);
            if (waveIcon.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) waveIcon.getDrawable()).stop();
                // The static image replaces the frames only when an animation was actually
                // present.
                waveIcon.setImageResource(R.drawable.wave_not_playing);
            }
            showWaveIfAudio();
        }
    }
}
