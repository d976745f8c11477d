/*
 * Shows a list of MenuItem entries in a focusable PopupWindow anchored to a view. Items are kept
 * in a list that the inner MenuAdapter reads directly, with no change notification sent when items
 * are added. Each show method sizes the window, makes the Menu key dismiss it, and computes screen
 * coordinates from the anchor's on-screen location. A row click goes to the OnItemSelectListener
 * and then dismisses the popup, and the item style overrides use -1 to mean the layout default.
 */
package com.cy.widgetlibrary.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.widgetlibrary.R;
import com.cy.widgetlibrary.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupMenu
 * <br/><br/>
 * 使用方法：(显示在目标View的右下角)
 * <pre>
 * {@code
 * PopupMenu popupMenu = new PopupMenu(context);
 * popupMenu.addItems(menuItems);
 * popupMenu.showBelow(tv);
 * popupMenu.setItemSelectListener(listener);
 * }
 * </pre>
 */
public class PopupMenu {
    private OnItemSelectListener itemListener;
    private PopupWindow          popupWindow;
    private ListView             listView;
    private ArrayList<MenuItem>  items;
    private Context              context;
    private View                 contentView;
    /**
     * -1 means no override; either value is applied to a row only when that row is inflated.
     */
    private int                  itemBackgroundRes = -1;
    private int                  itemTextColor     = -1;

