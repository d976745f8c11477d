/*
 * Checks the mine tab of MainActivity in three states against a new BackendServer: logged out,
 * logged in and with an expired session. Each test clears UserSession and may sign a phone in
 * through BackendStandIn. It then opens the activity, taps the user tab and waits with
 * BackendStandIn.await for the server's replies to reach the views. started reads back the last
 * Intent the activity launched, and the test checks its class name and extras.
 */
package com.lordevex.edu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.ui.login.LordevexGetSmsCodeAty;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.lordevex.edu.util.UserSession;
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
public class MySelfFragmentTest {
    private BackendServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        UserSession.clearUser();
    }

    @After
    public void tearDown() {
        // Every test calls openMineTab, so the controller is set here. The activity is wound down
        // before the server it talks to is stopped.
        controller.pause().stop().destroy();
        server.stop();
    }

    private MainActivity openMineTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.userTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Drains the queue of started intents and keeps the last one, so an intent left over from
     * setup or an earlier tap is not read in place of the latest. Returns null if nothing was
     * started.
     */
    private static Intent started(MainActivity activity) {
        Intent next;
        Intent last = null;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    @Test
    public void loggedOutShowsTheLoginPrompt() {
        MainActivity activity = openMineTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noLoginLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutUser).getVisibility());

        activity.findViewById(R.id.tvLogin).performClick();
        // Tapping login while logged out opens the SMS code login screen.
        assertEquals(LordevexGetSmsCodeAty.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void loggedInShowsUserCoursesAndServiceFromTheServer() {
        BackendStandIn.signIn(server, "13800000021");
        MainActivity activity = openMineTab();
        RecyclerView courses = activity.findViewById(R.id.child_recycler);
        TextView phone = activity.findViewById(R.id.tvUserPhone);
        // The phone number is shown masked, keeping its first three and last four digits. The wait
        // ends only once both the masked number and at least one course have arrived.
        BackendStandIn.await(() -> "138****0021".equals(phone.getText().toString())
                && courses.getAdapter().getItemCount() > 0);

        assertEquals(View.GONE, activity.findViewById(R.id.noLoginLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myVideo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myOfficial).getVisibility());

        // The list is measured at 1080 px wide and laid out by hand. Without this step, no view
        // holder exists yet for position 0.
        courses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        courses.layout(0, 0, 1080, courses.getMeasuredHeight());
        View first = courses.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("自然拼读入门", ((TextView) first.findViewById(R.id.tvCourseName)).getText().toString());
        first.performClick();
        Intent course = started(activity);
        assertEquals(CommWebActivity.class.getName(), course.getComponent().getClassName());
        // Tapping the course item opens the course detail page for its id in CommWebActivity.
        assertEquals(UrlConfig.courseDetailUrl("1"), course.getStringExtra("url"));

        activity.findViewById(R.id.myOfficial).performClick();
        Intent service = started(activity);
        assertEquals(UrlConfig.serviceWhoUrl(), service.getStringExtra("url"));
        // The service entry opens its page full screen.
        assertTrue(service.getBooleanExtra("fullScreen", false));
    }

    @Test
    public void expiredTokenLogsOutAndTheTabShowsTheLoginPrompt() {
        BackendStandIn.signIn(server, "13800000022");
        MainActivity activity = openMineTab();
        BackendStandIn.await(() -> activity.findViewById(R.id.myVideo).getVisibility() == View.VISIBLE);

        // After the server drops all sessions, resuming the activity makes the tab ask again. The
        // expired-token reply logs the user out, and the tab falls back to the login prompt.
        server.expireSessions();
        controller.pause().resume();
        BackendStandIn.await(() -> activity.findViewById(R.id.noLoginLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutUser).getVisibility());
        assertTrue(!UserSession.isLoggedIn());
    }
}
