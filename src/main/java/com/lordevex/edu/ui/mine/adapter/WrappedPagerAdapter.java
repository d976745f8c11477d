/*
 * Creates and binds a fresh view holder for each page through RecyclerView.Adapter's public
 * createViewHolder and bindViewHolder, adds its view to the pager and uses that view as the page
 * key. Holders are never recycled; a removed page's view is simply dropped from the container.
 */
package com.lordevex.edu.ui.mine.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Shows a RecyclerView.Adapter's items as ViewPager pages, one view holder per page.
 */
public class WrappedPagerAdapter extends PagerAdapter {
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter adapter;

    @SuppressWarnings("rawtypes")
    public WrappedPagerAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        return adapter.getItemCount();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(container, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder.itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own root view, so an identity comparison is enough.
        return view == object;
    }
}
