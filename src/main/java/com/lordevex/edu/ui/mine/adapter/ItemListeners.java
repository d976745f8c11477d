/*
 * Only a namespace for listener interfaces; the private constructor keeps it from being
 * instantiated.
 */
package com.lordevex.edu.ui.mine.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click listeners of the list adapters.
 */
public final class ItemListeners {
    private ItemListeners() {
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }
}
