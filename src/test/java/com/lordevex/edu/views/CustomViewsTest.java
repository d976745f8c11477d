/*
 * Renders the custom views into real bitmaps under Robolectric's native graphics mode, then checks
 * the pixels they draw or the size of their text. One activity is the context for every view. The
 * draw helper gives each view an exact size, lays it out and paints it onto an ARGB bitmap, so
 * that single pixels can be read back.
 */
package com.lordevex.edu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarel.lordevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Forces the view to exactly w by h pixels with EXACTLY specs, then runs measure, layout and
     * draw in the order a view tree would. Skipping measure or layout would leave the view with
     * zero width and height, and nothing would be drawn.
     */
    private static Bitmap draw(View view, int w, int h) {
        view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void adaptiveFontTextViewShrinksLongTextToFitItsWidth() {
        // To pass, the view must end below the 40 px set here, and its text, measured with its own
        // paint, must fit in the 200 px it is drawn at. So the shrinking has to happen during
        // measure or draw.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "40px").build();
        AdaptiveFontTextView view = new AdaptiveFontTextView(activity, attrs);
        view.setText("Too wide at forty pixels");
        draw(view, 200, 60);

        assertTrue(view.getTextSize() < 40f);
        assertTrue(view.getPaint().measureText(view.getText().toString()) <= 200f);
    }

    @Test
    public void circleImageViewClipsItsImageToACircle() {
        CircleImageView view = new CircleImageView(activity, null);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        Bitmap bitmap = draw(view, 100, 100);

        // The centre pixel must stay opaque red. Corner pixel (2, 2) lies about 68 px from the
        // centre (50, 50), which is outside the inscribed circle of radius 50, so it must be fully
        // transparent.
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
    }

    @Test
    public void circleProgressViewDrawsItsProgressArcClockwiseFromTheTop() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleRadius, "20px")
                .addAttribute(R.attr.circleStrokeWidth, "10px")
                .addAttribute(R.attr.circleProgressColor, "#FF0000").build();
        CircleProgressView view = new CircleProgressView(activity, attrs);
        // A progress of 25 must give a quarter arc, so the progress value is read out of 100.
        view.setProgress(25);
        // Pixel (68, 32) is 18 px right of and 18 px above the centre (50, 50), about 25.5 px out.
        // That puts it inside the 20 to 30 px band of the 10 px stroke, in the top-right quadrant.
        Bitmap bitmap = draw(view, 100, 100);

        // The ring's centre line is 25 px from the centre: a quarter arc covers the top right only.
        assertEquals(Color.RED, bitmap.getPixel(68, 32));
        // Pixel (32, 32) is the same distance from the centre but in the top-left quadrant, which
        // a quarter arc that starts at the top and runs clockwise never reaches.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(32, 32));
    }

    @Test
    public void fontWeightTextViewAppliesTheWeightFromItsAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textFontWeight, "700").build();
        // The weight of 700 from the attribute must reach the typeface at construction. The later
        // 1200 must come back as 1000, the highest weight a Typeface allows, so values out of
        // range are clamped rather than rejected.
        FontWeightTextView view = new FontWeightTextView(activity, attrs);
        assertEquals(700, view.getTypeface().getWeight());

        view.setTextFontWeight(1200);
        assertEquals(1000, view.getTypeface().getWeight());
    }

    @Test
    public void fontWeightTextViewWithoutATypefaceStillTakesTheWeight() {
        // Because the typeface is cleared first, setTextFontWeight has to build a typeface from
        // scratch instead of working from a null one.
        FontWeightTextView view = new FontWeightTextView(activity);
        view.setTypeface(null);
        view.setTextFontWeight(700);
        assertEquals(700, view.getTypeface().getWeight());
    }
}
