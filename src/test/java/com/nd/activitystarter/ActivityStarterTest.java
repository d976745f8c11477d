/*
 * Checks that ActivityStarter.start and ActivityLauncher.launch each start the requested activity
 * for a result and pass that result to their listener exactly once. answerTwice first delivers an
 * OK result through Robolectric. It then sends a second, cancelled result with the same request
 * code straight to the fragment tagged "a" in the host's platform FragmentManager.
 */
package com.nd.activitystarter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cy.widgetlibrary.base.AtyFragmentContainer;
import com.cy.widgetlibrary.base.AtyFragmentNoOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStarterTest {

    /** Answers the started activity twice; the listener must hear only the first answer. */
    private static void answerTwice(Activity activity, String expectedClass) {
        ShadowActivity shadow = shadowOf(activity);
        // The queued start carries its request code, which both answers reuse so that they reach
        // the same pending request.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(expectedClass, started.intent.getComponent().getClassName());
        // receiveResult sends the OK answer through the activity's normal result dispatch,
        // together with a phone extra.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("phone", "13800000000"));
        // This second call repeats the request code with a null intent. A listener still
        // registered after the first answer would record a second entry, or would throw on
        // data.getStringExtra.
        activity.getFragmentManager().findFragmentByTag("a")
                .onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void starterDeliversTheResultToItsListenerOnce() {
        Activity activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
        List<String> results = new ArrayList<>();

        // start takes the target class, while launch takes a ready Intent. Both report the result
        // code and data to a two-argument listener.
        ActivityStarter.start(activity, AtyFragmentNoOrientation.class,
                (code, data) -> results.add(code + " " + data.getStringExtra("phone")));
        // Idling runs posted main-thread work, so the start request is queued before answerTwice
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        answerTwice(activity, AtyFragmentNoOrientation.class.getName());

        assertEquals(1, results.size());
        // Only the first answer is kept: RESULT_OK, which is -1, followed by the phone extra.
        assertEquals(Activity.RESULT_OK + " 13800000000", results.get(0));
    }

    @Test
    public void launcherDeliversTheResultToItsListenerOnce() {
        Activity activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
        List<String> results = new ArrayList<>();

        ActivityLauncher.launch(activity, new Intent(activity, AtyFragmentNoOrientation.class),
                (code, data) -> results.add(code + " " + data.getStringExtra("phone")));
        shadowOf(Looper.getMainLooper()).idle();
        answerTwice(activity, AtyFragmentNoOrientation.class.getName());

        assertEquals(1, results.size());
        assertEquals(Activity.RESULT_OK + " 13800000000", results.get(0));
    }
}
