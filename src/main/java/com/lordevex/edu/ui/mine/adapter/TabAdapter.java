/*
 * Lays tabs out in a GridLayoutManager with one span per tab, so each tab gets equal width, and
 * colours them from selectedPosition. A click asks the listener first; the tab becomes selected
 * only if the listener returns true, and with no listener clicks change nothing. Span updates in
 * addItem only happen once the adapter is attached.
 */
package com.lordevex.edu.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width text tabs; the selected one is drawn in the theme colour.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {

    public interface OnTabSelectedListener {
        boolean onTabSelected(RecyclerView recyclerView, int position);
    }

    private final Context context;
    private final List<String> items = new ArrayList<>();
    private int selectedPosition;
    /**
     * The list this adapter was attached to, passed back to the tab listener.
     */
    private RecyclerView recyclerView;
    private OnTabSelectedListener listener;

    public TabAdapter(Context context) {
        this.context = context;
    }

    public void addItem(String item) {
        items.add(item);
        // Keeps spans equal to tabs, e.g. the third addItem sets 3 spans; before attachment this
        // is skipped and onAttachedToRecyclerView sets the count.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(items.size());
        }
        notifyItemInserted(items.size() - 1);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws all tabs because both the old and the new selected tab change colour.
        notifyDataSetChanged();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Replaces any existing layout manager; the span count must be at least 1, hence the max
        // for an empty list.
        recyclerView.setLayoutManager(new GridLayoutManager(context, Math.max(1, items.size())));
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(context).inflate(R.layout.item_mine_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(items.get(position));
        text.setTextColor(AppContext.getColor(position == selectedPosition ? R.color.themeColor : R.color.tab_normal));
        holder.itemView.setOnClickListener(v -> {
            // The current adapter position rather than the bound one, so inserts after binding
            // don't shift the selection.
            int pos = holder.getAdapterPosition();
            if (listener != null && listener.onTabSelected(recyclerView, pos)) {
                setSelectedPosition(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        TabHolder(View itemView) {
            super(itemView);
        }
    }
}
