/*
 * Tests CarouselViewHolder, which reads its banners from the shared HomeData instance when it is
 * built. Each test therefore sets the items first, and tearDown clears them for the next test.
 * carousel inflates the item layout at 480 by 240 px, attaches it to an activity and drains the
 * main looper so work posted during setup has run. Auto-advance is checked by moving the main
 * looper's clock with idleFor.
 */
package com.lordevex.edu.main.view.adapter.viewholder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.lordevex.edu.data.HomeData;
import com.lordevex.edu.main.view.widget.ViewPagerIndicator;
import com.lordevex.edu.net.bean.RespBanner;
import com.zalvarel.lordevex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarouselViewHolderTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        HomeData.instance().setItems(null);
    }

    private List<RespBanner.BannerData> banners(int count) {
        List<RespBanner.BannerData> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RespBanner.BannerData item = new RespBanner.BannerData();
            // The thumbnails point at cache files that are never created. Only the number of items
            // matters here.
            item.setThumbnail(activity.getCacheDir() + "/banner" + i + ".png");
            items.add(item);
        }
        return items;
    }

    private View carousel() {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_home_carousel, null);
        activity.setContentView(itemView, new FrameLayout.LayoutParams(480, 240));
        new CarouselViewHolder(itemView, activity);
        shadowOf(Looper.getMainLooper()).idle();
        return itemView;
    }

    @Test
    public void showsHomeDataItemsWithTheIndicatorFollowingAndAdvancesUntilTouched() {
        HomeData.instance().setItems(banners(3));
        View itemView = carousel();
        ViewPager2 pager = itemView.findViewById(R.id.home_carousel_viewpager2);
        ViewPagerIndicator indicator = itemView.findViewById(R.id.home_carousel_indicator);

        assertEquals(View.VISIBLE, pager.getVisibility());
        // The pager starts at position 2000, not 0. The indicator marks the position modulo the
        // item count, so with three items position 2000 selects dot 2 and 2001 selects dot 0.
        assertEquals(2000, pager.getCurrentItem());
        assertEquals(3, indicator.getChildCount());
        assertEquals(2000 % 3, indicator.getSelected());

        // Moving the clock 3 s advances exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2001, pager.getCurrentItem());
        assertEquals(2001 % 3, indicator.getSelected());

        long now = SystemClock.uptimeMillis();
        // While a finger is down, the carousel holds still: 6 s, two full intervals, pass without
        // a page change.
        itemView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(2001, pager.getCurrentItem());

        // Lifting the finger restarts auto-advance, so the next page comes 3 s later.
        itemView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2002, pager.getCurrentItem());
    }

    @Test
    public void oneItemHidesTheIndicatorAndNoItemsHideThePager() {
        HomeData.instance().setItems(banners(1));
        View itemView = carousel();
        assertEquals(View.VISIBLE, itemView.findViewById(R.id.home_carousel_viewpager2).getVisibility());
        // With one banner, the pager shows but the indicator is hidden.
        assertEquals(View.GONE, itemView.findViewById(R.id.home_carousel_indicator).getVisibility());

        // A new holder is built because items are read at construction. With an empty list, the
        // whole pager is hidden.
        HomeData.instance().setItems(Collections.emptyList());
        itemView = carousel();
        assertEquals(View.GONE, itemView.findViewById(R.id.home_carousel_viewpager2).getVisibility());
    }
}
