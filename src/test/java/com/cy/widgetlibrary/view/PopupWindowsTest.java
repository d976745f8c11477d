/*
 * Covers three popups on one activity. BottomPopupWindow closes on a tap of its content only while
 * it is cancelable. DismissPopupWindow hands itself to content that implements DismissAware so the
 * content can close it, and its showDim form closes on any tap. PopupMenu lists its MenuItems,
 * reports the one clicked and then closes.
 */
package com.cy.widgetlibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.widgetlibrary.R;
import com.cy.widgetlibrary.base.AtyFragmentContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
    }

    /**
     * Keeps the listener handed over by DismissPopupWindow, so the test can check that it is the
     * popup and then call it.
     */
    static class AwareContent extends FrameLayout implements DismissPopupWindow.DismissAware {
        PopupWindow.OnDismissListener listener;

        AwareContent(Context context) {
            super(context);
        }

        @Override
        public void setDismissListener(PopupWindow.OnDismissListener listener) {
            this.listener = listener;
        }
    }

    @Test
    public void bottomPopupShowsAndATapOnItsBackgroundDismissesUnlessNotCancelable() {
        TextView content = new TextView(activity);
        BottomPopupWindow popup = BottomPopupWindow.show(activity, content);
        assertTrue(popup.isShowing());

        // Toggling cancelable on the same popup shows the flag is read on each tap, not fixed when
        // the popup is shown.
        popup.setCancelable(false);
        content.performClick();
        assertTrue(popup.isShowing());

        popup.setCancelable(true);
        content.performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void dismissPopupHandsItselfToItsContentAndAnyTapDismisses() {
        AwareContent content = new AwareContent(activity);
        DismissPopupWindow.show(activity, content);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup itself is the OnDismissListener given to the content.
        assertSame(popup, content.listener);

        // Calling it closes the popup, which is how the content closes its own window.
        content.listener.onDismiss();
        assertFalse(popup.isShowing());

        DismissPopupWindow.showDim(activity, content);
        PopupWindow dim = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        content.performClick();
        assertFalse(dim.isShowing());
    }

    @Test
    public void popupMenuReportsTheChosenItemAndCloses() {
        TextView anchor = new TextView(activity);
        ((FrameLayout) activity.findViewById(R.id.frmFragmentContainer)).addView(anchor);
        PopupMenu menu = new PopupMenu(activity);
        MenuItem share = new MenuItem("分享");
        // One item has an icon and one has only a title; both must become rows.
        menu.addItems(new MenuItem[]{new MenuItem(R.drawable.pop_bg, "删除"), share});
        List<MenuItem> chosen = new ArrayList<>();
        menu.setItemSelectListener(chosen::add);
        menu.showBelow(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        ListView list = popup.getContentView().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second item, share; the listener receives the MenuItem object itself,
        // not its index.
        list.performItemClick(null, 1, 1);

        assertEquals(1, chosen.size());
        assertSame(share, chosen.get(0));
        assertFalse(popup.isShowing());
    }
}
