/*
 * Checks two builders. DialogHelper chains its setters before show(), and its dismiss() reaches
 * the dismiss listener once. ToastBuilder puts the given view, duration, gravity and offset on the
 * Toast it shows.
 */
package com.cy.widgetlibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.widgetlibrary.base.AtyFragmentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void dialogHelperShowsItsViewAndReportsDismissal() {
        Activity activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
        TextView view = new TextView(activity);
        int[] dismissed = {0};
        DialogHelper helper = new DialogHelper(activity)
                .setView(view)
                .setCancelable(false)
                .setOnDismissListener(d -> dismissed[0]++);
        // Nothing has been shown yet, so isShowing is false before show().
        assertFalse(helper.isShowing());

        helper.show();
        // Idling lets the dialog window attach, so the view reports being attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.isShowing());
        assertTrue(view.isAttachedToWindow());

        helper.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(helper.isShowing());
        // setCancelable(false) only blocks cancelling by the user; dismiss() from code still
        // closes the dialog and fires the listener exactly once.
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void toastBuilderShowsItsViewWithTheGivenSettings() {
        Activity activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
        TextView view = new TextView(activity);
        view.setText("已复制");

        new ToastBuilder(activity).setView(view).setDuration(Toast.LENGTH_LONG).setGravity(Gravity.TOP, 0, 40).show();

        Toast toast = ShadowToast.getLatestToast();
        assertSame(view, toast.getView());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.TOP, toast.getGravity());
        // 40 is the y offset passed as the third argument to setGravity; the x offset of 0 is not
        // checked.
        assertEquals(40, toast.getYOffset());
    }
}
