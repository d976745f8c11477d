/*
 * Puts a WheelView holding four items inside a parent 400px wide and measures its rows, with row
 * set to a fifth of the wheel's laid-out height. Selection follows scrollY: one row scrolled moves
 * the selection one item, and exactly halfway still keeps the earlier item. scheduleScrollCheck,
 * once the wheel has stopped, snaps to the nearest row and calls onSelectionFinished. setSeletion
 * scrolls so that the given item's row is scrolled to.
 */
package com.cy.widgetlibrary.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cy.widgetlibrary.R;
import com.cy.widgetlibrary.base.AtyFragmentContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private WheelView wheel;
    private int row;
    private final List<String> finished = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        wheel = new WheelView(activity);
        // Fixed width and wrapped height, so the wheel works out its own height from its rows.
        parent.addView(wheel, new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT));
        wheel.setItems(List.of("1", "2", "3", "4"));
        wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(View view, int selectedIndex, String item) {
            }

            @Override
            public void onSelectionFinished(View view, int selectedIndex, String item) {
                finished.add(selectedIndex + ":" + item);
            }
        });
        ((ViewGroup) activity.findViewById(R.id.frmFragmentContainer)).addView(parent);
        shadowOf(Looper.getMainLooper()).idle();
        // Five rows are visible, so a row is a fifth of the height; for example, 250px gives 50.
        row = wheel.getHeight() / 5;
    }

    @Test
    public void startsOnTheFirstItemAndShowsFiveRows() {
        assertEquals(0, wheel.getSeletedIndex());
        assertEquals("1", wheel.getSeletedItem());
        // Checks that the height splits evenly into five rows, with no leftover pixels.
        assertEquals(wheel.getHeight(), 5 * row);
    }

    @Test
    public void scrollingPastHalfARowSelectsTheNextItem() {
        // With a 50px row: scrolling to 75 still selects index 1, and 76 moves to index 2, item
        // "3".
        wheel.scrollTo(0, row + row / 2);
        assertEquals(1, wheel.getSeletedIndex());

        wheel.scrollTo(0, row + row / 2 + 1);
        assertEquals(2, wheel.getSeletedIndex());
        assertEquals("3", wheel.getSeletedItem());
    }

    @Test
    public void aStoppedWheelSnapsToTheNearestRowAndReportsIt() {
        wheel.scrollTo(0, 2 * row + row / 3);
        wheel.scheduleScrollCheck();
        // Idling for a second lets the delayed scroll check and the snap scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The listener's index is two more than getSeletedIndex for the same item: item "3" at
        // position 2 is reported as 4.
        assertEquals(List.of("4:3"), finished);
        // A third of a row past row 2 is nearer to row 2, so the wheel snaps back to exactly 2 *
        // row.
        assertEquals(2 * row, wheel.getScrollY());
        assertEquals(2, wheel.getSeletedIndex());
    }

    @Test
    public void selectionMovesTheGivenItemToTheMiddleRow() {
        wheel.setSeletion(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(3, wheel.getSeletedIndex());
        assertEquals("4", wheel.getSeletedItem());
        assertEquals(3 * row, wheel.getScrollY());
    }

    @Test
    public void aTapBeforeAnyItemsAreSetLeavesTheWheelAsItIs() {
        WheelView empty = new WheelView(wheel.getContext());
        ((ViewGroup) wheel.getParent()).addView(empty);
        // Only an ACTION_UP is sent, with no down before it, on a wheel that has no items.
        empty.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0, empty.getScrollY());
    }
}
