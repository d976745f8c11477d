/*
 * A GridView that measures itself tall enough for all its rows, for use inside a scrolling parent.
 * onMeasure replaces the height spec with an AT_MOST spec, so the grid sizes itself to its content
 * instead of scrolling.
 */
package com.cy.widgetlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 禁止滚动的 gridview
 */

public class NoRollingGridView extends GridView {
    public NoRollingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoRollingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRollingGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE>>2 is 536870911, which is small enough to leave the spec's two mode
        // bits clear.
        int expandSpec=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
