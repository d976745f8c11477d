/*
 * Checks LinkTouchMovement on a one-line TextView holding two links: a URLSpan over "terms"
 * (offsets 9 to 14) and a counting ClickableSpan over "notes" (23 to 28). tap() turns a character
 * offset into a down/up touch pair at that character's centre. A tap on the URL opens
 * CommWebActivity with the URL, a tap on the other span runs its own onClick, and a tap elsewhere
 * clears the selection. The key test checks that the arrow keys select links in turn and that
 * Enter clicks the selected one.
 */
package com.lordevex.edu.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lordevex.edu.ui.web.CommWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkTouchMovementTest {

    private static final String TEXT = "Read the terms and the notes";

    private Activity activity;
    private TextView view;
    /**
     * A one-element array lets the anonymous span's onClick increment a counter the test can read.
     */
    private final int[] clicks = {0};

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpannableString text = new SpannableString(TEXT);
        text.setSpan(new URLSpan("https://h5.app.example/terms"), 9, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicks[0]++;
            }
        }, 23, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view = new TextView(activity);
        view.setText(text);
        view.setMovementMethod(LinkTouchMovement.getInstance());
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 200);
    }

    private void tap(int offset) {
        Layout layout = view.getLayout();
        float x = view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingAUrlOpensItInTheAppsWebScreenAndOtherLinksRunTheirOwnClick() {
        // Offset 10 falls inside "terms", so the URL opens in the app's web screen rather than
        // through an external view intent, and the other span is not clicked.
        tap(10);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://h5.app.example/terms", started.getStringExtra("url"));
        assertEquals(0, clicks[0]);

        tap(24);
        assertEquals(1, clicks[0]);
        // Clicking the plain ClickableSpan starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(2);
        // Offset 2 is outside both links, and a selection start of -1 means there is no selection.
        assertEquals(-1, Selection.getSelectionStart(view.getText()));
    }

    @Test
    public void arrowKeysStepBetweenLinksAndEnterClicksTheSelectedOne() {
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // The first down press selects the first link, starting at 9.
        assertEquals(9, Selection.getSelectionStart(view.getText()));
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(23, Selection.getSelectionStart(view.getText()));
        // Moving right selects the whole second link, 23 to 28.
        assertEquals(28, Selection.getSelectionEnd(view.getText()));

        view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, clicks[0]);

        view.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(14, Selection.getSelectionStart(view.getText()));
        // Moving up returns to "terms" with the selection reversed: start 14, end 9.
        assertEquals(9, Selection.getSelectionEnd(view.getText()));
    }
}
