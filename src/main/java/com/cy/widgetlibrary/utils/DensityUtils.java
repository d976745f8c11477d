/*
 * Turns dp into whole pixels using the display density and reads the screen size in pixels. dpToPx
 * rounds to the nearest pixel: at density 2.75, 10dp is 27.5 and becomes 28.
 */
package com.cy.widgetlibrary.utils;

import android.content.Context;

import com.nd.base.DisplayUtil;

/**
 * dp to pixel conversions and screen size, rounded to whole pixels.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Gives the same result as dpToPx for the same context.
     */
    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return DisplayUtil.dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
