/*
 * Tests the activity, context and dialog extension functions, calling them from Java as static
 * methods on ActivityExtKt, ContextExtKt and DialogExtKt. One FragmentActivity is built per test
 * instance. Each test checks the effect on real window, resource or dialog state rather than a
 * return value alone. Lambdas passed from Java must return Unit.INSTANCE to satisfy the Kotlin
 * function types.
 */
package com.lordevex.edu.main.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.zalvarel.lordevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void immerseStatusBarLaysContentUnderATransparentBarWithLightIcons() {
        View decor = activity.getWindow().getDecorView();
        // The light-status-bar flag is set first to show that immerseStatusBar replaces the flags
        // rather than adding to them. Afterwards only layout-fullscreen and layout-stable remain,
        // so the status bar icons are light.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        ActivityExtKt.immerseStatusBar(activity);

        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        int flags = decor.getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, flags);
    }

    @Test
    public void statusBarHeightAndScreenWidthComeFromTheSystem() {
        int height = ActivityExtKt.getStatusBarHeight(activity);
        assertTrue(height > 0);
        // The height must equal the StatusBarUtils value, so both read the same system source.
        assertEquals(StatusBarUtils.getStatusBarHeight(activity), height);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ActivityExtKt.getScreenWidth(activity));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dp2pxRoundsWhenTruncated() {
        // 3dp at density 1.5 is 4.5 px; the half added before truncation makes it 5.
        assertEquals(5, (int) ContextExtKt.dp2px(activity, 3f));
    }

    @Test
    public void alertDialogRunsTheCallbackOnlyOnOkAndLetsSetupOverrideTheDefaults() {
        // A one-element array lets the lambdas count calls, because Java lambdas can only capture
        // effectively final locals.
        int[] calls = {0};
        DialogExtKt.alertDialog(activity, "删除这条记录？", null, () -> {
            calls[0]++;
            return Unit.INSTANCE;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除这条记录？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The negative button dismisses the dialog without running the callback.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, calls[0]);

        // Setup runs after the defaults are applied. Its positive button with a null listener
        // replaces both the label and the click that would run the callback, so the count stays 0.
        DialogExtKt.alertDialog(activity, "删除这条记录？", builder -> {
            builder.setPositiveButton("删除", null);
            return Unit.INSTANCE;
        }, () -> {
            calls[0]++;
            return Unit.INSTANCE;
        });
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.positiveButton)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(0, calls[0]);

        DialogExtKt.alertDialog(activity, "删除这条记录？", null, () -> {
            calls[0]++;
            return Unit.INSTANCE;
        });
        dialog = ShadowDialog.getLatestDialog();
        // With no setup, the positive button keeps the default OK label. Only this press runs the
        // callback and dismisses the dialog.
        assertEquals(activity.getString(R.string.ok_button_text),
                ((TextView) dialog.findViewById(R.id.positiveButton)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(1, calls[0]);
        assertFalse(dialog.isShowing());
    }
}
