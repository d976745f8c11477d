/*
 * Checks the consent flow shown when the launcher screen opens. launch() resolves the package's
 * launcher intent, checks that it targets LaunchActivity, and builds that activity. On a first run
 * the terms dialog appears. Agreeing stores consent and opens MainActivity. Declining exits the
 * process, which the test intercepts with a SecurityManager that turns System.exit into an
 * exception. Once consent is stored, the screen skips the dialog and opens MainActivity after a
 * delay.
 */
package com.lordevex.edu.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lordevex.edu.LordevexApplication;
import com.lordevex.edu.main.MainActivity;
import com.lordevex.edu.util.UserSession;
import com.zalvarel.lordevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void firstRun() {
        // The session's preferences outlive one test's application.
        UserSession.setAgreeTerm(false);
    }

    private LaunchActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserting the resolved component checks that the manifest registers LaunchActivity as
        // the launcher entry.
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    @Test
    public void firstRunAsksConsentAndAgreeingOpensMain() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LordevexApplication);
        LaunchActivity activity = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ServiceTermDialog);
        assertTrue(dialog.isShowing());
        TextView ok = dialog.findViewById(R.id.tv_ok);
        // The agree button stays disabled until the agree row is tapped.
        assertFalse(ok.isEnabled());
        dialog.findViewById(R.id.ll_agree).performClick();
        assertTrue(ok.isEnabled());

        ok.performClick();
        // Navigation after agreeing is posted to the main looper, so it is drained before checking
        // the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserSession.isAgreeTerm());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningLeavesTheApp() {
        LaunchActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws so that System.exit becomes a catchable exception instead of ending the
        // test JVM. The empty checkPermission lets every other check pass, including restoring the
        // previous manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            dialog.findViewById(R.id.tv_cancel).performClick();
            fail("the app should exit");
        } catch (SecurityException expected) {
            // The message carries the exit status, which shows cancelling exits with 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertFalse(UserSession.isAgreeTerm());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterLaunchGoesToMainWithoutTheDialog() {
        UserSession.setAgreeTerm(true);
        LaunchActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        // Nothing starts during setup, so the move to MainActivity is delayed.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Advancing the main looper by one second is enough for the delayed navigation to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
