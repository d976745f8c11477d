/*
 * Robolectric tests for LessonStudyActivity, each against a fresh BackendServer. The main test
 * plays lesson 111 end to end. It covers the first video, follow-reading with a score of at least
 * 90, and a wrongly answered choice that marks the right option, followed by the song video. The
 * run ends with the start of ExerciseActivity and a poll until the server shows every section
 * watched. openLesson113 rewrites the server's course data, restarts the server and opens lesson
 * 113, which is how the tests for missing sections and per-video watch time shape their data.
 * Other tests cover the back confirmation, questions that lack text or type, and the score band
 * shown on the follow result page.
 */
package com.lordevex.edu.ui.study;

import static com.lordevex.edu.ui.study.StudyTestSupport.idle;
import static com.lordevex.edu.ui.study.StudyTestSupport.lesson;
import static com.lordevex.edu.ui.study.StudyTestSupport.shown;
import static com.lordevex.edu.ui.study.StudyTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.net.bean.LessonInteractDetail;
import com.lordevex.edu.net.bean.LessonInteractDetailMediaInteracts;
import com.lordevex.edu.net.bean.RspLessonDetail;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.ui.study.learnlesson.ReadFollowResultFragment;
import com.lordevex.edu.ui.study.learnlesson.ReadFollowsFragment;
import com.lordevex.edu.ui.study.learnlesson.SingleChoiceQuestFragment;
import com.lordevex.edu.ui.video.JzPlayer;
import com.zalvarel.lordevex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LessonStudyActivityTest {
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
    public void lessonPlaysItsSectionsRunsTheQuestionsAndOpensTheExercise() {
        LessonStudyActivity activity = Robolectric.buildActivity(LessonStudyActivity.class,
                lesson(LessonStudyActivity.class, "111")).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        // The expected lesson title appears only once the lesson detail has loaded, so it is used
        // as the readiness signal.
        BackendStandIn.await(() -> "第1课 字母 A".equals(title.getText().toString()));
        StudyTestSupport.passTransition(activity);
        JzPlayer player = activity.findViewById(R.id.video_view);
        // After the transition, the player is expected to hold the first section's video.
        assertEquals(server.origin() + "/files/lesson-111-a.mp4", player.jzDataSource.getCurrentUrl().toString());

        player.onCompletion();
        Fragment follow = shown(activity);
        assertTrue(follow instanceof ReadFollowsFragment);
        view(follow, R.id.ivRecordBtn).performClick();
        // tvCommit becomes selected only once the recording has been evaluated, so the commit tap
        // has to wait for it.
        BackendStandIn.await(() -> view(follow, R.id.tvCommit).isSelected());
        view(follow, R.id.tvCommit).performClick();
        BackendStandIn.await(() -> shown(activity) instanceof ReadFollowResultFragment);
        Fragment result = shown(activity);
        // The score text is trimmed because the page writes it with a trailing space.
        assertTrue(Integer.parseInt(((TextView) view(result, R.id.tvScore)).getText().toString().trim()) >= 90);

        view(result, R.id.tvContinue).performClick();
        Fragment choice = shown(activity);
        assertTrue(choice instanceof SingleChoiceQuestFragment);
        // Choice 2 is the wrong answer. After the commit, choice 2 shows the error mark, choice 1
        // shows the right mark, and the button turns into the continue button.
        view(choice, R.id.tvChoice2).performClick();
        view(choice, R.id.tvCommit).performClick();
        assertEquals(R.drawable.answer_error, shadowOf(((ImageView) view(choice, R.id.ivResult2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.answer_right, shadowOf(((ImageView) view(choice, R.id.ivResult1)).getDrawable()).getCreatedFromResId());
        assertEquals("继续", ((TextView) view(choice, R.id.tvCommit)).getText().toString());
        view(choice, R.id.tvCommit).performClick();
        // A short idle lets the next section's video be set on the player before its address is
        // checked.
        idle(100);
        assertEquals(server.origin() + "/files/lesson-111-song.mp4", player.jzDataSource.getCurrentUrl().toString());

        player.onCompletion();
        idle(100);
        // Completing the last video is expected to hand over to the exercise screen and close this
        // one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the last video's progress is sent without waiting for its answer, so it may still be on its way
        BackendStandIn.await(LessonStudyActivityTest::lessonDone);
    }

    /** Whether the server has every section of lesson 111 watched and the first one's questions answered. */
    private static boolean lessonDone() {
        RspLessonDetail detail = StudyTestSupport.lessonDetail("111");
        // Returns false at the first unwatched section, so the await keeps polling until every
        // report has landed.
        for (LessonInteractDetail section : detail.data) {
            if (!section.isActive()) {
                return false;
            }
        }
        // The first two questions of section one are the follow-reading and the choice answered in
        // the main test.
        return detail.data.get(0).getMedia().getInteracts().get(0).isActive()
                && detail.data.get(0).getMedia().getInteracts().get(1).isActive();
    }

    @Test
    public void backAsksBeforeLeaving() {
        LessonStudyActivity activity = Robolectric.buildActivity(LessonStudyActivity.class,
                lesson(LessonStudyActivity.class, "111")).setup().get();
        BackendStandIn.await(() -> "第1课 字母 A".equals(((TextView) activity.findViewById(R.id.tvTitle)).getText().toString()));
        StudyTestSupport.passTransition(activity);

        // Back is expected to open a confirmation dialog instead of finishing; the last dialog
        // shown is the one checked.
        activity.onBackPressed();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog dialog = dialogs.get(dialogs.size() - 1);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        ((TextView) dialog.findViewById(R.id.negativeButton)).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Starts the stand-in again with lesson 113's sections changed, and opens that lesson. */
    private LessonStudyActivity openLesson113(Consumer<JsonArray> change) throws Exception {
        // The server's own data file is parsed so that only one lesson's sections change and all
        // other courses stay intact.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(BackendServer.DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The path is the first course, its first chapter, then the third lesson, whose title the
        // later await expects to be lesson 113's. The change edits that sections array in place
        // inside the parsed tree.
        change.accept(data.getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("chapters").get(0)
                .getAsJsonObject().getAsJsonArray("lessons").get(2).getAsJsonObject().getAsJsonArray("sections"));
        // A temporary copy is written so the shared data file is never modified.
        File file = File.createTempFile("courses", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is stopped and a new one is started on port 0, which picks any free port.
        // The client is then pointed at the new origin and signed in again, since the old session
        // belonged to the stopped server.
        server.stop();
        // Because the field is reassigned, tearDown stops this new server rather than the old one.
        server = BackendServer.start(0, file);
        BackendStandIn.pointAt(server.origin());
        BackendStandIn.signIn(server, "13800000009");

        LessonStudyActivity activity = Robolectric.buildActivity(LessonStudyActivity.class,
                lesson(LessonStudyActivity.class, "113")).setup().get();
        BackendStandIn.await(() -> "第3课 字母歌".equals(((TextView) activity.findViewById(R.id.tvTitle)).getText().toString()));
        StudyTestSupport.passTransition(activity);
        return activity;
    }

    @Test
    public void lessonWithoutSectionsClosesAfterTheTransition() throws Exception {
        // The test expects lesson 113 to be left with no sections once the first is removed, so
        // the activity finishes right after the transition.
        LessonStudyActivity activity = openLesson113(sections -> sections.remove(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachVideoReportsItsOwnWatchTime() throws Exception {
        LessonStudyActivity activity = openLesson113(sections -> {
            // A deep copy of the first section with a new id gives a second video whose progress
            // is logged under its own key, 1132.
            JsonObject second = sections.get(0).getAsJsonObject().deepCopy();
            second.addProperty("id", 1132);
            sections.add(second);
        });
        JzPlayer player = activity.findViewById(R.id.video_view);
        // the watch time is counted on the wall clock; at least a second of the first video
        Thread.sleep(1000);
        player.onCompletion();
        // the first video's report is answered while the second one plays
        Thread.sleep(2200);
        // idle(0) lets pending main-thread work run, such as handling the answered report, before
        // the second video completes.
        idle(0);
        player.onCompletion();
        BackendStandIn.await(() -> server.progressLog("1132") != null);
        // The second video ran for about 2.2 s of wall time after the first completed, so a count
        // taken from its own start gives at least 2.
        assertTrue(server.progressLog("1132").get("readTime").getAsInt() >= 2);
    }

    @Test
    public void questionsWithoutTextOrTypeLeaveTheScreenUsable() {
        ActivityController<LessonStudyActivity> controller = Robolectric.buildActivity(LessonStudyActivity.class,
                lesson(LessonStudyActivity.class, "111")).setup();
        LessonStudyActivity activity = controller.get();
        // Gson reads this single-quoted JSON. The first item is a follow-reading with empty text;
        // the second is a choice whose select has text but no type.
        List<LessonInteractDetailMediaInteracts> interacts = Arrays.asList(new Gson().fromJson(
                "[{'id':'1','type':2,'follow':{'type':2,'text':''}},{'id':'2','type':3,'select':{'text':'Which?'}}]",
                LessonInteractDetailMediaInteracts[].class));

        // the evaluator refuses an empty text, so the record button stays idle
        activity.replaceFragment(ReadFollowsFragment.newInstance(new PublishProgressBase.LessonInfo(), interacts, 0, f -> { }));
        Fragment follow = shown(activity);
        view(follow, R.id.ivRecordBtn).performClick();
        // tvTapRecord staying visible shows that recording never started.
        assertEquals(View.VISIBLE, view(follow, R.id.tvTapRecord).getVisibility());

        // a choice without a type can still be left
        activity.replaceFragment(SingleChoiceQuestFragment.newInstance(new PublishProgressBase.LessonInfo(), interacts, 1, f -> { }));
        // Showing the choice commits it, and the pause then checks that it can be left without
        // failing.
        shown(activity);
        controller.pause();
    }

    @Test
    public void followResultPageShowsTheScoreBand() {
        LessonStudyActivity activity = Robolectric.buildActivity(LessonStudyActivity.class,
                lesson(LessonStudyActivity.class, "111")).setup().get();
        // The real lesson's interacts are used only to build the page; the shown score always
        // comes from setResult.
        RspLessonDetail detail = StudyTestSupport.lessonDetail("111");
        // Bands tested: 90 is green with the perfect icon, 89.9 and 70 are orange with the great
        // icon, 51 is red with the good icon, and 50.9 is deep blue with the normal icon.
        float[] scores = {90f, 89.9f, 70f, 51f, 50.9f};
        int[] colors = {R.color.green, R.color.orange, R.color.orange, R.color.red, R.color.deep_blue};
        int[] icons = {R.drawable.result_perfect_icon, R.drawable.result_great_icon, R.drawable.result_great_icon,
                R.drawable.result_good_icon, R.drawable.result_normal_icon};
        for (int i = 0; i < scores.length; i++) {
            ScoreResult score = new ScoreResult();
            score.score = scores[i];
            ReadFollowResultFragment page = ReadFollowResultFragment.newInstance(new PublishProgressBase.LessonInfo(),
                    detail.data.get(0).getMedia().getInteracts(), 0, fragment -> { });
            page.setResult(score);
            activity.replaceFragment(page);
            Fragment shown = shown(activity);
            TextView text = (TextView) view(shown, R.id.tvScore);
            // The int cast truncates the score, so 89.9 is expected as "89 " with its trailing
            // space.
            assertEquals((int) scores[i] + " ", text.getText().toString());
            // The color is resolved with no theme, so it matches the plain resource value the page
            // sets.
            assertEquals(activity.getResources().getColor(colors[i], null), text.getCurrentTextColor());
            assertEquals(icons[i], shadowOf(((ImageView) view(shown, R.id.ivScoreIcon)).getDrawable()).getCreatedFromResId());
        }
    }
}
