package com.lordevex.edu.main.view.adapter.viewholder

import android.graphics.Rect
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cy.widgetlibrary.utils.DensityUtils
import com.zalvarel.lordevex.R
import com.lordevex.edu.main.ui.adapter.MineVideosAdapter
import com.lordevex.edu.util.CourseWebOpener
import com.lordevex.edu.util.MinePageHelper

/**
 * Hosts a vertical child list of MinePageHelper course items; updateData reloads it.
 */
class MineVideoViewHolder(itemView: View, activity: AppCompatActivity) : BaseViewHolder(itemView) {
    private val recyclerView:RecyclerView = itemView.findViewById(R.id.child_recycler)
    private val videosAdapter:MineVideosAdapter
    init {
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(ItemOffsetDecoration())
        // The items are read once here, so later changes only appear after updateData.
        videosAdapter = MineVideosAdapter(MinePageHelper.getCourseList())
        videosAdapter.setOnItemClick { _, item -> CourseWebOpener.openCourse(item) }
        recyclerView.adapter = videosAdapter
    }

    // Adds an 8dp gap to the right of every item.
    class ItemOffsetDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only the right edge is set, so items get no top, bottom or left gap from this.
            outRect.right = DensityUtils.dp2px(8f)
        }
    }

    fun updateData() {
        // Replaces the adapter's list with a fresh read from MinePageHelper.
        videosAdapter.setData(MinePageHelper.getCourseList())
    }

}
