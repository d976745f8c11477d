package com.chad.library.adapter.base.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemViewTest {

    @Test
    public void getItemViewInflatesWithTheParentsLayoutParamsButLeavesAddingToTheCaller() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View item = A_2Kt.getItemView(parent, android.R.layout.simple_list_item_1);

        assertNull(item.getParent());
        assertEquals(0, parent.getChildCount());
        assertEquals(FrameLayout.LayoutParams.class, item.getLayoutParams().getClass());
    }
}
