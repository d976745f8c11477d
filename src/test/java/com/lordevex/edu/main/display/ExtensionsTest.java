package com.lordevex.edu.main.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cy.widgetlibrary.utils.StatusBarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void immerseStatusBarLaysContentUnderATransparentBarWithLightIcons() {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        ActivityExtKtKt.immerseStatusBar(activity);

        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        int flags = decor.getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, flags);
    }

    @Test
    public void statusBarHeightAndScreenWidthComeFromTheSystem() {
        int height = ActivityExtKtKt.getStatusBarHeight(activity);
        assertTrue(height > 0);
        assertEquals(StatusBarUtils.getStatusBarHeight(activity), height);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ActivityExtKtKt.getScreenWidth(activity));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dp2pxRoundsWhenTruncated() {
        // 3dp at density 1.5 is 4.5 px; the half added before truncation makes it 5.
        assertEquals(5, (int) ContextExtKtKt.dp2px(activity, 3f));
    }
}
