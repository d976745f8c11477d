/*
 * A ViewPager whose swiping can be turned off. While slideEnabled is false, both touch hooks
 * return false without calling super, so drags neither start nor move a page change.
 * setSlideEnable(false) also replaces the pager's private mScroller by reflection with a
 * ScrollerWithDuration fixed at 0 ms, so page changes made in code jump without animation.
 * Enabling slides again restores touch handling but leaves the zero-duration scroller in place.
 */
package com.cy.widgetlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 可左右滑动禁用的viewpager.setSlideEnable(false);
 */

public class CustomViewPager extends ViewPager {

    private boolean slideEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the pager from intercepting, so child views receive the whole
        // gesture.
        return slideEnabled?super.onInterceptTouchEvent(ev):false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false also means the pager doesn't claim the gesture when nothing else handled
        // it.
        return slideEnabled?super.onTouchEvent(event):false;
    }

    public void setSlideEnable(boolean enable){
        slideEnabled = enable;
        if (!slideEnabled){
            try {
                // 替换 ViewPager 的 mScroller，使切换页面时没有滚动动画
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                // mScroller is private in ViewPager, so access must be opened before it can be
                // set.
                scrollerField.setAccessible(true);
                ScrollerWithDuration scroller = new ScrollerWithDuration(getContext(), new AccelerateInterpolator());
                // The order of this and setScrollDuration doesn't matter, because the duration is
                // read again on every startScroll call.
                scrollerField.set(this, scroller);
                scroller.setScrollDuration(0);
            }catch (Exception e){
            }
        }
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses scrollDuration in both startScroll overloads instead of the duration the caller asks
     * for.
     */
    private class ScrollerWithDuration extends Scroller {
        private int scrollDuration  = 0;

        public ScrollerWithDuration(Context context) {
            super(context);
        }

        public void setScrollDuration(int scrollTime){
            this.scrollDuration = scrollTime;
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration argument is ignored; with scrollDuration 0 the scroll completes at
            // once.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        public int getScrollDuration(){
            return scrollDuration;
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        public ScrollerWithDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
    }
}
