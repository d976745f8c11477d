/*
 * Robolectric tests drive ExerciseActivity against a BackendServer that is started before each
 * test and stopped after it. The first test walks lesson 111's two items. Each item goes from the
 * ask stage to the record stage, where it checks the expected English sentence and taps record,
 * then to the result and on to the next item. The test then completes the closing video, checks
 * the summary, continues to CommWebActivity, and polls the server until both items carry uploaded
 * scores. The other tests check that an ask stage with a local audio path continues exactly once,
 * and that the summary sorts nine scores into four bands.
 */
package com.lordevex.edu.ui.study;

import static com.lordevex.edu.ui.study.StudyTestSupport.idle;
import static com.lordevex.edu.ui.study.StudyTestSupport.lesson;
import static com.lordevex.edu.ui.study.StudyTestSupport.shown;
import static com.lordevex.edu.ui.study.StudyTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.net.bean.ExerciseBean;
import com.lordevex.edu.net.bean.RspExerciseDetail;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.ui.study.exercise.ExercisesSummaryResultFragment;
import com.lordevex.edu.ui.study.exercise.SingleExerciseAnswerRecordFragment;
import com.lordevex.edu.ui.study.exercise.SingleExerciseAskFragment;
import com.lordevex.edu.ui.study.exercise.SingleExerciseResultFragment;
import com.lordevex.edu.ui.video.JzPlayerNoProgress;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.zalvarel.lordevex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {
    /**
     * Reassigned in every setUp, so each test talks to its own server and its own origin.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = StudyTestSupport.start();
    }

    @After
    public void tearDown() {
        StudyTestSupport.stop(server);
    }

    @Test
    public void eachItemIsAskedRecordedScoredAndSummed() {
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class,
                lesson(ExerciseActivity.class, "111")).setup().get();
        // The transition page must be passed before the first ask fragment can appear; the await
        // then polls until it is the one shown.
        StudyTestSupport.passTransition(activity);
        BackendStandIn.await(() -> shown(activity) instanceof SingleExerciseAskFragment);

        // The answers must be in the same order as the items lesson 111 serves, because each one
        // is compared with the record stage's sentence.
        for (String answer : new String[]{"I like apples.", "Look at the ant."}) {
            // the question audio plays, then the answer stage opens
            BackendStandIn.await(() -> { idle(200); return shown(activity) instanceof SingleExerciseAnswerRecordFragment; });
            // Taken after the await, so this is the record fragment for the current answer, not
            // the ask fragment before it.
            Fragment record = shown(activity);
            assertEquals(answer, ((TextView) view(record, R.id.tvEnglish)).getText().toString());
            // Tapping record is all the test does; the result fragment is reached without a
            // commit, and the next await waits for it.
            view(record, R.id.ivRecordBtn).performClick();
            BackendStandIn.await(() -> shown(activity) instanceof SingleExerciseResultFragment);
            // result animation, then the 3 s countdown continues by itself
            BackendStandIn.await(() -> { idle(500); return !(shown(activity) instanceof SingleExerciseResultFragment); });
        }

        // the closing video, then the summary
        JzPlayerNoProgress player = activity.findViewById(R.id.video_view);
        // The video address is built from this run's server origin, so the expected URL follows
        // whatever address the server bound to.
        assertEquals(server.origin() + "/files/lesson-111-exercise.mp4", player.jzDataSource.getCurrentUrl().toString());
        // Completion is signalled directly instead of playing the file, and the summary is
        // expected to be shown as soon as the call returns.
        player.onCompletion();
        Fragment summary = shown(activity);
        assertTrue(summary instanceof ExercisesSummaryResultFragment);
        // Both recorded answers are expected in the top band, so the perfect count is 2 and the
        // normal row stays hidden.
        assertEquals("2", ((TextView) view(summary, R.id.tvTimesPerfect)).getText().toString());
        assertEquals(View.GONE, view(summary, R.id.llNormal).getVisibility());

        view(summary, R.id.tvContinue).performClick();
        // getNextStartedActivity pops the most recent start, which is expected to be the web page
        // opened by continue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the scores reach the server (uploaded while the result plays), and the exercise loads again with them
        BackendStandIn.await(() -> {
            // The exercise is requested again with the lesson body for course 1, chapter 11,
            // lesson 111. The poll succeeds once both items come back with a detail, because the
            // upload runs while the result plays and may still be in flight.
            RspExerciseDetail detail = BackendStandIn.<RspExerciseDetail>call(ApiClient.getApi()
                    .exercise(RequestBodies.lessonBody("1", "11", "111"))).data;
            return detail.data.list.get(0).detail != null && detail.data.list.get(1).detail != null;
        });
    }

    @Test
    public void questionWithLocalAudioContinuesOnce() {
        // an unknown lesson: no exercise of the server's comes over the question
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class,
                lesson(ExerciseActivity.class, "119")).setup().get();
        // Only the question audio is set, and it is a local path, so the ask stage has no server
        // audio to fetch.
        ExerciseBean bean = new ExerciseBean();
        bean.setQAudio("/data/local/apple.mp3");
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but must still count calls.
        int[] continued = {0};
        activity.replaceFragment(SingleExerciseAskFragment.newInstance(new PublishProgressBase.LessonInfo(), bean,
                new ExercisesSummaryResultFragment.SummaryListener() {
                    @Override
                    public void onRestart(Fragment fragment) {
                    }

                    @Override
                    public void onContinue(Fragment fragment) {
                        continued[0]++;
                        // Removing the fragment here means a second continue could only come from
                        // the ask stage itself.
                        activity.removeFragment(fragment);
                    }
                }));
        // Five seconds of looper time is long enough for any repeated continue to show up, and the
        // assert demands exactly one.
        idle(5000);
        assertEquals(1, continued[0]);
    }

    @Test
    public void summaryCountsTheResultsPerScoreBand() {
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class,
                lesson(ExerciseActivity.class, "111")).setup().get();
        StudyTestSupport.passTransition(activity);
        // The ask stage is awaited first so that the real exercise flow is running before the
        // summary replaces it.
        BackendStandIn.await(() -> shown(activity) instanceof SingleExerciseAskFragment);
        List<ScoreResult> results = new ArrayList<>();
        // Expected bands: perfect gets 100 and 90, great gets 89.9 and 70, good gets 69.9 and 51,
        // and normal gets 50.9, 0 and 0. That gives counts of 2, 2, 2 and 3.
        for (float score : new float[]{100f, 90f, 89.9f, 70f, 69.9f, 51f, 50.9f, 0f, 0f}) {
            ScoreResult result = new ScoreResult();
            result.score = score;
            results.add(result);
        }
        ExercisesSummaryResultFragment summary = ExercisesSummaryResultFragment.newInstance(
                new PublishProgressBase.LessonInfo(), null);
        summary.setResults(results);
        activity.replaceFragment(summary);
        Fragment shown = shown(activity);

        assertEquals("2", ((TextView) view(shown, R.id.tvTimesPerfect)).getText().toString());
        assertEquals("2", ((TextView) view(shown, R.id.tvTimesGreat)).getText().toString());
        assertEquals("2", ((TextView) view(shown, R.id.tvTimesGood)).getText().toString());
        assertEquals("3", ((TextView) view(shown, R.id.tvTimesNormal)).getText().toString());
    }
}
