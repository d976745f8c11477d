/*
 * Adds one view to the decor view as soon as the helper is built, as wide as the window, as tall
 * as StatusBarUtils reports the status bar and pinned to the top. The two setters only change that
 * view's visibility and background, so the colour shows only where the window lets content sit
 * under the bar.
 */
package com.cy.widgetlibrary.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cy.widgetlibrary.utils.StatusBarUtils;

/**
 * Colours the area behind a translucent status bar with a view the height of the bar, laid over
 * the top of the window's decor view.
 */
public class StatusBarTintHelper {
    private final View tintView;

    public StatusBarTintHelper(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarUtils.getStatusBarHeight(activity));
        lp.gravity = Gravity.TOP;
        tintView.setLayoutParams(lp);
        // Starts GONE, so building the helper changes nothing on screen until
        // setStatusBarTintEnabled(true) is called.
        tintView.setVisibility(View.GONE);
        decor.addView(tintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int colorRes) {
        tintView.setBackgroundColor(tintView.getResources().getColor(colorRes));
    }
}
