/*
 * A ListView that measures itself tall enough for all its items, for use inside a scrolling
 * parent. onMeasure swaps the height spec for a large AT_MOST spec, so the list sizes itself to
 * its content and never needs to scroll.
 */
package com.cy.widgetlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 禁止滚动的listview
 */

public class NoRollingListView extends ListView{
    public NoRollingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoRollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRollingListView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE>>2 is 536870911, which fits the size bits without touching the mode
        // bits.
        int expandSpec=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
