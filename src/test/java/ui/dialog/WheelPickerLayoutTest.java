/*
 * Checks that WheelPickerLayout reports the chosen pair to onSelected only when the second wheel's
 * value is not below the first. Otherwise it calls onCancel and stays open. The picker shows in a
 * PopupWindow taken from the application's shadow. Selections are set on the wheels by index, and
 * the main looper is advanced before each click on the complete button.
 */
package ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;

import com.cy.widgetlibrary.base.AtyFragmentContainer;
import com.cy.widgetlibrary.view.WheelView;
import com.zalvarel.lordevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelPickerLayoutTest {

    @Test
    public void rangeIsReportedOnlyWhenTheEndIsNotBeforeTheStart() {
        Activity activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
        List<String> events = new ArrayList<>();
        WheelPickerLayout picker = new WheelPickerLayout(activity, new WheelPickerLayout.OnWheelSelectedListener() {
            @Override
            public void onSelected(int from, int to) {
                events.add(from + "-" + to);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        // Ranges are inclusive: the first wheel holds 1 to 3 and the second 2 to 5. So index 2 on
        // the first is 3, and index 0 on the second is 2.
        picker.setFirstRange(1, 3);
        picker.setSecondRange(2, 5);
        picker.show();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView first = picker.findViewById(R.id.wv1);
        WheelView second = picker.findViewById(R.id.wv2);

        first.setSeletion(2);
        second.setSeletion(0);
        // Runs the main-looper tasks due within one second, so the click sees the selections the
        // wheels hold afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picker.findViewById(R.id.pwv_btn_complete).performClick();
        // 3 to 2 ends before it starts, so only onCancel is called and the popup stays showing.
        assertEquals(List.of("cancel"), events);
        assertTrue(popup.isShowing());

        second.setSeletion(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picker.findViewById(R.id.pwv_btn_complete).performClick();
        // Index 3 on the second wheel is 5, so 3-5 is reported and the popup closes.
        assertEquals(List.of("cancel", "3-5"), events);
        assertFalse(popup.isShowing());
    }
}
