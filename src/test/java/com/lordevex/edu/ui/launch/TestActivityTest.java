/*
 * Checks that TestActivity shows a sample exercise summary fragment after a short delay, and that
 * the summary's restart and continue buttons neither remove the fragment nor finish the activity.
 */
package com.lordevex.edu.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordevex.edu.ui.study.exercise.ExercisesSummaryResultFragment;
import com.zalvarel.lordevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsTheSampleExerciseSummaryWhoseButtonsDoNothing() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The container is still empty right after setup, so the fragment is added later.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frmFragmentContainer));

        // 500 ms of main-looper time is enough for the delayed fragment transaction to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frmFragmentContainer);
        assertTrue(shown instanceof ExercisesSummaryResultFragment);
        // Scores 5, 15, ... 75: five up to 50, two from 51 to 69, one from 70 to 89, none above.
        assertEquals("5", ((TextView) activity.findViewById(R.id.tvTimesNormal)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tvTimesGood)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvTimesGreat)).getText().toString());
        // No score is above 89, so the perfect row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.llPerfect).getVisibility());

        activity.findViewById(R.id.tvRestart).performClick();
        activity.findViewById(R.id.tvContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isAdded());
        // After both clicks and a drained looper, the fragment is still added and the activity is
        // not finishing.
        assertTrue(!activity.isFinishing());
    }
}
