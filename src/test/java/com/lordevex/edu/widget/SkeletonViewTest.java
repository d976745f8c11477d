/*
 * Tests the skeleton placeholders in two ways. Wrapping a RecyclerView swaps in a placeholder
 * adapter while the screen is showing, and hide puts the original adapter back. A standalone
 * SkeletonView runs its shimmer animator only while it is attached. The list is measured and laid
 * out by hand after idling the main looper, so that rows exist to inspect.
 */
package com.lordevex.edu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkeletonViewTest {

    @Test
    public void skeletonScreenShowsGreyPlaceholderRowsAndHideRestoresTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The original adapter is a SkeletonAdapter on the same row layout. Its reference is kept
        // so the test can check by identity that hide restores this exact object.
        RecyclerView.Adapter<?> original = new SkeletonView.SkeletonAdapter(activity, android.R.layout.simple_list_item_1);
        list.setAdapter(original);
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));

        SkeletonView.SkeletonScreen screen = SkeletonView.wrap(list, android.R.layout.simple_list_item_1);
        screen.show();
        shadowOf(Looper.getMainLooper()).idle();
        // measure receives the raw numbers 480 and 800 as specs. Their top mode bits are zero, so
        // they mean UNSPECIFIED with those sizes. The later layout call creates the child rows
        // read below.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);

        assertTrue(screen.isShowing());
        // While the screen is showing, the list must report exactly 6 placeholder items. The first
        // row's background must be a solid ColorDrawable that is not transparent.
        assertEquals(6, list.getAdapter().getItemCount());
        TextView row = (TextView) list.getChildAt(0);
        assertTrue(row.getBackground() instanceof ColorDrawable);
        assertTrue(((ColorDrawable) row.getBackground()).getColor() != Color.TRANSPARENT);

        screen.hide();
        assertFalse(screen.isShowing());
        assertSame(original, list.getAdapter());
    }

    @Test
    public void skeletonViewShimmersOnlyWhileAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkeletonView view = new SkeletonView(activity);
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(view);
        // animator is read directly, so it must stay visible to this package. Adding the view to
        // the content root starts the animator, and removing the view stops it.
        assertTrue(view.animator.isRunning());

        root.removeView(view);
        assertFalse(view.animator.isRunning());
    }
}
