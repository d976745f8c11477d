/*
 * Shows a row whose two labels are fixed once in the constructor, and a tap anywhere on the row
 * opens a web page through MinePageHelper.
 */
package com.lordevex.edu.main.view.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalvarel.lordevex.R
import com.lordevex.edu.util.MinePageHelper

class MineServerOfficialViewHolder(itemView: View, activity: AppCompatActivity) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.findViewById<TextView>(R.id.tvNameOffical).text = "添加专属服务官微信"
        itemView.findViewById<TextView>(R.id.tvTagsOffical).text = "解锁更多权益"
        itemView.setOnClickListener(OfficialClickListener)
    }
    /**
     * The labels never change, so there is nothing to bind here.
     */
    fun setData() {

    }

    /**
     * One listener instance is shared by every holder because it keeps no per-row state.
     */
    object OfficialClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            MinePageHelper.openConfigWeb()
        }
    }
}
