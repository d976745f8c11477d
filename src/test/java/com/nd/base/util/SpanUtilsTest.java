/*
 * Checks the SpanUtils builders that join text pieces and attach spans by piece index. Click spans
 * go only on coloured pieces, marker characters become transparent indents, null pieces are
 * skipped, and style spans are range-checked. Each span's position is checked by cutting the text
 * at its start and end, so a wrong running offset shows up as the wrong substring.
 */
package com.nd.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.SpannableString;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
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
        // The links are clicked with a null view. The recorded values must be the pieces' array
        // indices, 1 and 3, not offsets into the text.
        for (ClickableSpan link : links) {
            link.onClick(null);
        }
        // Each link must cover exactly its own piece, brackets included.
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        assertEquals(List.of(1, 3), clicked);

        // A colours array shorter than the pieces yields plain text with no links, and null arrays
        // give null.
        SpannableString plain = SpanUtils.spanWithClicks(new String[]{"a", "b"}, new int[]{Color.RED}, clicked::add);
        assertEquals(0, plain.getSpans(0, plain.length(), ClickableSpan.class).length);
        assertNull(SpanUtils.spanWithClicks(null, null, clicked::add));
    }

    @Test
    public void indentLinesTurnsEachKeywordIntoAnInvisibleIndent() {
        // Each tab marker is replaced by the same two visible characters, painted with a
        // transparent colour. The line is indented by their width while the characters stay in the
        // string.
        CharSequence text = SpanUtils.indentLines("\t第一条\n\t第二条", '\t');

        assertEquals("缩进第一条\n缩进第二条", text.toString());
        ForegroundColorSpan[] indents = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        // There is one transparent ForegroundColorSpan per marker, two here.
        assertEquals(2, indents.length);
        assertEquals(Color.TRANSPARENT, indents[0].getForegroundColor());
        assertEquals("", SpanUtils.indentLines("", '\t'));
    }

    @Test
    public void nullPiecesAreSkippedSoLaterSpansStayOnTheirOwnText() {
        // A null piece adds no text but still uses up its colour slot. The red at index 2
        // therefore lands on "cd" at offsets 2 to 4 instead of shifting.
        SpannableString colored = SpanUtils.spanWithColors(Arrays.asList("ab", null, "cd"), Arrays.asList(0, 0, Color.RED));
        assertEquals("abcd", colored.toString());
        ForegroundColorSpan color = colored.getSpans(0, colored.length(), ForegroundColorSpan.class)[0];
        assertEquals("cd", colored.subSequence(colored.getSpanStart(color), colored.getSpanEnd(color)).toString());

        // The click builder skips null pieces the same way, so the single link also covers offsets
        // 2 to 4.
        SpannableString clicks = SpanUtils.spanWithClicks(new String[]{"ab", null, "cd"}, new int[]{0, 0, Color.RED}, i -> { });
        assertEquals("abcd", clicks.toString());
        ClickableSpan link = clicks.getSpans(0, clicks.length(), ClickableSpan.class)[0];
        assertEquals("cd", clicks.subSequence(clicks.getSpanStart(link), clicks.getSpanEnd(link)).toString());
    }

    @Test
    public void stylesReachTheLastCharacterAndSizesAreInDp() {
        // An end of 3 on a three-character string is allowed and reaches the last character, so
        // ranges run from start up to but not including end. An end of 4 is past the text and
        // yields null.
        SpannableString bold = SpanUtils.boldSpan("abc", 0, 3);
        assertEquals(3, bold.getSpanEnd(bold.getSpans(0, 3, StyleSpan.class)[0]));
        assertNotNull(SpanUtils.strikeSpan("abc", 1, 3));
        assertNotNull(SpanUtils.italicSpan("abc", 1, 3));
        assertNotNull(SpanUtils.urlSpan("abc", 0, 3, "https://example.com"));
        assertNotNull(SpanUtils.imageSpan("abc", 2, 3, new ColorDrawable(Color.RED)));
        assertNull(SpanUtils.boldSpan("abc", 0, 4));

        // The size of 16 must be stored with the dip flag set, so it is read as dp rather than
        // pixels.
        SpannableString sized = SpanUtils.absoluteSizeSpan("abc", 0, 3, 16);
        assertTrue(sized.getSpans(0, 3, AbsoluteSizeSpan.class)[0].getDip());
    }
}
