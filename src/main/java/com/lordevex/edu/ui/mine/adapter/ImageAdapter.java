/*
 * Loads each string into the row's ImageView with Glide and reports clicks with the list it is
 * attached to, the clicked view and the position. setData replaces the whole list and redraws
 * everything.
 */
package com.lordevex.edu.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvarel.lordevex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per image path or URL.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private final Context context;
    private final List<String> data = new ArrayList<>();
    private ItemListeners.OnItemClickListener itemClickListener;
    /**
     * Set when attached; null before that, so click callbacks receive null until then.
     */
    private RecyclerView recyclerView;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> images) {
        data.clear();
        data.addAll(images);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemListeners.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated root is cast to ImageView when binding, so the layout's root must be an
        // ImageView.
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_image_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        Glide.with(context).load(data.get(position)).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            // position is the one captured at bind time; setData redraws every row, so it stays
            // current after a replace.
            if (itemClickListener != null) itemClickListener.onItemClick(recyclerView, v, position);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageHolder(View itemView) {
            super(itemView);
        }
    }
}
