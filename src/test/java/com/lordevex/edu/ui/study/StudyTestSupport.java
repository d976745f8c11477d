/*
 * Shared set-up and tear-down for the study screen tests. start() brings up the backend through
 * BackendStandIn, signs a user in, grants the microphone, feeds recorders a fixed speech sample
 * and gives every media source a one-second length. stop() undoes each of those global settings,
 * so every test that calls start() must call stop() before the next test runs. The remaining
 * helpers build lesson intents for the same course and chapter, read a lesson's progress back from
 * the server, and move Robolectric's main looper forward so fragments, transitions and players
 * settle.
 */
package com.lordevex.edu.ui.study;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.jzvd.Jzvd;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.ise.SpeechEvaluatorTest;
import com.lordevex.edu.net.bean.RspLessonDetail;
import com.zalvarel.lordevex.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import server.BackendServer;
import server.BackendStandIn;

/** Shared set-up of the study screen tests: the backend, a signed-in user, microphone and media. */
final class StudyTestSupport {
    static final Application APP = RuntimeEnvironment.getApplication();

    /**
     * Static Robolectric state is changed here (the granted permission, the recorder source, the
     * media info provider), so the matching reset in stop() has to follow.
     */
    static BackendServer start() throws Exception {
        BackendServer server = BackendStandIn.start();
        BackendStandIn.signIn(server, "13800000009");
        shadowOf(APP).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every AudioRecord opened after this point reads SpeechEvaluatorTest.SPEECH instead of a
        // real microphone.
        ShadowAudioRecord.setSource(SpeechEvaluatorTest.SPEECH);
        // every sound and video "plays" for one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return server;
    }

    /**
     * Stops the server first and then clears the static state that start() and the player set, so
     * the next test starts without it.
     */
    static void stop(BackendServer server) {
        server.stop();
        ShadowAudioRecord.clearSource();
        // the player library keeps the last player in a static
        Jzvd.CURRENT_JZVD = null;
    }

    /**
     * The course id "1" and chapter id "11" are fixed, and lessonDetail() sends the same pair, so
     * a lesson started through this intent is the one whose detail is read back.
     */
    static Intent lesson(Class<?> screen, String lessonId) {
        return new Intent(APP, screen).putExtra("courseId", "1").putExtra("chapterId", "11")
                .putExtra("lessonId", lessonId);
    }

    /** The lesson's sections and their progress, as the server holds them now. */
    static RspLessonDetail lessonDetail(String lessonId) {
        // Makes the request synchronously through BackendStandIn.call and returns only the
        // response's data, so callers see the server's state at this moment.
        return BackendStandIn.<RspLessonDetail>call(ApiClient.getApi()
                .lessonDetail(RequestBodies.lessonBody("1", "11", lessonId))).data;
    }

    /**
     * Moves the main looper's clock forward by the given number of milliseconds and runs
     * everything posted within that time.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits out the transition page, which runs on the wall clock. */
    static void passTransition(CommonFragmentAty activity) {
        View page = activity.findViewById(R.id.rlTransitionPage);
        // The page runs on the wall clock, so moving the looper once is not enough. Each poll
        // moves the looper 50 ms and then checks the page again, until the page is GONE.
        BackendStandIn.await(() -> {
            idle(50);
            return page.getVisibility() == View.GONE;
        });
    }

    /**
     * Needs the fragment's view to exist already; getView() returns null before the view is
     * created, and this line then fails.
     */
    static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static Fragment shown(CommonFragmentAty activity) {
        // Runs pending fragment transactions first, so the fragment returned is the one now in
        // frmFragmentContainer and not the one it replaces.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frmFragmentContainer);
    }
}
