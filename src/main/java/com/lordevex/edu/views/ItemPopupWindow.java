/*
 * Popup that lists strings below an anchor view, colors the entry matching the selected string,
 * and reports the tapped index to a listener. The constructor inflates the content once and builds
 * an adapter over an empty list. Each show method displays the popup, then gives the adapter the
 * new array and selection. A tap on the content outside a row label dismisses the popup, and a tap
 * on a label calls the listener and then dismisses.
 */
package com.lordevex.edu.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.nd.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemPopupWindow extends PopupWindow{

    /**
     * The index is the position in the array passed to the most recent show call.
     */
    public interface ItemSelectListener {
        public void onItemSelected(int index);
    }

    private Context context;
    private ItemSelectListener itemSelectListener;

    private List<String> items;
    private String selectedItem;

    public ItemPopupWindow(Context context){
        super(context);
        this.context = context;
        initView();
        // Focusable and outside-touchable with a background set, the popup dismisses on touches
        // outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void initView(){
        // items is still null when the constructor calls this; a later call inflates new content
        // and a new adapter over the current list.
        if(items == null){
            items = new ArrayList<String>();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_list, null);
        // Clicks on the content root dismiss the popup; row labels have their own listeners, so
        // tapping a label does not reach this one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(view);
        ListView listView = view.findViewById(R.id.listView);
        listView.setBackground(context.getResources().getDrawable(R.drawable.pop_bg_whole, null));
        // The adapter field declared below is assigned here, so every show method depends on this
        // call having run.
        adapter = new PopupAdapter(items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    public void setOnItemSelectListener(ItemSelectListener listener){
        this.itemSelectListener = listener;
    }

    private PopupAdapter adapter;

    public void showItemsBelow(View anchor,String[] items,String selectedItem){
        // The popup is shown first and the list is swapped after; setItems notifies the adapter,
        // so the rows refresh. Arrays.asList wraps the array without copying it, and the array
        // must not be null.
        super.showAsDropDown(anchor);
        this.items = Arrays.asList(items);
        this.selectedItem = selectedItem;
        adapter.setItems(this.items);
    }

    public void showItemsBelowOffset(View anchor, int xoff, int yoff,String[] items,String selectedItem){
        super.showAsDropDown(anchor, xoff, yoff);
        this.items = Arrays.asList(items);
        this.selectedItem = selectedItem;
        adapter.setItems(this.items);
    }

    /**
     * gravity sets how the popup aligns to the anchor.
     */
    public void showItemsBelowOffsetGravity(View anchor, int xoff, int yoff, int gravity,String[] items,String selectedItem){
        super.showAsDropDown(anchor, xoff, yoff,gravity);
        this.items = Arrays.asList(items);
        this.selectedItem = selectedItem;
        adapter.setItems(this.items);
    }

    /**
     * Inner class, so it reads the outer context, selectedItem and itemSelectListener at bind
     * time.
     */
    class PopupAdapter extends BaseAdapter{

        List<String> items;

        public PopupAdapter(List<String> items) {
            this.items = items;
        }

        public void setItems(List<String> items){
            this.items = items;
            super.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A recycled row reuses its holder from the tag, which avoids a new inflate and
            // lookup.
            if(convertView == null){
                view = LayoutInflater.from(context).inflate(R.layout.popupwindow_list_item, parent, false);
                holder = new ViewHolder();
                holder.label = view.findViewById(R.id.tvText);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            String item = items.get(position);
            holder.label.setText(item);
            // The row equal to selectedItem uses the theme color and all others use white.
            int color = StringUtils.isStringEqual(selectedItem,item) ? R.color.themeColor : R.color.white;
            holder.label.setTextColor(AppContext.getColor(color));
            // A new listener on each bind captures this row's position; with no listener set,
            // tapping a label does nothing and the popup stays open.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemSelectListener != null){
                        itemSelectListener.onItemSelected(position);
                        dismiss();
                    }
                }
            });

            return view;
        }

        /**
         * Caches the label view so recycled rows skip findViewById.
         */
        public class ViewHolder{
            private TextView label;
        }
    }

}
