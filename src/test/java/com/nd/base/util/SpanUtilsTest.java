package com.nd.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpanUtilsTest {

    @Test
    public void onlyColouredPartsBecomeLinksReportingTheirOwnIndex() {
        List<Integer> clicked = new ArrayList<>();
        SpannableString text = SpanUtils.spanWithClicks(
                new String[]{"我已阅读并同意", "《用户协议》", "和", "《隐私政策》"},
                new int[]{0, Color.RED, 0, Color.RED}, clicked::add);

        assertEquals("我已阅读并同意《用户协议》和《隐私政策》", text.toString());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(null);
        }
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        assertEquals(List.of(1, 3), clicked);

        SpannableString plain = SpanUtils.spanWithClicks(new String[]{"a", "b"}, new int[]{Color.RED}, clicked::add);
        assertEquals(0, plain.getSpans(0, plain.length(), ClickableSpan.class).length);
        assertNull(SpanUtils.spanWithClicks(null, null, clicked::add));
    }

    @Test
    public void indentLinesTurnsEachKeywordIntoAnInvisibleIndent() {
        CharSequence text = SpanUtils.indentLines("\t第一条\n\t第二条", '\t');

        assertEquals("缩进第一条\n缩进第二条", text.toString());
        ForegroundColorSpan[] indents = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, indents.length);
        assertEquals(Color.TRANSPARENT, indents[0].getForegroundColor());
        assertEquals("", SpanUtils.indentLines("", '\t'));
    }
}
