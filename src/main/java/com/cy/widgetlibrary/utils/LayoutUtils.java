/*
 * Measures views before layout by calling measure directly. A positive layout size is used
 * exactly, while WRAP_CONTENT, MATCH_PARENT, zero or missing params are all measured
 * unconstrained, and the other axis is always unconstrained. Also converts dip to float pixels and
 * hides the soft keyboard.
 */
package com.cy.widgetlibrary.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Sizes of views not yet laid out, and the soft keyboard.
 */
public class LayoutUtils {

    public static float dipToPx(Resources resources, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
    }

    /**
     * Measures the view: exactly its layout size when that is fixed, otherwise unconstrained.
     */
    public static int getViewHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The width is unconstrained here, so content that would wrap at a narrower width is
        // measured unwrapped. With lp.height 120 the spec is EXACTLY 120 and the result is 120.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), measureSpec(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
        return view.getMeasuredHeight();
    }

    public static int getViewWidth(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        view.measure(measureSpec(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    private static int measureSpec(int size) {
        // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed size passes the > 0 test.
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
