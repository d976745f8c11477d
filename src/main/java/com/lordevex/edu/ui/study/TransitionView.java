/*
 * Shows a transition overlay on the given root view, with a default image and titles unless a
 * custom scene is supplied, and counts a percentage label up to 100 over a random duration. The
 * constructor starts a PeriodicRunner whose tick updates the label and, once the duration has
 * passed, hides the overlay and calls the listener's onFinish. hide can also be called earlier to
 * stop the runner and remove the overlay.
 */
package com.lordevex.edu.ui.study;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarel.lordevex.R;
import com.nd.base.util.PeriodicRunner;

import java.util.Random;

/**
 * Transition view.<p/>
 */
public class TransitionView {

    private View rootView;
    private TextView percentText;
    private PeriodicRunner timer;
    private TransitionListener listener;
    /**
     * Cleared only by hide and reported by isVisible.
     */
    private boolean visible = true;

    public TransitionView(View rootView, boolean hasCustomScene, TransitionListener listener) {
        this.rootView = rootView;
        this.listener = listener;

        rootView.setVisibility(View.VISIBLE);

        ImageView sceneImage = rootView.findViewById(R.id.ivTrans);
        TextView sceneTitle = rootView.findViewById(R.id.tvTrans);
        TextView sceneSubtitle = rootView.findViewById(R.id.tvTransSubTitle);
        percentText = rootView.findViewById(R.id.tvTransPercent);

        if (!hasCustomScene) {
            sceneImage.setImageResource(R.drawable.transition_scene_conversation);
            sceneTitle.setText("阿祖对话");
            sceneSubtitle.setText("Daniel's Conversation");
        }

        // nextInt(1500) yields 0 to 1499, so the duration is 1000 to 2499 ms.
        startProgress(new Random().nextInt(1500) + 1000);
    }

    private void startProgress(final int durationMs) {
        timer = new PeriodicRunner();
        final long start = System.currentTimeMillis();
        timer.startRepeating(new Runnable() {
            @Override
            public void run() {
                long elapsedMs = System.currentTimeMillis() - start;
                if (elapsedMs >= durationMs) {
                    timer.stop();
                    hide();
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
                // Integer share of the duration elapsed, capped at 100: for a 2000 ms duration,
                // 500 ms elapsed gives 500 * 100 / 2000 = 25.
                int percent = (int) Math.min((elapsedMs * 100) / durationMs, 100);
                percentText.setText(percent + "%");
            }
        }, 30);
    }

    public boolean isVisible() {
        return visible;
    }

    public void hide() {
        timer.stop();
        rootView.setVisibility(View.GONE);
        visible = false;
    }

    /**
     * Transition listener.
     */
    public interface TransitionListener {

        void onFinish();
    }
}
