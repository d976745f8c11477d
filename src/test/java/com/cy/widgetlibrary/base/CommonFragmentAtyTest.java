/*
 * Exercises AtyFragmentContainer's loading dialog and fragment helpers, with a fresh container
 * started without extras for each test. showLoading shows a dialog with the given text in
 * tv_loading_message, hideLoading hides it, and showDefaultLoading shows "加载中，请稍候". addFragment,
 * replaceFragment and removeFragment all act on frmFragmentContainer. Their transactions commit
 * later, so every step idles the main looper before checking.
 */
package com.cy.widgetlibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cy.widgetlibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonFragmentAtyTest {
    private AtyFragmentContainer activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
    }

    @Test
    public void loadingDialogShowsTheGivenMessageAndHides() {
        activity.showLoading("正在提交");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在提交", ((TextView) dialog.findViewById(R.id.tv_loading_message)).getText().toString());

        activity.hideLoading();
        assertFalse(dialog.isShowing());

        activity.showDefaultLoading();
        // The latest dialog is fetched again, so the check holds whether or not the same Dialog
        // object is reused.
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals("加载中，请稍候", ((TextView) second.findViewById(R.id.tv_loading_message)).getText().toString());
    }

    @Test
    public void fragmentsAreAddedReplacedAndRemovedInTheContainer() {
        Fragment first = new Fragment();
        activity.addFragment(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, activity.getSupportFragmentManager().findFragmentById(R.id.frmFragmentContainer));

        Fragment second = new Fragment();
        activity.replaceFragment(second);
        shadowOf(Looper.getMainLooper()).idle();
        // Replacing takes the previous fragment out, so it no longer counts as added.
        assertFalse(first.isAdded());
        assertSame(second, activity.getSupportFragmentManager().findFragmentById(R.id.frmFragmentContainer));

        activity.removeFragment(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isAdded());
        // Once the last fragment is removed the container is empty and the lookup returns null.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frmFragmentContainer));
    }
}
