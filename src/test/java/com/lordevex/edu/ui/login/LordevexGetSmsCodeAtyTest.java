/*
 * Runs the SMS code login screen against a local backend. A malformed phone number gets an error
 * toast. A valid one first requires the terms dialog, where agreeing only ticks the privacy
 * checkbox. The next tap requests a code from the server and opens the code entry screen with the
 * phone number.
 */
package com.lordevex.edu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lordevex.edu.ui.launch.ServiceTermDialog2;
import com.zalvarel.lordevex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LordevexGetSmsCodeAtyTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The toast uses its own layout, so its text is read from the message view inside it.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void validPhoneAndConsentSendTheCodeAndOpenTheCodeScreen() {
        LordevexGetSmsCodeAty activity = Robolectric.buildActivity(LordevexGetSmsCodeAty.class).setup().get();
        EditText phone = activity.findViewById(R.id.etPhone);
        phone.setText("1380000");
        // A seven-digit number leaves the button unselected, and tapping it only shows the error
        // toast.
        assertFalse(activity.findViewById(R.id.btnGainCode).isSelected());
        activity.findViewById(R.id.btnGainCode).performClick();
        assertEquals("手机号码不正确！", toastText());

        phone.setText("13800000011");
        // Eleven digits mark the button as selected.
        assertTrue(activity.findViewById(R.id.btnGainCode).isSelected());
        // Without consent, the tap opens the terms dialog instead of sending a code.
        activity.findViewById(R.id.btnGainCode).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof ServiceTermDialog2);
        assertFalse(terms.findViewById(R.id.tv_ok).isEnabled());
        terms.findViewById(R.id.ll_agree).performClick();
        terms.findViewById(R.id.tv_ok).performClick();
        assertTrue(activity.findViewById(R.id.privacyCb).isSelected());
        // Agreeing only ticks the privacy checkbox; the server has no code for this phone yet.
        assertNull(server.lastSmsCode("13800000011"));

        activity.findViewById(R.id.btnGainCode).performClick();
        // The request is asynchronous, so the test waits until the next activity has been started
        // before checking the server.
        BackendStandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNotNull(server.lastSmsCode("13800000011"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LordevexSmsCodeLoginAty.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000011", next.getStringExtra("phone"));
    }
}
