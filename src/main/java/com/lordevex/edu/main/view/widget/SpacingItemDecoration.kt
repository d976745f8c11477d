/*
 * Sets margins for items of a staggered grid so columns are evenly spaced and the top row also has
 * spacing above.
 */
package com.lordevex.edu.main.view.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 主页瀑布流间距
 *
 */

class SpacingItemDecoration(spacing: Float) : RecyclerView.ItemDecoration() {

    private val spacing: Int = spacing.toInt()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val param = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        // Span 0 gets full spacing on the left, any other span on the right; inner halves meet, so
        // spacing 16 gives 8 plus 8.
        if (param.spanIndex == 0) {
            outRect.left = spacing
            outRect.right = spacing / 2
        } else {
            outRect.right = spacing
            outRect.left = spacing / 2
        }
        outRect.bottom = spacing
        outRect.top = if (param.viewAdapterPosition < 2) spacing else 0
    }
}
