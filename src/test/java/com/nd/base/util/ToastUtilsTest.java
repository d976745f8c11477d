/*
 * Checks ToastUtils and the base activity's showToast through Robolectric's ShadowToast, which
 * keeps the latest toast shown. Custom toasts use their own view, so their text is read from that
 * view's message TextView rather than from the toast text.
 */
package com.nd.base.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.Toast;

import com.cy.widgetlibrary.base.AtyFragmentContainer;
import com.nd.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    /**
     * Only the most recent toast is inspected, so each check must come directly after the call it
     * belongs to.
     */
    private static String customToastText() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void toastsShowTheGivenText() {
        ToastUtils.showToast("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        ToastUtils.showCustomToast("网络已断开");
        assertEquals("网络已断开", customToastText());
        // showCustomToast must use the short duration and showLongCustomToast the long one.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        ToastUtils.showLongCustomToast("请稍后再试");
        assertEquals("请稍后再试", customToastText());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // AtyFragmentContainer.showToast must produce the same custom view as showCustomToast.
        Robolectric.buildActivity(AtyFragmentContainer.class).setup().get().showToast("提交成功");
        assertEquals("提交成功", customToastText());
    }
}
