/*
 * Binds a replaceable list of CourseItem to rows showing an image, name, subtitle and progress
 * text. Row clicks are forwarded, with the clicked view and item, to a listener set through
 * setOnItemClick.
 */
package com.lordevex.edu.main.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lordevex.edu.net.bean.CourseItem
import com.zalvarel.lordevex.R

/**
 * The Mine tab's course list: picture, name, subtitle and progress of each course.
 */
class MineVideosAdapter(private var items: List<CourseItem>) : RecyclerView.Adapter<MineVideosAdapter.Holder>() {

    /**
     * Null until setOnItemClick is called, so clicks before that do nothing.
     */
    private var onItemClick: ((View, CourseItem) -> Unit)? = null

    fun setOnItemClick(listener: (View, CourseItem) -> Unit) {
        onItemClick = listener
    }

    fun setData(list: List<CourseItem>) {
        items = list
        // The list reference is replaced, not copied, and every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_video, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.subtitle.text = item.subtitle
        holder.progress.text = item.progress
        // imgS is used unless it is null or empty, in which case imgB is used. When both are
        // empty, no load is started.
        val img = if (item.imgS.isNullOrEmpty()) item.imgB else item.imgS
        if (!img.isNullOrEmpty()) {
            Glide.with(holder.image).load(img).into(holder.image)
        }
        // onItemClick is read when the click happens, so a listener set after binding still
        // receives it.
        holder.itemView.setOnClickListener { v -> onItemClick?.invoke(v, item) }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.ivCourseImg)
        val name: TextView = itemView.findViewById(R.id.tvCourseName)
        val subtitle: TextView = itemView.findViewById(R.id.tvCourseSubtitle)
        val progress: TextView = itemView.findViewById(R.id.tvCourseProgress)
    }
}
