/*
 * Builds styled Android text. The single-span helpers copy a String into a SpannableString and
 * mark one range with one style. They return null unless the text is non-empty and 0 <= start <
 * end <= length, so callers must check the result. appendColored, spanWithColors and
 * spanWithClicks join several pieces and keep a running offset, so each span covers exactly its
 * own piece. ClickSpan gives tappable ranges a callback, IndexCallback reports which piece was
 * tapped, and indentLines turns marker characters into invisible indent text.
 */
package com.nd.base.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class SpanUtils {

    private SpanUtils() {
    }

    //粗体
    public static SpannableString boldSpan(String message, int start, int end) {
        // Example: "Hello" with 0..2 bolds "He", while end 6 or start == end returns null.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            s.setSpan(new StyleSpan(Typeface.BOLD),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }
        return null;
    }

    public static SpannableString absoluteSizeSpan(String text, int start, int end, final int dp) {
        // Unlike the other helpers, this one accepts start == end, which gives an empty span. The
        // size is taken in dp.
        if (!TextUtils.isEmpty(text) && dp > 0 && start <= end && start >= 0 && end <= text.length()) {
            SpannableString s = new SpannableString(text);
            // The dp > 0 check means a zero or negative size returns null instead of producing a
            // span.
            s.setSpan(new AbsoluteSizeSpan(dp, true), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }
        return null;
    }

    //删除线
    public static SpannableString strikeSpan(String message, int start, int end) {
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            s.setSpan(new StrikethroughSpan(),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }
        return null;
    }

    //下脚标
    public static SpannableString subscriptSpan(String message, int start, int end) {
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            s.setSpan(new SubscriptSpan(),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            return s;
        }
        return null;
    }

    //上脚标
    public static SpannableString superscriptSpan(String message, int start, int end) {
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            s.setSpan(new SuperscriptSpan(),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            return s;
        }
        return null;
    }

    //下划线
    public static SpannableString underlineSpan(String message, int start, int end) {
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            s.setSpan(new UnderlineSpan(),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            return s;
        }
        return null;
    }

    //前景色
    public static SpannableString foregroundSpan(String message, int start, int end, int foregroundColor) {
        // foregroundColor is an ARGB int, so a value with no alpha bits, such as 0xFF0000, draws
        // fully transparent.
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            s.setSpan(new ForegroundColorSpan(foregroundColor),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            return s;
        }
        return null;
    }

    //斜体
    public static SpannableString italicSpan(String message, int start, int end) {
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            s.setSpan(new StyleSpan(Typeface.ITALIC),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            return s;
        }
        return null;
    }

    public static SpannableString boldItalicSpan(String message, int start, int end) {
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            s.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            return s;
        }
        return null;
    }


    public static SpannableString appendColored(String leftText, String colorText,
                                                int foregroundColor, String rightText) {
        // This is where the colored part begins; a null leftText or rightText is simply left out.
        // colorText must be non-null, because its length sets the span end. Example: "Total: ",
        // "42", " items" puts the span over 7..9, covering "42".
        int startAt = leftText == null ? 0 : leftText.length();

        StringBuilder sb = new StringBuilder();
        if (leftText != null) {
            sb.append(leftText);
        }
        sb.append(colorText);
        if (rightText != null) {
            sb.append(rightText);
        }
        SpannableString s = new SpannableString(sb.toString());

        s.setSpan(
                new ForegroundColorSpan(foregroundColor),
                startAt, startAt + colorText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    //背景颜色
    public static SpannableString backgroundSpan(String message, int start, int end, int backgroundColor) {
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            s.setSpan(new BackgroundColorSpan(backgroundColor),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            return s;
        }
        return null;
    }

    //链接
    public static SpannableString urlSpan(String message, int start, int end, String url) {
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            // Taps reach the URLSpan only when the TextView has a movement method such as
            // LinkMovementMethod.
            s.setSpan(new URLSpan(url),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            return s;
        }
        return null;
    }

    public static SpannableString imageSpan(String message, int start, int end, Drawable drawable) {
        if (!TextUtils.isEmpty(message) && start >= 0 && end <= message.length() && start < end) {
            SpannableString s = new SpannableString(message);
            // ImageSpan draws the drawable in place of the characters in start..end and sizes it
            // from the drawable's bounds, so the bounds must be set first or it takes no space.
            s.setSpan(new ImageSpan(drawable),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            return s;
        }
        return null;
    }

    public static SpannableString spanWithColors(List<String> strings, List<Integer> colors) {
        if (strings == null) return null;
        StringBuilder builder = new StringBuilder();
        for (String s : strings) {
            if (s != null) builder.append(s);
        }

        SpannableString s = new SpannableString(builder.toString());

        // Colors are applied only when both lists have the same size; otherwise the joined text
        // comes back unstyled. A null piece adds neither text nor offset, and a color of 0 leaves
        // its piece uncolored. Example: ["a", "bc"] with [0, red] gives "abc" with red over 1..3.
        if (colors != null && colors.size() == strings.size()) {
            int start = 0;
            for (int i = 0; i < strings.size(); i++) {
                if (strings.get(i) == null) continue;
                int length = strings.get(i).length();
                if (colors.get(i) != 0) {
                    s.setSpan(
                            new ForegroundColorSpan(colors.get(i)),
                            start, start + length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start += length;
            }
        }
        return s;
    }

    /**
     * Changes the text only when it starts with "*". It is then replaced by a spannable copy whose
     * first character is drawn in color.
     */
    public static void highlightStar(TextView textView, int color) {
        if (textView == null) {
            return;
        }
        if (textView.getText() == null) {
            return;
        }

        String text = textView.getText().toString();
        if (text.startsWith("*")) {
            textView.setText(foregroundSpan(text, 0, 1, color));
        }
    }

    /**
     * Uses the same joining and offset walk as spanWithColors. Each piece with a non-zero color
     * becomes a non-underlined ClickSpan that reports its position in strings to callback, with
     * null entries counted. Clicks reach the spans only when the TextView has a movement method
     * such as LinkMovementMethod.
     */
    public static SpannableString spanWithClicks(String[] strings, int[] colors, final IndexCallback callback) {
        if (strings == null) return null;
        StringBuilder builder = new StringBuilder();
        for (String s : strings) {
            if (s != null) builder.append(s);
        }

        final SpannableString s = new SpannableString(builder.toString());

        if (colors != null && colors.length == strings.length) {
            int start = 0;
            for (int i = 0; i < strings.length; i++) {
                if (strings[i] == null) continue;
                int length = strings[i].length();
                if (colors[i] != 0) {
                    // A copy made per iteration, so each anonymous callback keeps its own index
                    // rather than the final loop value.
                    final int index = i;
                    s.setSpan(new ClickSpan(new ClickCallback() {
                                @Override
                                public void onClick() {
                                    // callback is read only when the tap happens, and receives the
                                    // index captured above.
                                    callback.onIndexClick(index);
                                }
                            }, colors[i], false),
                            start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start += length;
            }
        }
        return s;
    }

    public interface IndexCallback {
        void onIndexClick(int index);
    }

    /**
     * A clickable range whose updateDrawState replaces the default link styling with mColor and
     * the isUnderline choice. The two-argument constructor keeps the underline on.
     */
    public static class ClickSpan extends ClickableSpan {

        private ClickCallback mCallback;
        private int mColor;
        private boolean isUnderline = true;

        public ClickSpan(ClickCallback callback, int color) {
            mCallback = callback;
            mColor = color;
        }

        public ClickSpan(ClickCallback callback, int color, boolean isUnderline) {
            mCallback = callback;
            mColor = color;
            this.isUnderline = isUnderline;
        }

        @Override
        public void onClick(View widget) {
            // A null callback turns the tap into a no-op.
            if (mCallback != null) {
                mCallback.onClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mColor);
            ds.setUnderlineText(isUnderline);
        }
    }

    public interface ClickCallback {
        void onClick();
    }

    //缩进
    public static CharSequence indentLines(String content, char keyword) {
        if (TextUtils.isEmpty(content)) return content;
        try {
            int length = content.length();
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            int start = 0;
            // Each pass consumes at least one character, either a keyword or a run of other
            // characters, so the loop always ends. Example: "#ab#cd" with '#' gives
            // placeholder+"ab"+placeholder+"cd", while "x#y" leaves "x" with no placeholder.
            while (start < length) {
                SpannableStringBuilder line;
                if (content.charAt(start) == keyword) {
                    start++;
                    String str = "缩进";
                    line = new SpannableStringBuilder(str);
                    // invisible placeholder text acts as the indent
                    line.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    line = new SpannableStringBuilder();
                }
                for (; start < length && content.charAt(start) != keyword; start++) {
                    line.append(content.charAt(start));
                }
                spannable.append(line);
            }
            return spannable;
        } catch (Exception e) {
            e.printStackTrace();
            return content;
        }
    }
}
