/*
 * Drives the DatePicker and DateTimePicker popups through their "确定" and "取消" buttons, collecting
 * what each callback receives in picked. findByText walks a popup's view tree to find a button by
 * its label. confirmLatestPicker idles the looper, taps confirm on the newest popup, and idles
 * again so the dismissal has finished. Pickers report months counted from 1 along with a weekday
 * label, and they answer only when confirmed.
 */
package com.cy.widgetlibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.widgetlibrary.base.AtyFragmentContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {
    private Activity activity;
    private final List<String> picked = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text, or null if
     * none does; buttons match too because Button extends TextView.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private PopupWindow confirmLatestPicker() {
        // Idling first makes sure the popup posted by show() exists and is showing.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        findByText(popup.getContentView(), "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    @Test
    public void datePickerConfirmsTodayWithItsWeekday() {
        // With null as the second argument the picker starts on today's date, as the assertion
        // below relies on.
        DatePicker.show(activity, null, (y, m, d, weekDay) -> picked.add(y + "-" + m + "-" + d + " " + weekDay));
        PopupWindow popup = confirmLatestPicker();

        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes this array; for
        // example, 4 picks weekdays[3].
        String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // Calendar.MONTH counts from 0 while the picker reports from 1, so one is added before
        // comparing.
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
                + today.get(Calendar.DAY_OF_MONTH) + " " + weekdays[today.get(Calendar.DAY_OF_WEEK) - 1], picked.get(0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void dateTimePickerConfirmsTheGivenDateAndTime() {
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        DateTimePicker.show(activity, null, year, 3, 5, 9, 7,
                (y, m, d, h, min, weekDay) -> picked.add(y + "-" + m + "-" + d + " " + h + ":" + min));
        PopupWindow popup = confirmLatestPicker();

        // Hour and minute are passed back as plain ints, so 7 prints as "7", not "07".
        assertEquals(year + "-3-5 9:7", picked.get(0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void dateTimePickerIgnoresMonthZero() {
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        DateTimePicker.show(activity, null, year, 0, 5, 9, 7,
                (y, m, d, h, min, weekDay) -> picked.add(y + "-" + m + "-" + d + " " + h + ":" + min));
        confirmLatestPicker();

        // Month 0 falls outside 1–12; the test only requires that it is not echoed back, and the
        // answer doubles as the failure message.
        assertFalse(picked.get(0), picked.get(0).contains("-0-"));
    }

    @Test
    public void cancelClosesThePickerWithoutAnswer() {
        DatePicker.show(activity, null, (y, m, d, weekDay) -> picked.add(y));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        findByText(popup.getContentView(), "取消").performClick();

        assertFalse(popup.isShowing());
        // Cancel closes the popup without ever calling the callback.
        assertTrue(picked.isEmpty());
    }
}
