/*
 * Covers three custom widgets inside a plain activity. EmptyLayout picks its image and text by
 * type, ProgressImageView ties its animation to window attachment, and SpacingItemDecoration sets
 * offsets in a two-column staggered grid. Each test builds its widget directly and reads back view
 * state, so no server or fragment is involved.
 */
package com.lordevex.edu.main.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalvarel.lordevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainWidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void emptyLayoutSwitchesImageAndTextTogether() {
        EmptyLayout layout = new EmptyLayout(activity);
        layout.setData(EmptyLayout.Type.ServerError.INSTANCE);
        assertEquals("哎呀！服务器出错啦！", layout.getTvNoData().getText().toString());
        // getCreatedFromResId shows which drawable resource the image view was given, so the image
        // and text are checked for the same type.
        assertEquals(R.drawable.default_server_error, shadowOf(layout.getIvNoData().getDrawable()).getCreatedFromResId());

        layout.setData(EmptyLayout.Type.NoMessage.INSTANCE);
        assertEquals("你还没有收到任何消息～", layout.getTvNoData().getText().toString());
        assertEquals(R.drawable.default_no_message, shadowOf(layout.getIvNoData().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void progressImageViewSpinsWhileAttached() {
        ProgressImageView view = new ProgressImageView(activity);
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(view);
        // Adding the view to the content view attaches it to the window, which starts its
        // drawable. Removing it stops the drawable again.
        assertTrue(view.getDrawable().isRunning());

        root.removeView(view);
        assertFalse(view.getDrawable().isRunning());
    }

    @Test
    public void spacingItemDecorationGivesOuterEdgesFullAndInnerEdgesHalfSpacing() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // With 20 px spacing, outer edges get the full 20 and each side of the edge between the
        // two columns gets 10, so the gap between columns is also 20.
        list.addItemDecoration(new SpacingItemDecoration(20f));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView v = new TextView(parent.getContext());
                // Fixed 100 px rows keep positions predictable, since only the offsets are
                // measured.
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(v) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        activity.setContentView(list, new FrameLayout.LayoutParams(400, 800));
        // The list is measured and laid out by hand at 400 by 800 px, so the children and their
        // decorated bounds exist before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        Rect first = new Rect();
        Rect second = new Rect();
        Rect third = new Rect();
        // Each rect includes the decoration's offsets, so its distance from the child's own edges
        // is the offset.
        list.getDecoratedBoundsWithMargins(list.getChildAt(0), first);
        list.getDecoratedBoundsWithMargins(list.getChildAt(1), second);
        list.getDecoratedBoundsWithMargins(list.getChildAt(2), third);
        View firstItem = list.getChildAt(0);
        View secondItem = list.getChildAt(1);
        // Child 0 sits in the left column, with 20 px on its outer left and 10 px on its inner
        // right. Child 1, in the right column, mirrors that.
        assertEquals(20, firstItem.getLeft() - first.left);
        assertEquals(10, first.right - firstItem.getRight());
        assertEquals(10, secondItem.getLeft() - second.left);
        assertEquals(20, second.right - secondItem.getRight());
        // The first row gets 20 px on top, while child 2, which starts the second row, gets none.
        assertEquals(20, firstItem.getTop() - first.top);
        assertEquals(0, list.getChildAt(2).getTop() - third.top);
    }
}
