/*
 * A GridView that measures every row and takes its full content height when its layout height is
 * wrap_content, instead of acting as a scrolling viewport; any other height passes the parent's
 * spec through unchanged.
 */
package com.lordevex.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class NonScrollableGridView extends GridView {

    public NonScrollableGridView(Context context) {
        super(context);
    }

    public NonScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;

        // wrap_content 时需要特殊处理
        ViewGroup.LayoutParams params = getLayoutParams();
        // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size that still fits; AT_MOST with that bound lets GridView report its whole content
        // height.
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 让 GridView 的高度由内容决定（关键！）
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            heightSpec = heightMeasureSpec; // 使用外部传入的测量规格
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
