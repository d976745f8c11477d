/*
 * Starts CommonErrorFragment inside AtyFragmentContainer with a server error type and code, then
 * checks the message it shows and its retry link. The code is added in brackets after the server
 * message. Exactly one ClickableSpan covers the "再试" part, and clicking it calls the listener
 * given through setListener.
 */
package com.cy.widgetlibrary.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cy.widgetlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonErrorFragmentTest {

    @Test
    public void serverErrorShowsItsCodeAndTheRetryLinkCallsTheListener() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtyFragmentContainer.class)
                .putExtra(AtyFragmentContainer.EXTRA_FRAGMENT_CLASS_NAME, CommonErrorFragment.class.getName())
                .putExtra("errorType", CommonErrorFragment.TYPE_SERVER)
                .putExtra("errorCode", "E500");
        AtyFragmentContainer activity = Robolectric.buildActivity(AtyFragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonErrorFragment fragment = (CommonErrorFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frmFragmentContainer);
        // A one-element array lets the lambda change the count, because captured locals must be
        // effectively final.
        int[] retries = {0};
        // The listener is set after the view and its span already exist, so the span has to look
        // up the listener when it is clicked.
        fragment.setListener(() -> retries[0]++);

        TextView message = fragment.getView().findViewById(R.id.tv_error_message);
        assertEquals("服务器异常，请稍后再试 [E500]", message.getText().toString());
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The span's start and end offsets cut out the linked text, which must be exactly "再试".
        assertEquals("再试", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        links[0].onClick(message);
        assertEquals(1, retries[0]);
    }
}
