/*
 * Builds the home carousel row when the holder is created by giving the ViewPager2 a fresh
 * HomeCarouselAdapter and then choosing what to show from the shared HomeData item list. If there
 * are no items, the pager is hidden. With one item, the pager shows but the indicator is hidden.
 * With two or more items, the indicator is bound to the pager and the item count, and the root
 * view starts automatic paging, so itemView must be a CarouselConstraintLayout.
 */
package com.lordevex.edu.main.view.adapter.viewholder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zalvarel.lordevex.R
import com.lordevex.edu.data.HomeData
import com.lordevex.edu.main.ui.adapter.HomeCarouselAdapter
import com.lordevex.edu.main.view.widget.CarouselConstraintLayout
import com.lordevex.edu.main.view.widget.ViewPagerIndicator

class CarouselViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
    private val carouselViewPager: ViewPager2

    init {
        carouselViewPager = itemView.findViewById(R.id.home_carousel_viewpager2)
        bindCarousel()
    }

    fun bindCarousel() {
        carouselViewPager.adapter = HomeCarouselAdapter(carouselViewPager.context)
        // This position is set before the item count is checked, so it is applied even when the
        // pager ends up hidden.
        carouselViewPager.setCurrentItem(2000)

        val items = HomeData.instance().getItems()
        if (items != null && items.isNotEmpty()) {
            // A single item needs no page indicator or auto-scroll.
            if (items.size < 2) {
                carouselViewPager.visibility = View.VISIBLE

                itemView.findViewById<ViewPagerIndicator>(R.id.home_carousel_indicator)
                    .visibility = View.GONE
            } else {
                carouselViewPager.visibility = View.VISIBLE

                val indicator: ViewPagerIndicator =
                    itemView.findViewById<ViewPagerIndicator>(R.id.home_carousel_indicator)
                indicator.visibility = View.VISIBLE
                indicator.bind(carouselViewPager, items.size)

                (itemView as CarouselConstraintLayout).startCarousel(carouselViewPager)
            }
        } else {
            carouselViewPager.visibility = View.GONE
        }
    }

    /**
     * Each call replaces the adapter and resets the position rather than only reloading the data.
     */
    fun refresh() {
        bindCarousel()
    }
}
