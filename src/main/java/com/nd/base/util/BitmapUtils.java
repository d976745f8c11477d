/*
 * Bitmap helpers that crop and mask an image into a circle, choose a BitmapFactory sample size
 * from size limits, and build a ColorStateList. They also decode a raw resource scaled down to
 * roughly the screen's pixel count. decodeRawResource reads the resource twice, first for bounds
 * only and then for pixels. Between the two reads, the bounds go through calculateInSampleSize,
 * which rounds the raw ratio from computeSampleSize.
 */
package com.nd.base.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nd.base.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 圆角图片转换处理
     *
     * @param bitmap 原图
     * @param isOval 未使用
     * @return 转换后的圆形
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, boolean isOval) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx = 0;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // The square side is the shorter edge; a wide image is centered by trimming clip pixels
        // from each side, a tall one keeps its top square. Example: 300x200 gives clip 50, a
        // source rect of 50..250 by 0..200 and a 200x200 output.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            float clip = (width - height) / 2;
            roundPx = height / 2;
            top = 0;
            bottom = height;
            left = clip;
            right = width - clip;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output;
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // On allocation failure it asks for a collection and returns null, so callers must
            // handle a null result.
            System.gc();
            return null;
        }
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF dstF = new RectF(dst);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // A rounded rect whose radius is half its side is a full circle; SRC_IN then keeps bitmap
        // pixels only where that circle was drawn, leaving the corners transparent.
        canvas.drawRoundRect(dstF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * 计算采样率：不超过8时取2的幂，否则取8的倍数
     *
     * @param options        图片参数
     * @param minSideLength  最小边长，-1 表示不限制
     * @param maxNumOfPixels 最大像素数，-1 表示不限制
     * @return 采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int minSideLength,
                                            int maxNumOfPixels) {
        final int initialSize = computeSampleSize(options,
                minSideLength,
                maxNumOfPixels);
        int roundedSize = 0;
        // Up to 8 the size is raised to the next power of two (3 becomes 4, 5 becomes 8); above 8
        // it is rounded up to a multiple of 8 (9 becomes 16, 17 becomes 24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * 加载资源图片
     *
     * @param context 上下文
     * @param resId   资源id
     * @return 解码后的图片
     */
    public static Bitmap decodeRawResource(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        int w = DisplayUtil.getScreenWidth();
        int h = DisplayUtil.getScreenHeight();
        int maxPixels = w * h;
        // The bounds are read first so the sample size sees the image's size.
        opt.inJustDecodeBounds = true;
        try (InputStream is = context.getResources().openRawResource(resId)) {
            BitmapFactory.decodeStream(is, null, opt);
        } catch (IOException ignored) {
        }
        // With minSideLength -1 only the pixel cap applies. Example: a 2160x3840 image on a
        // 1080x1920 screen gives ceil(sqrt(4)) = 2, which stays 2 after rounding.
        opt.inSampleSize = calculateInSampleSize(opt, -1, maxPixels);
        // Cleared before the second pass, otherwise that decode would again fill in only the
        // bounds and return no bitmap.
        opt.inJustDecodeBounds = false;
        Bitmap bmp = null;
        // The stream is opened again because the first decode has already read it.
        try (InputStream is = context.getResources()
                .openRawResource(resId)) {
            bmp = BitmapFactory.decodeStream(is, null, opt);
        } catch (IOException ignored) {
        }
        return bmp;
    }

    /**
     * 计算简单图片的压缩值
     *
     * @param options        图片参数
     * @param minSideLength  最小边长，-1 表示不限制
     * @param maxNumOfPixels 最大像素数，-1 表示不限制
     * @return 压缩值
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength,
                                         int maxNumOfPixels) {
        int w = options.outWidth;
        int h = options.outHeight;
        // Smallest sample that keeps w*h divided by sample squared at or under the cap; the double
        // cast keeps the product from overflowing int.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt((double) w * h
                / maxNumOfPixels));
        // Largest sample that keeps both sides at least minSideLength, or 128 when that limit is
        // off.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor((double) w
                / minSideLength), Math.floor((double) h / minSideLength));
        // When the two limits conflict, the pixel cap wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else {
            // With one limit set, that limit's bound is returned; with both set, upperBound is
            // returned, which the check above has shown to be at least lowerBound.
            return (minSideLength == -1) ? lowerBound : upperBound;
        }
    }
    
    /**
     * Create a ColorStateList.
     *
     * @param deactive The color the tab will be when not selected
     * @param active   The color the tab will be when selected
     * @return a ColorStateList containing the specified colors
     */
    public static ColorStateList createColorStateList(int deactive, int active) {
        // Rows are tried in order and the first matching one decides the color, so any of the four
        // active states beats the last fallback row.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{0} // default
        };

        final int[] colors = new int[]{
                active,
                active,
                active,
                active,
                deactive
        };

        return new ColorStateList(states, colors);
    }
}
