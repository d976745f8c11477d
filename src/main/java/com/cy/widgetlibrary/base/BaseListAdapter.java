/*
 * Adapter base for list widgets that holds a mutable list of items. Each mutator changes the list
 * and then calls notifyDataSetChanged. getView hands each position and its item to the subclass's
 * createItemView, then attaches the registered child-click listeners. findChildView caches child
 * views per item view in a SparseArray kept as the view's tag, which avoids repeated lookups.
 * Listeners are keyed by child view id and receive the item view, the clicked view, the position
 * and the item.
 */
package com.cy.widgetlibrary.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's own list object, so later changes made to
     * that list outside the adapter show up without any notification.
     */
    protected List<T> items = new ArrayList<>();
    protected Context context;
    protected Resources resources;
    protected LayoutInflater inflater;
    /**
     * -1 means no selection; the adapter only stores this for subclasses to read while drawing
     * rows.
     */
    protected int selectedPosition = -1;

    public BaseListAdapter(Context context, List<T> items) {
        super();
        this.context = context;
        // The list is kept as is; if it cannot be modified, addItems, insertItems and clear throw
        // UnsupportedOperationException.
        this.items = items;
        resources = context.getResources();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * 附加多条项
     *
     * @param items 要附加的多条项
     */
    public void addItems(List<T> items) {
        // Null input is ignored.
        if(null == items) {
            return;
        }
        //数据附于original链表item后
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 前置多条项
     *
     * @param items 要前置的多条项
     */
    public void prependItems(List<T> items) {
        // Inserts at index 0 and keeps the given order: prepending [a, b] to [c] gives [a, b, c].
        insertItems(items, 0);
    }

    /**
     * 插入多条项到指定位置
     *
     * @param items 要插入的多条项
     * @param index 要插入的位置
     */
    public void insertItems(List<T> items, int index) {
        // Either list being null makes this a no-op; an index outside 0..size makes addAll throw
        // IndexOutOfBoundsException.
        if(null == items || null == this.items) {
            return;
        }

        //数据前置index前
        this.items.addAll(index, items);
        notifyDataSetChanged();
    }

    /**
     * 清空adapter的所有内容
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 将itemview中的view对象引用缓存到tag中，再次使用时，直接在父view的tag中取出，减少resource查询
     *
     * @param parentView 父view
     * @param childViewId 子view的id
     * @return 子view
     */
    @SuppressWarnings("unchecked")
    protected <E extends View> E findChildView(View parentView, int childViewId) {
        // The tag must be unset or a SparseArray left by an earlier call; any other tag object
        // makes this cast throw ClassCastException.
        SparseArray<View> holder = (SparseArray<View>) parentView.getTag();
        if(holder == null) {
            holder = new SparseArray<>();
            parentView.setTag(holder);
        }

        View childView = holder.get(childViewId);
        // An id that is not found caches null, but a null entry counts as a miss, so it is looked
        // up again on the next call.
        if(childView == null) {
            childView = parentView.findViewById(childViewId);
            holder.put(childViewId, childView);
        }

        return (E) childView;
    }

    /**
     * @param position 项条目的位置
     * @param contentView 项视图
     * @param parentView  项的父视图，即list
     * @param item 当前项的对应数据
     * @return 将每项列表视图添加内容并返回，多次调用该方法可以根据特定位置，返回多种不同的项列表项
     */
    protected abstract View createItemView(int position, View contentView, ViewGroup parentView, T item);

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        if(items == null || position > items.size() - 1) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public int getCount() {
        if(items == null) {
            return 0;
        }
        else {
            return items.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = null;
        // createItemView has to accept a null item for positions beyond the list.
        if(position >= items.size()) {
            item = null;
        }
        else {
            item = items.get(position);
        }

        View itemView = createItemView(position, convertView, parent, item);
        // Listeners are bound again on every getView call, so recycled views report the current
        // position and item.
        bindClickListeners(itemView, position, item);
        return itemView;
    }

    /**
     * Maps child view id to listener; created on the first setOnChildClickListener call and null
     * until then.
     */
    public SparseArray<OnChildClickListener> clickListeners;

    private void bindClickListeners(View itemView, final Integer position, final Object item) {
        if(null == clickListeners) {
            return;
        }

        for (int i = 0; i < clickListeners.size(); i++) {
            Integer viewID = clickListeners.keyAt(i);
            final OnChildClickListener listener = clickListeners.get(viewID);
            // Child ids missing from this row's layout are skipped, so one adapter can register
            // ids that appear only in some rows.
            View childView = itemView.findViewById(viewID);
            if (null == childView || null == listener) {
                continue;
            }

            // Captured as finals so the click reports the view, position and item of this
            // particular bind.
            final View parent = itemView;
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChildClick(parent, v, position, item);
                }
            });

        }
    }

    /**
     * 添加点击监听
     *
     * @param viewId   被点击view的id
     * @param listener 设置的监听
     */
    public void setOnChildClickListener(Integer viewId, OnChildClickListener listener) {
        if (null == clickListeners) {
            clickListeners = new SparseArray<>();
        }
        // Registering the same id again replaces its listener; new listeners take effect on the
        // next getView.
        clickListeners.put(viewId, listener);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every row so subclasses can restyle both the old and the new selection.
        notifyDataSetChanged();
    }

    public interface OnChildClickListener {
        void onChildClick(View containerView, View childView, Integer position, Object data);
    }

}
