/*
 * Reads the platform's status bar height, which StatusBarTintHelper uses to size its tint view,
 * and changes status bar flags on an activity's decor view. The transparent variant hands the work
 * to CommonFragmentAty.
 */
package com.cy.widgetlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.cy.widgetlibrary.base.CommonFragmentAty;

/**
 * Status bar helpers. "Light" mode means a light bar with dark icons.
 */
public class StatusBarUtils {

    /**
     * The system's status bar height in pixels, 0 if the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, so the method returns 0 instead of
        // calling getDimensionPixelSize with a bad id.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Sets or clears only the light-status-bar flag (API 23+), keeping the other system UI flags.
     */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clearing with &~ removes only this bit. If SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN was also
            // set, it stays set.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * A transparent status bar with the content laid out beneath it.
     */
    public static void setStatusBarTransparent(Activity activity, boolean light) {
        CommonFragmentAty.setStatusBar(activity, light);
    }

    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
