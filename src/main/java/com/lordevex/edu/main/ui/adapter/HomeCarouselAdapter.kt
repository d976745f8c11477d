/*
 * Feeds an endless pager from HomeData's shared item list, which is read afresh on each call. Each
 * page's thumbnail is loaded into the page's root ImageView.
 */
package com.lordevex.edu.main.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lordevex.edu.data.HomeData
import com.lordevex.edu.main.view.adapter.viewholder.SimpleViewHolder
import com.lordevex.edu.util.ImageLoader
import com.zalvarel.lordevex.R

/**
 * Endless carousel pages over HomeData's items: page n shows item n % size.
 */
class HomeCarouselAdapter(private val context: Context) : RecyclerView.Adapter<SimpleViewHolder>() {

    private fun items() = HomeData.instance().items.orEmpty()

    /**
     * A null or empty list gives 0 pages, so onBindViewHolder never takes a modulo by zero.
     */
    override fun getItemCount(): Int = if (items().isEmpty()) 0 else Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder =
        SimpleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_carousel_page, parent, false))

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val items = items()
        // Example: with 3 items, position 7 shows item 1. The inflated root must be an ImageView
        // for this cast.
        ImageLoader.loadImageWithDefault(context, items[position % items.size].thumbnail, holder.itemView as ImageView)
    }
}
