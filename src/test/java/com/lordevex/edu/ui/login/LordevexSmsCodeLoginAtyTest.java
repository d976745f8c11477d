/*
 * Drives the SMS-code login screen under Robolectric against a local backend that
 * BackendStandIn.start brings up for each test. It checks that entering the code logs in and
 * routes to the right next screen, and that the resend countdown behaves. setUp clears any stored
 * user and requests a login SMS for PHONE, so each test can read the issued code back with
 * server.lastSmsCode before typing it.
 */
package com.lordevex.edu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.main.MainActivity;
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

import java.time.Duration;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LordevexSmsCodeLoginAtyTest {
    /**
     * The same number is sent to the backend in setUp, put into the launch intent by open, and
     * compared with the stored user's phone, so all three uses must stay equal.
     */
    private static final String PHONE = "13800000012";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        // Cleared before anything else, so that UserSession.isLoggedIn in a test can only become
        // true through the screen's own login.
        UserSession.clearUser();
        // This must happen before a test opens the screen, because lastSmsCode only has a code
        // once this request has reached the server.
        BackendStandIn.call(ApiClient.getApi().sendLoginSms(RequestBodies.pairBody("phone", PHONE)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LordevexSmsCodeLoginAty open() {
        // setup() takes the activity through create, start and resume, so its views exist when a
        // test looks them up.
        return Robolectric.buildActivity(LordevexSmsCodeLoginAty.class,
                new Intent().putExtra("phone", PHONE)).setup().get();
    }

    @Test
    public void pastedCodeLogsInStoresTheUserAndOpensMain() {
        LordevexSmsCodeLoginAty activity = open();
        String code = server.lastSmsCode(PHONE);
        ((EditText) activity.findViewById(R.id.edit1)).setText(code);
        // Setting the whole code into the first box spreads it across all six boxes. For a code
        // 123456, substring(5) is "6", the digit the sixth box must end up holding.
        assertEquals(code.substring(5), ((EditText) activity.findViewById(R.id.edit6)).getText().toString());

        // Login finishes asynchronously. The test waits until the activity is finishing before it
        // checks the session and the started intent.
        BackendStandIn.await(activity::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        assertEquals(PHONE, UserSession.getUser().getPhone());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userWithoutIdentityGoesToTheLoginWhoPageWhenMainIsOpen() {
        // MainActivity is already running when login completes, and in that case a user without an
        // identity is sent to the loginWho web page. It is torn down at the end so it does not
        // carry over into later tests.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LordevexSmsCodeLoginAty activity = open();
        String code = server.lastSmsCode(PHONE);
        // Types one digit per box, the other input path besides pasting. For i = 2, the third box
        // gets code.substring(2, 3).
        for (int i = 0; i < 6; i++) {
            EditText box = activity.findViewById(new int[]{R.id.edit1, R.id.edit2, R.id.edit3,
                    R.id.edit4, R.id.edit5, R.id.edit6}[i]);
            box.setText(code.substring(i, i + 1));
        }

        BackendStandIn.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UrlConfig.loginWhoUrl(), next.getStringExtra("url"));
        main.pause().stop().destroy();
    }

    @Test
    public void resendCountdownRunsAndRestartsAfterAResend() throws Exception {
        LordevexSmsCodeLoginAty activity = open();
        TextView resend = activity.findViewById(R.id.tvResend);
        // The countdown reads the wall clock.
        Thread.sleep(1100);
        // The sleep moves the wall clock and the idle runs the pending tick, so one second has
        // passed on both clocks and 60 has become 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取 (59)", resend.getText().toString());
        assertFalse(resend.isEnabled());

        // The button stays disabled during the resend, and the countdown starts over at 60 once
        // the resend has gone through.
        resend.performClick();
        assertFalse(resend.isEnabled());
        BackendStandIn.await(() -> "重新获取 (60)".equals(resend.getText().toString()));
        assertFalse(resend.isEnabled());
    }
}
