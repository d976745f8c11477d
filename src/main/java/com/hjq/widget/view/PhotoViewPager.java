/*
 * Passes touch interception to ViewPager, but catches an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown there and returns false, so the pager does not intercept
 * that event and the gesture goes on to the child.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 *    desc   : PhotoView ViewPager
 */
public final class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }
}
