/*
 * Robolectric tests for LandscapeStudyActivity, each run against a fresh BackendServer. Lesson 112
 * plays its quiz video and asks a full-screen question; once the server records both the watch and
 * the answer, a second transition leads to the end of the screen. Recreating the activity while
 * that question shows makes the new instance finish. Lesson 113 ends on a replay overlay that
 * restarts its song. A video error is posted as a feedback report. The feedback menu opens either
 * the playback feedback screen or the share page.
 */
package com.lordevex.edu.ui.study;

import static android.os.Looper.getMainLooper;
import static com.lordevex.edu.ui.study.StudyTestSupport.lesson;
import static com.lordevex.edu.ui.study.StudyTestSupport.shown;
import static com.lordevex.edu.ui.study.StudyTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.lordevex.edu.net.bean.LessonInteractDetail;
import com.lordevex.edu.ui.study.learnlesson.fullscreen.SingleChoiceQuestFullScreenFragment;
import com.lordevex.edu.ui.feedback.VideoFeedbackActivity;
import com.lordevex.edu.ui.video.JzPlayerLandscape;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.zalvarel.lordevex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LandscapeStudyActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = StudyTestSupport.start();
    }

    @After
    public void tearDown() {
        StudyTestSupport.stop(server);
    }

    /**
     * The title being non-empty shows that the lesson detail has arrived. Only after that is the
     * transition passed, so callers find the player loaded.
     */
    private LandscapeStudyActivity open(String lessonId) {
        LandscapeStudyActivity activity = Robolectric.buildActivity(LandscapeStudyActivity.class,
                lesson(LandscapeStudyActivity.class, lessonId)).setup().get();
        BackendStandIn.await(() -> ((TextView) activity.findViewById(R.id.tvTitle)).getText().length() > 0);
        StudyTestSupport.passTransition(activity);
        return activity;
    }

    @Test
    public void lessonWithQuizRunsTheQuizPassAfterTheLesson() {
        LandscapeStudyActivity activity = open("112");
        JzPlayerLandscape player = activity.findViewById(R.id.video_view);
        assertEquals(server.origin() + "/files/lesson-112-quiz.mp4", player.jzDataSource.getCurrentUrl().toString());

        // Completing the quiz video is expected to show the full-screen choice fragment at once.
        player.onCompletion();
        Fragment choice = shown(activity);
        assertTrue(choice instanceof SingleChoiceQuestFullScreenFragment);
        view(choice, R.id.tvChoice2).performClick();
        view(choice, R.id.tvCommit).performClick();
        // the video's and the answer's progress reach the server before the pass is asked for
        BackendStandIn.await(LandscapeStudyActivityTest::quizDone);
        // The second tap on the commit button moves on from the answered question and asks for the
        // quiz pass.
        view(choice, R.id.tvCommit).performClick();

        // the quiz pass: a new transition page, then the answered lesson ends the screen
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlTransitionPage).getVisibility());
        // The quiz pass shows its own transition page, which must be passed like the first one
        // before the screen can end.
        StudyTestSupport.passTransition(activity);
        BackendStandIn.await(activity::isFinishing);
    }

    @Test
    public void recreatedWhileAQuestionShowsClosesInsteadOfRestoring() {
        // The controller is kept so that the activity can be recreated once the question is on
        // screen.
        ActivityController<LandscapeStudyActivity> controller = Robolectric.buildActivity(LandscapeStudyActivity.class,
                lesson(LandscapeStudyActivity.class, "112")).setup();
        LandscapeStudyActivity activity = controller.get();
        BackendStandIn.await(() -> ((TextView) activity.findViewById(R.id.tvTitle)).getText().length() > 0);
        StudyTestSupport.passTransition(activity);
        ((JzPlayerLandscape) activity.findViewById(R.id.video_view)).onCompletion();
        assertTrue(shown(activity) instanceof SingleChoiceQuestFullScreenFragment);

        // recreate returns the new instance, which is expected to finish rather than restore the
        // question.
        assertTrue(controller.recreate().get().isFinishing());
    }

    /** Whether the server has lesson 112's quiz video watched and its question answered. */
    private static boolean quizDone() {
        // Only the first section and its first question are checked, since lesson 112's quiz flow
        // answers just that one.
        LessonInteractDetail quiz = StudyTestSupport.lessonDetail("112").data.get(0);
        return quiz.isActive() && quiz.getMedia().getInteracts().get(0).isActive();
    }

    @Test
    public void lessonWithoutExerciseOrQuizEndsOnTheReplayOverlay() {
        LandscapeStudyActivity activity = open("113");
        JzPlayerLandscape player = activity.findViewById(R.id.video_view);
        View overlay = activity.findViewById(R.id.rlReplayOverlay);

        player.onCompletion();
        // The main looper is drained so that any posted overlay change has run before the
        // visibility check.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(activity.isFinishing());

        // Replay hides the overlay and loads the same song address again, rather than ending the
        // screen.
        activity.findViewById(R.id.ivReplayButton).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(server.origin() + "/files/lesson-113-song.mp4", player.jzDataSource.getCurrentUrl().toString());
    }

    @Test
    public void videoErrorIsReportedAsFeedback() {
        LandscapeStudyActivity activity = open("111");
        JzPlayerLandscape player = activity.findViewById(R.id.video_view);

        // The extra code -1004 is expected back as the string "-1004" under extend.extraCode in
        // the first report posted.
        player.onError(1, -1004);
        BackendStandIn.await(() -> !server.feedback().isEmpty());
        JsonObject report = server.feedback().get(0);
        assertEquals("VIDEO_PLAYBACK_ERROR", report.get("category").getAsString());
        assertEquals("-1004", report.getAsJsonObject("extend").get("extraCode").getAsString());
        // After reporting, the activity is expected to close itself; the await allows for the
        // report's round trip.
        BackendStandIn.await(activity::isFinishing);
    }

    /**
     * The menu is opened through tvFeedback and found as the application's latest popup. The
     * item's row is built by the adapter and its tvText is clicked, so the click handler must be
     * attached inside getView for this to work. The returned intent is the activity start that the
     * item triggered.
     */
    private static Intent pick(LandscapeStudyActivity activity, int item) {
        activity.findViewById(R.id.tvFeedback).performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = menu.getContentView().findViewById(R.id.listView);
        list.getAdapter().getView(item, null, list).findViewById(R.id.tvText).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuOpensPlaybackFeedbackAndTheSharePage() {
        LandscapeStudyActivity activity = open("111");

        // Item 1 is playback feedback and item 0 is share; each pick reopens the popup.
        Intent feedback = pick(activity, 1);
        assertEquals(VideoFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(VideoFeedbackActivity.videoType, feedback.getIntExtra("type", -1));
        assertEquals("111", feedback.getStringExtra("lessonId"));

        Intent share = pick(activity, 0);
        assertEquals(CommWebActivity.class.getName(), share.getComponent().getClassName());
        // The share link is built from the server origin plus a redirect to course 1.
        assertEquals(server.origin() + "/user/sms?redirect=/course/detail?id=1", share.getStringExtra("url"));
    }
}
