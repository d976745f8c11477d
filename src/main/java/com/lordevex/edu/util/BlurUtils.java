/*
 * Each call builds its own RenderScript context, blurs into a new mutable ARGB_8888 copy and
 * destroys the context in finally, so the source bitmap is never changed.
 */
package com.lordevex.edu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur of a bitmap through RenderScript.
 */
public class BlurUtils {

    /**
     * Blurs once; the radius is clamped to RenderScript's range (0, 25].
     */
    public static Bitmap blurOnce(Context context, Bitmap source, float radius) {
        // A mutable ARGB_8888 copy matches the four-byte U8_4 element and can receive the result
        // through copyTo.
        Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, output);
            Allocation out = Allocation.createTyped(rs, in.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // Example: radius 40 becomes 25 and radius 0 becomes 0.1.
            blur.setRadius(Math.max(0.1f, Math.min(radius, 25f)));
            blur.setInput(in);
            blur.forEach(out);
            out.copyTo(output);
        } finally {
            rs.destroy();
        }
        return output;
    }

    /**
     * Blurs at the largest radius the given number of times.
     */
    public static Bitmap blurRepeated(Context context, Bitmap source, int times) {
        // With times 0 the source itself is returned, not a copy; otherwise each pass allocates a
        // new bitmap.
        Bitmap result = source;
        for (int i = 0; i < times; i++) {
            result = blurOnce(context, result, 25f);
        }
        return result;
    }
}
