/*
 * A vertical picker built on ScrollView. A string list is padded with offset empty rows at each
 * end and laid out as fixed-height TextViews, with the view sized to show offset*2+1 rows and two
 * lines drawn around the middle row. During scrolling, onScrollChanged calls updateSelection,
 * which picks the row nearest the middle, restyles all rows and calls onSelected. When the finger
 * lifts, scheduleScrollCheck polls the scroll position every 50 ms until it stops, then
 * smooth-scrolls to the nearest row boundary and calls onSelectionFinished. selectedIndex counts
 * padded rows, so getSeletedIndex subtracts offset to map back to the caller's list.
 */
package com.cy.widgetlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cy.widgetlibrary.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {
    /**
     * onSelected can fire many times while scrolling; onSelectionFinished fires once the scroll
     * settles. Both receive the padded index, which includes the offset blank rows.
     */
    public static interface OnWheelViewListener {
        void onSelected(View view, int selectedIndex, String item);
        void onSelectionFinished(View view,int selectedIndex,String item);
    }
    public static final String TAG = WheelView.class.getSimpleName();
    public static final int SP_UNIT = 2;
    private static final int DIRECTION_UP = 0;
    private static final int DIRECTION_DOWN = 1;
    private Context context;
    private LinearLayout itemContainer;
    private List<String> items;
    /**
     * Set in onScrollChanged to DIRECTION_DOWN when scrollY grows, and to DIRECTION_UP otherwise.
     */
    private int scrollDirection = -1;
    int visibleItemCount;
    /**
     * An index into the padded items list, so the first real item sits at index offset.
     */
    int selectedIndex = 2;
    int[] lineYs;
    Paint linePaint;
    int viewWidth;
    /**
     * offset is the number of blank rows padding each end; itemHeight stays 0 until the first row
     * view is created and measured.
     */
    int offset =2,itemHeight = 0;

    private OnWheelViewListener listener;
    private int lastScrollY;
    private Runnable scrollCheckTask;
    /**
     * The polling interval in milliseconds.
     */
    private int scrollCheckDelay = 50;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        setVerticalScrollBarEnabled(false);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        addView(itemContainer);
        itemContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

        scrollCheckTask = new Runnable(){
            @Override
            public void run() {
                if (itemHeight == 0) {
                    return; // no rows yet, so nothing to snap to
                }
                // Two equal readings taken scrollCheckDelay apart mean the scroll has stopped.
                int newY = getScrollY();
                if (lastScrollY - newY == 0) {//如果滚动停止了
                    // Example with itemHeight 120 and offset 2: stopping at 300 gives remainder 60
                    // and divide 2. Since 60 is not over 60, the wheel snaps back to 240 and
                    // selects padded index 4.
                    final int remainder = lastScrollY % itemHeight;
                    final int divide = lastScrollY / itemHeight;
                    if (remainder == 0) {
                        selectedIndex = divide + offset;

                        notifyItemSelected();
                    } else {
                        // Stopping at 330 gives remainder 90, which is over 60, so the wheel
                        // scrolls on to 360 and selects padded index 5.
                        if (remainder > itemHeight / 2) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollTo(0, lastScrollY - remainder + itemHeight);//自动对齐到下一项
                                    selectedIndex = divide + offset + 1;
                                    notifyItemSelected();
                                }
                            });

                        } else {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollTo(0, lastScrollY - remainder);//移动到(0,lastScrollY - remainder)的位置
                                    selectedIndex = divide + offset;

                                    notifyItemSelected();
                                }
                            });

                        }
                    }
                } else {
                    // Still moving: the current position becomes the new baseline and the check
                    // runs again after the delay.
                    lastScrollY = getScrollY();
                    postDelayed(scrollCheckTask,scrollCheckDelay);
                }
            }
        };
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called from onTouchEvent on ACTION_UP. It takes the current position as the baseline, so the
     * first check compares against it 50 ms later.
     */
    public void scheduleScrollCheck() {
        lastScrollY = getScrollY();//一开始的Y滚动距离
        postDelayed(scrollCheckTask, scrollCheckDelay);//开启延时
    }

    private List<String> getItems() {
        return items;
    }

    /**
     * Copies list into items, so the caller's list is left unchanged. It then adds offset empty
     * strings at each end: with offset 2, [a,b,c] becomes ["","",a,b,c,"",""]. Every row view is
     * rebuilt. A new offset must be set before this call to take effect.
     */
    public void setItems(List<String> list) {
        if (null == items) {
            items = new ArrayList<String>();
        }
        items.clear();
        items.addAll(list);
        itemContainer.removeAllViews();

        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        buildItemViews();
    }

    @Override
    public void fling(int velocityY) {
        // Flings start at a third of the given velocity, so they cover less distance.
        super.fling(velocityY/3);
    }

    /**
     * position refers to the caller's list. Scrolling to position*itemHeight puts padded row
     * position+offset between the two lines; for example, position 3 scrolls to 3*itemHeight. The
     * work is posted so it runs after pending layout.
     */
    public void setSeletion(final int position) {
        selectedIndex = offset + position;
        final WheelView self = this;
        post(new Runnable() {
            @Override
            public void run() {
                TextView textView = (TextView) itemContainer.getChildAt(selectedIndex);
                textView.setTextColor(Color.parseColor("#575757"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                self.smoothScrollTo(0, position * itemHeight);
            }
        });
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Read by setItems, buildItemViews and getLineYs. lineYs is cached on first use, so changing
     * offset afterwards doesn't move the lines.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return listener;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.listener = onWheelViewListener;
    }

    /**
     * The listener is copied to a local before the null check, and the padded index is passed to
     * it.
     */
    private void notifyItemSelected(){
        OnWheelViewListener listener = this.listener;
        if (listener!=null){
            int index = selectedIndex;
            listener.onSelectionFinished(WheelView.this,index,items.get(index));
        }
    }

    /**
     * Converts the padded selectedIndex back to a position in the caller's list.
     */
    public int getSeletedIndex() {
        return selectedIndex - offset;
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    private void buildItemViews(){
        // With offset 2 this gives 5 visible rows. It must be set before createItemView, which
        // uses it for sizing.
        visibleItemCount = offset*2+1;
        for (String s : items) {
            itemContainer.addView(createItemView(s));
        }
        // updateSelection(0) selects row offset, the first real item, and styles every other row
        // as unselected.
        updateSelection(0);
    }

    private TextView createItemView(String text){
        TextView view = new TextView(context);
        // Every row is 40 dp tall, converted to pixels by LayoutUtils.dipToPx.
        int menuItemHeight = (int) LayoutUtils.dipToPx(getResources(),40);//40dp
        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuItemHeight));
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Only the first row is measured, and all rows share its height. The container and this
        // view are both resized to itemHeight*visibleItemCount, for example 5 rows of 120 px give
        // 600 px. The cast requires this view to already have LinearLayout layout params.
        if (itemHeight == 0) {
            itemHeight = LayoutUtils.getViewHeight(view);
            itemContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight*visibleItemCount));
            LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) getLayoutParams();
            setLayoutParams(new LinearLayout.LayoutParams(lps.width, itemHeight*visibleItemCount));
        }
        return view;
    }

    private int[] getLineYs(){
        // Computed once and then cached. With offset 2 and itemHeight 120 the lines fall at 240
        // and 360, framing the middle row.
        if (lineYs == null){
            lineYs = new int[2];
            lineYs[0] = offset*itemHeight;
            lineYs[1] = (offset+1)*itemHeight;
        }
        return lineYs;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Recomputes the selection on every scroll step, which restyles all rows and may call
        // onSelected.
        updateSelection(t);
        //判断滚动方向
        if ( t > oldt ) {
            scrollDirection = DIRECTION_DOWN;
        } else {
            scrollDirection = DIRECTION_UP;
        }
    }

    /**
     * 记录宽度并重新设置绘制分割线的背景
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // Passing null still installs the line-drawing drawable, because the override ignores its
        // argument.
        setBackgroundDrawable(null);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Before onSizeChanged has run, the width comes from LayoutUtils.getViewWidth.
        if (viewWidth == 0) {
            viewWidth = LayoutUtils.getViewWidth(this);
        }
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(Color.parseColor("#10d9c9"));
            linePaint.setStrokeWidth(LayoutUtils.dipToPx(getResources(),1));
        }
        // Any background passed in is replaced by a drawable that only draws the two selection
        // lines at getLineYs; setAlpha and setColorFilter have no effect on it.
        background = new Drawable() {

            @Override
            public void draw(Canvas canvas) {
                canvas.drawLine(0, getLineYs()[0], viewWidth, getLineYs()[0], linePaint);
                canvas.drawLine(0, getLineYs()[1], viewWidth, getLineYs()[1], linePaint);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                // 0 is PixelFormat.UNKNOWN.
                return 0;
            }
        };
        super.setBackgroundDrawable(background);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP){
            //手指抬起时开始检查滚动是否停止
            scheduleScrollCheck();
        }
        // Every event is still passed to ScrollView, so normal dragging and flinging keep working.
        return super.onTouchEvent(ev);
    }

    private void updateSelection(int scrollY){
        // 根据滚动距离计算当前选中项，超过半个条目高度则选下一项
        final int divide = scrollY / itemHeight;
        final int remain = scrollY%itemHeight;
        // With itemHeight 120 and offset 2: scrollY 250 gives divide 2, remain 10 and index 4;
        // scrollY 190 gives divide 1, remain 70 (over 60) and index 4. This division relies on
        // itemHeight having been set by a created row.
        int initIndex = divide + offset;

        if (remain == 0) {
            initIndex = divide + offset;
        } else if (remain > itemHeight / 2) {
            initIndex = divide + offset + 1;
        }
        //获取条目的个数
        int childSize = itemContainer.getChildCount();
        selectedIndex = initIndex;
        for (int i = 0; i < childSize; i++) {
            TextView itemView = (TextView)itemContainer.getChildAt(i);
            // A null child ends the loop, leaving later rows unstyled.
            if (null == itemView) {
                return;
            }
            // Only the row at initIndex gets the 20sp selected style and triggers onSelected; an
            // index past the last child matches no row.
            if (initIndex == i) {
                itemView.setTextColor(Color.parseColor("#575757"));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                if (listener != null) {
                    listener.onSelected(WheelView.this, initIndex, items.get(initIndex));
                }
            } else {
                itemView.setTextColor(Color.parseColor("#c1c1c1"));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
    }
}
