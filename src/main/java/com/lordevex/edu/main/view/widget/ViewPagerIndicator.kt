/*
 * bind builds one oval dot per page and keeps a page-change callback on the pager that recolours
 * the dots. selected exposes the highlighted index.
 */
package com.lordevex.edu.main.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.lordevex.edu.main.display.dp2px

/**
 * A row of dots; the one for the pager's current item (modulo count) is highlighted.
 */
class ViewPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Kept so the next bind can unregister the previous callback before adding a new one.
     */
    private var callback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Stays -1 until the first bind.
     */
    var selected = -1
        private set

    fun bind(viewPager: ViewPager2, count: Int) {
        callback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        removeAllViews()
        // Each dot is 6 dp across, with half that as margin on its left and right.
        val size = context.dp2px(6f).toInt()
        for (i in 0 until count) {
            addView(View(context).apply {
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
                layoutParams = LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) }
            })
        }
        // Example: with 4 dots and the pager on item 10, dot 2 is highlighted.
        select(viewPager.currentItem % count)
        callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = select(position % count)
        }.also { viewPager.registerOnPageChangeCallback(it) }
    }

    private fun select(index: Int) {
        selected = index
        // Every dot is recoloured, which clears the previous highlight.
        for (i in 0 until childCount) {
            (getChildAt(i).background as GradientDrawable)
                .setColor(if (i == index) Color.WHITE else Color.parseColor("#80FFFFFF"))
        }
    }
}
