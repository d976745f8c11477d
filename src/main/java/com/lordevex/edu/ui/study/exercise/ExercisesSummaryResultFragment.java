/*
 * Shows an end-of-exercise summary. Scores passed in through setResults are counted into four
 * bands, and only bands holding at least one score are shown. initViews fills in the counts, then
 * plays a sound and a Lottie animation. When that animation ends, the content slides up, a light
 * animation plays, the separator fades in, and the band rows fade in one by one with a sound each.
 * The bottom bar with the restart and continue buttons fades in after the last band, or at once
 * when no band is shown, and both buttons only forward to the SummaryListener given to
 * newInstance.
 */
package com.lordevex.edu.ui.study.exercise;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.cy.widgetlibrary.base.BaseFragment;
import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.nd.base.DisplayUtil;
import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.util.AnimationEndAdapter;
import com.lordevex.edu.util.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class ExercisesSummaryResultFragment extends BaseFragment {

    /**
     * Band limits for countScoresInRange, which counts scores from the lower limit up to but not
     * including the upper one, so using 101 as the top puts a score of 100 in the first band.
     */
    public static final int SCORE_PERFECT = 101;
    public static final int SCORE_GREAT = 90;
    public static final int SCORE_GOOD = 70;
    public static final int SCORE_NORMAL = 51;

    private static final int ANIMATION_DURATION = 300;
    /**
     * The content starts this many pixels below its place and slides back up in animateIn.
     */
    private static final int SLIDE_DISTANCE = DisplayUtil.dpIntToPx(100);

    private LottieAnimationView youDidItAnim;
    private View contentView;
    private LottieAnimationView lightAnim;
    private View separatorView;
    private LinearLayout perfectLayout;
    private TextView perfectCount;
    private LinearLayout greatLayout;
    private TextView greatCount;
    private LinearLayout goodLayout;
    private TextView goodCount;
    private LinearLayout normalLayout;
    private TextView normalCount;
    private TextView restartButton;
    private TextView continueButton;
    private View bottomBar;

    private PublishProgressBase.LessonInfo lessonInfo;
    private SummaryListener listener;

    private List<ScoreResult> results;
    /**
     * Visible band rows in display order, filled in initViews and read by the reveal chain.
     */
    private List<View> scoreViews = new ArrayList<>();

    private void animateIn() {
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(contentView, "translationY", SLIDE_DISTANCE, 0);
        slideAnim.setDuration(1000);
        slideAnim.start();

        // The light animation's height scales with screen width at 600:375, so a 375 px wide
        // screen gives 600 px.
        lightAnim.getLayoutParams().height = DisplayUtil.getScreenWidth() * 600 / 375;
        lightAnim.playAnimation();

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(separatorView, "alpha", 0, 1);
        fadeIn.setDuration(ANIMATION_DURATION);
        fadeIn.start();

        revealNextScore();
    }

    /**
     * Index of the next row to reveal. It is shared across the posted runnables and never reset,
     * so the reveal runs once per fragment.
     */
    int revealIndex = 0;

    /**
     * Each run waits 200 ms, fades in one band with a sound, then schedules the next. The chain
     * stops once every band is shown. With no bands the first run shows the bottom bar at once.
     */
    private void revealNextScore() {
        AppContext.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scoreViews.size() <= revealIndex) {
                    if (scoreViews.isEmpty()) {
                        showBottomBar();
                    }
                    return;
                }

                ObjectAnimator animator = ObjectAnimator.ofFloat(scoreViews.get(revealIndex), "alpha", 0, 1);
                // Incremented before the check below, so equality with the size marks the row just
                // started as the last one.
                revealIndex++;
                animator.setDuration(ANIMATION_DURATION);
                if (revealIndex == scoreViews.size()) {
                    // Only the last row's fade calls showBottomBar, so the buttons appear after
                    // every band is in.
                    animator.addListener(revealEndListener);
                }
                animator.start();

                new AudioPlayer().playRaw(activity, R.raw.exercise_get_score);

                revealNextScore();
            }
        }, 200);
    }

    AnimationEndAdapter revealEndListener = new AnimationEndAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            showBottomBar();
        }
    };

    private void bindButtons() {
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRestart(ExercisesSummaryResultFragment.this);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContinue(ExercisesSummaryResultFragment.this);
            }
        });
    }

    private void showBottomBar() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBar, "alpha", 0, 1);
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    private void playSummaryAnimation() {
        // The offset is applied before the first animation, so the content already sits at its
        // start position when animateIn slides it back.
        contentView.setTranslationY(SLIDE_DISTANCE);

        new AudioPlayer().playRaw(activity, R.raw.exercise_summary);

        // Width is 277/360 of the screen width and height keeps a 277:256 ratio, so a 360 px wide
        // screen gives 277 by 256.
        int lottieWidth = DisplayUtil.getScreenWidth() * 277 / 360;
        youDidItAnim.getLayoutParams().width = DisplayUtil.getScreenWidth() * 277 / 360;
        youDidItAnim.getLayoutParams().height = lottieWidth * 256 / 277;
        // The slide-in, light animation and band reveals start only after this animation ends.
        youDidItAnim.addAnimatorListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animateIn();
            }
        });
        youDidItAnim.playAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Lesson info and listener are kept in fields, and the arguments bundle stays empty.
     */
    public static ExercisesSummaryResultFragment newInstance(PublishProgressBase.LessonInfo lessonInfo, @NonNull SummaryListener listener) {
        Bundle args = new Bundle();
        ExercisesSummaryResultFragment fragment = new ExercisesSummaryResultFragment();
        fragment.lessonInfo = lessonInfo;
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before initViews runs. With null results every count is 0, no band is shown,
     * and the reveal chain shows the bottom bar straight away.
     */
    public void setResults(List<ScoreResult> results) {
        this.results = results;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the limits above, 90 to 100 counts as perfect, 70 to 89 as great, 51 to 69 as good
        // and 0 to 50 as normal. A score of 89 fails 89 >= 90 for the first band and passes 89 >=
        // 70 && 89 < 90 for the second.
        int countPerfect = countScoresInRange(SCORE_PERFECT, SCORE_GREAT);
        int countGreat = countScoresInRange(SCORE_GREAT, SCORE_GOOD);
        int countGood = countScoresInRange(SCORE_GOOD, SCORE_NORMAL);
        int countNormal = countScoresInRange(SCORE_NORMAL, 0);

        youDidItAnim = findView(R.id.ivYouDidIt);
        lightAnim = findView(R.id.lightLottie);
        contentView = findView(R.id.contentLayout);
        separatorView = findView(R.id.ivSeparator);
        // The separator and bottom bar start transparent and are faded in later.
        separatorView.setAlpha(0);
        perfectLayout = findView(R.id.llPerfect);
        perfectCount = findView(R.id.tvTimesPerfect);
        greatLayout = findView(R.id.llGreat);
        greatCount = findView(R.id.tvTimesGreat);
        goodLayout = findView(R.id.llGood);
        goodCount = findView(R.id.tvTimesGood);
        normalLayout = findView(R.id.llNormal);
        normalCount = findView(R.id.tvTimesNormal);
        restartButton = findView(R.id.tvRestart);
        continueButton = findView(R.id.tvContinue);
        bottomBar = findView(R.id.bottomBtn);
        bottomBar.setAlpha(0);

        perfectLayout.setVisibility(countPerfect > 0 ? View.VISIBLE : View.GONE);
        perfectCount.setText(String.valueOf(countPerfect));
        greatLayout.setVisibility(countGreat > 0 ? View.VISIBLE : View.GONE);
        greatCount.setText(String.valueOf(countGreat));
        goodLayout.setVisibility(countGood > 0 ? View.VISIBLE : View.GONE);
        goodCount.setText(String.valueOf(countGood));
        normalLayout.setVisibility(countNormal > 0 ? View.VISIBLE : View.GONE);
        normalCount.setText(String.valueOf(countNormal));

        // The order in which rows are added sets the reveal order, top band first.
        if (countPerfect > 0) {
            scoreViews.add(perfectLayout);
        }
        if (countGreat > 0) {
            scoreViews.add(greatLayout);
        }
        if (countGood > 0) {
            scoreViews.add(goodLayout);
        }
        if (countNormal > 0) {
            scoreViews.add(normalLayout);
        }

        // Rows start transparent so each one can fade in during the reveal.
        for (View v : scoreViews) {
            v.setAlpha(0);
        }

        bindButtons();

        playSummaryAnimation();
    }

    /**
     * Counts scores with bottom <= score < top, so a negative score lands in no band.
     */
    private int countScoresInRange(int top, int bottom) {
        if (results == null) {
            return 0;
        }

        int count = 0;
        for (ScoreResult result : results) {
            if (result.score >= bottom && result.score < top) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void initData(Bundle args) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercises_summary;
    }

    public interface SummaryListener {

        void onRestart(Fragment fragment);

        void onContinue(Fragment fragment);
    }
}
