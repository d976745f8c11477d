/*
 * Wraps an item view without any binding logic, for rows that need no data.
 */
package com.lordevex.edu.main.view.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
