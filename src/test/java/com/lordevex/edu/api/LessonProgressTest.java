/*
 * Checks that progress reported for a lesson changes what the server returns for that lesson on
 * the next read. Each test gets a new BackendServer with a user already signed in, so reports from
 * one test never show up in another. Each test reads the lesson state, posts progress through
 * RequestBodies, reads the state again and compares the two reads.
 */
package com.lordevex.edu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static server.BackendStandIn.call;

import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.net.bean.ExerciseBean;
import com.lordevex.edu.net.bean.LessonInteractDetail;
import com.lordevex.edu.net.bean.RespCommon;
import com.lordevex.edu.net.bean.RspExerciseDetail;
import com.lordevex.edu.net.bean.RspLessonDetail;
import com.lordevex.edu.net.request.PublishExerciseProgress;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.net.request.PublishVideoProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import server.BackendStandIn;
import server.BackendStandIn.Answer;

@RunWith(RobolectricTestRunner.class)
public class LessonProgressTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        BackendStandIn.signIn(server, "13800000003");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the same course, chapter and lesson ids for every request, so the reads before and
     * after address the one lesson the reports change.
     */
    private static PublishProgressBase.LessonInfo lesson() {
        PublishProgressBase.LessonInfo lesson = new PublishProgressBase.LessonInfo();
        lesson.courseId = "1";
        lesson.chapterId = "11";
        lesson.lessonId = "111";
        return lesson;
    }

    @Test
    public void progressReportChangesTheNextLessonDetail() {
        PublishProgressBase.LessonInfo lesson = lesson();
        Answer<RspLessonDetail> before = call(ApiClient.getApi().lessonDetail(
                RequestBodies.lessonBody(lesson.courseId, lesson.chapterId, lesson.lessonId)));
        LessonInteractDetail section = before.data.data.get(0);
        assertEquals("第1课 字母 A", before.data.getLessonName());
        assertTrue(before.data.hasExercise());
        // Before any report, the first section has no stop time and its second interact is
        // inactive. The assertions after the reports depend on this starting state.
        assertNull(section.getStopTime());
        assertFalse(section.getMedia().getInteracts().get(1).isActive());

        // The video report is keyed by the section id, which is turned into a string because the
        // request fields are strings.
        PublishVideoProgress video = new PublishVideoProgress(lesson, String.valueOf(section.getId()));
        video.status = "0";
        video.stopTime = "42";
        video.readTime = "40";
        // A null code means the video report was accepted.
        Answer<RespCommon> sent = call(RequestBodies.requestObservable(video));
        assertNull(sent.code);
        String choiceId = section.getMedia().getInteracts().get(1).getId();
        // A bare PublishProgressBase keyed by the second interact's id reports only that interact.
        // Its answer is not checked; only its effect on the next detail read is.
        call(RequestBodies.requestObservable(new PublishProgressBase(lesson, choiceId)));

        Answer<RspLessonDetail> after = call(ApiClient.getApi().lessonDetail(
                RequestBodies.lessonBody(lesson.courseId, lesson.chapterId, lesson.lessonId)));
        LessonInteractDetail reported = after.data.data.get(0);
        // The stop time sent as "42" comes back unchanged. The active mark has moved off the
        // section and onto the reported second interact, and the first interact stays inactive.
        assertEquals("42", reported.getStopTime());
        assertFalse(reported.isActive());
        assertTrue(reported.getMedia().getInteracts().get(1).isActive());
        assertFalse(reported.getMedia().getInteracts().get(0).isActive());
    }

    @Test
    public void exerciseResultComesBackWithTheNextExerciseList() {
        PublishProgressBase.LessonInfo lesson = lesson();
        Answer<RspExerciseDetail> before = call(ApiClient.getApi().exercise(
                RequestBodies.lessonBody(lesson.courseId, lesson.chapterId, lesson.lessonId)));
        assertFalse(before.data.hasCourseReport());
        ExerciseBean first = before.data.data.list.get(0);
        // The first exercise has no detail until an attempt is reported.
        assertNull(first.detail);

        ScoreResult result = new ScoreResult();
        result.score = 86.5f;
        result.fluency = 90f;
        PublishExerciseProgress attempt = new PublishExerciseProgress(lesson, String.valueOf(first.getId()));
        // The score result and the recording location are attached to the attempt before
        // toJsonBody serialises it.
        attempt.setRecordResult(result, "https://cdn.example/audio/a.mp3");
        Answer<RespCommon> sent = call(ApiClient.getApi().publishExerciseProgress(RequestBodies.toJsonBody(attempt)));
        assertNull(sent.code);

        Answer<RspExerciseDetail> after = call(ApiClient.getApi().exercise(
                RequestBodies.lessonBody(lesson.courseId, lesson.chapterId, lesson.lessonId)));
        assertTrue(after.data.hasCourseReport());
        // One report is enough for the course report to appear. The 86.5 sent comes back as 87, so
        // by the next exercise read the score has been rounded to a whole number.
        assertEquals(Integer.valueOf(87), after.data.data.list.get(0).detail.getScore());
    }
}