    /**
     * The balance flag picks the content background: pop_bg when true, popup_menu_bg when false;
     * the rest matches the one-argument constructor.
     */
    public PopupMenu(Context ctx, boolean balance){
        this.context = ctx;
        items = new ArrayList<MenuItem>();
        contentView = LayoutInflater.from(ctx).inflate(R.layout.popup_menu, null);
        if (balance) {
            contentView.findViewById(R.id.llContent).setBackgroundResource(R.drawable.pop_bg);
        } else {
            contentView.findViewById(R.id.llContent).setBackgroundResource(R.drawable.popup_menu_bg);
        }
        listView = contentView.findViewById(R.id.listview);
        listView.setAdapter(new MenuAdapter());
        popupWindow = new PopupWindow(ctx);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.misc_lib_popup_right);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(ctx.getResources()));
    }

    public void showAbove(View anchor) {
        // Fixed 80dp width, with a height of 40dp per item plus 10dp, so 3 items give 130dp.
        int w = DensityUtils.dpToPx(context, 80.0f);

        int h = items.size() * DensityUtils.dpToPx(context, 40) + DensityUtils.dpToPx(context, 10);
        popupWindow.setWidth(w);
        popupWindow.setHeight(h);
        popupWindow.setContentView(contentView);

        // The content view must be focusable in touch mode to receive key events; otherwise the
        // Menu key listener below would never close the menu.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int left = loc[0];
        int top = loc[1];
        // x is the anchor's left edge shifted right by half the popup width; y is the anchor's
        // vertical center minus the popup height, so the popup's bottom edge meets the anchor's
        // middle.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left + popupWindow.getWidth() / 2, top + anchor.getHeight() / 2 - popupWindow.getHeight());
    }

    /**
     * Width in dp for showBelow and showBelowOrAbove, converted to pixels on each call.
     */
    public static final int DEFAULT_WIDTH = 130;

    // 在这个View的右下角显示menu
    public void showBelow(View anchor) {
        // Fixed width, and the height wraps the list.
        int w = DensityUtils.dpToPx(context, DEFAULT_WIDTH);
        popupWindow.setWidth(w);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(contentView);

        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int[] loc2 = new int[2];
        anchor.getRootView().getLocationOnScreen(loc2);

        // Right-aligns the popup 10dp inside the anchor's right edge: an anchor at x 500px that is
        // 200px wide, with a 390px popup and 10dp as 30px, gives left 280. The gap under the
        // anchor is a raw 10 pixels, not dp.
        int left = loc[0] + anchor.getWidth() - w - DensityUtils.dpToPx(context, 10);
        int bottom = loc[1] + anchor.getHeight() + 10;
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left, bottom);
    }

    // 下方空间足够时在这个View的右下角显示menu，否则显示在上方
    public void showBelowOrAbove(View anchor) {
        int w = DensityUtils.dpToPx(context, DEFAULT_WIDTH);
        popupWindow.setWidth(w);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(contentView);

        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);

        int left = loc[0] + anchor.getWidth() - w - DensityUtils.dpToPx(context, 10);
        int bottom = loc[1] + anchor.getHeight() + DensityUtils.dpToPx(context, 25);

        // There is enough room below when the screen height, minus the padded bottom (anchor
        // bottom plus 25dp), minus 40dp per item is still positive; otherwise the menu opens
        // upward.
        boolean showAtBottomEnoughSpace = DensityUtils.getScreenHeight(context) - bottom - items.size() * DensityUtils.dpToPx(context, 40) > 0;
        if (showAtBottomEnoughSpace) {
            // Subtracting the 25dp again puts the popup's top exactly at the anchor's bottom edge.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left, bottom - DensityUtils.dpToPx(context, 25));
        } else {
            // The upward branch swaps the content view's own background to pop_bg and raises the
            // top by 50dp per item from the padded bottom. That background stays on this content
            // view for later show calls.
            contentView.setBackgroundResource(R.drawable.pop_bg);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left, bottom - items.size() * DensityUtils.dpToPx(context, 50));
        }
    }

    public void setItemSelectListener(final OnItemSelectListener listener) {
        this.itemListener = listener;
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the MenuItem at the clicked row to the stored listener, then closes the
                // popup; the listener is called without a null check.
                MenuItem item = (MenuItem) parent.getItemAtPosition(position);
                itemListener.onItemSelected(item);
                dismiss();
            }
        });
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.popupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * Same window setup as the two-argument constructor, but llContent keeps its background from
     * the layout.
     */
    public PopupMenu(Context ctx) {
        this.context = ctx;
        items = new ArrayList<MenuItem>();
        contentView = LayoutInflater.from(ctx).inflate(R.layout.popup_menu, null);
        listView = contentView.findViewById(R.id.listview);
        listView.setAdapter(new MenuAdapter());
        popupWindow = new PopupWindow(ctx);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.misc_lib_popup_right);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(ctx.getResources()));
    }

    /**
     * Replaces the llContent background, including one chosen by the balance constructor.
     */
    public void setBackgroundRes(int bgRes) {
        contentView.findViewById(R.id.llContent).setBackgroundResource(bgRes);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Appends in order and keeps duplicates; the adapter reads this list directly.
     */
    public void addItems(MenuItem[] addItems) {
        for (MenuItem item : addItems) {
            this.items.add(item);
        }
    }

    public void addItems(List<MenuItem> addItems) {
        for (MenuItem item : addItems) {
            this.items.add(item);
        }
    }

    public void addItem(MenuItem item) {
        this.items.add(item);
    }

    private final class MenuAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Style overrides are applied only at inflation, so recycled rows keep the style
                // they were created with, and setItemStyle must come before the rows are built.
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_menuitem, parent, false);
                if (itemBackgroundRes != -1) {
                    convertView.findViewById(R.id.item_container).setBackgroundResource(itemBackgroundRes);
                }
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.label = convertView.findViewById(R.id.tv);
                holder.icon = convertView.findViewById(R.id.iv);
                holder.divider = convertView.findViewById(R.id.hint_seperator);
                // 颜色
                if (itemTextColor != -1) {
                    holder.label.setTextColor(itemTextColor);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(items.get(position).getText());

            // The icon is shown only for a positive resource ID; otherwise GONE removes it so the
            // text takes its space.
            if (items.get(position).getIconRes() > 0) {
                holder.icon.setImageResource(items.get(position).getIconRes());
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            // The last row hides its divider so that no line sits under the final item.
            if (items.size() - 1 == position) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private final class ViewHolder {
            TextView  label;
            ImageView icon;
            View      divider;
        }
    }

    // 选中回调
    public interface OnItemSelectListener {
        public void onItemSelected(MenuItem item);
    }

    /**
     * Pass -1 for either value to keep the layout's default.
     */
    public void setItemStyle(int backgroundRes, int textColor) {
        this.itemBackgroundRes = backgroundRes;
        this.itemTextColor = textColor;
    }
}
