/*
 * Exercises CustomDialog.Builder and SingleItemDialog on an AtyFragmentContainer activity. Each
 * test builds and shows a dialog, then clicks a view found by its resource id. It then checks
 * which indices reached the listeners through the shared clicks list, and whether the dialog
 * closed. JUnit creates a new instance for each test, so clicks starts empty every time.
 */
package ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.cy.widgetlibrary.base.AtyFragmentContainer;
import com.zalvarel.lordevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    private Activity activity;
    private final List<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
    }

    /**
     * Casts without a check, so the id must name a TextView in the dialog's layout.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void positiveButtonCallsItsListenerAndCloses() {
        Dialog dialog = new CustomDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("是否确定删除所选内容？")
                .setPositiveButton("删除", (d, which) -> clicks.add(which))
                .setNegativeButton("取消", (d, which) -> clicks.add(which))
                .show();
        assertTrue(dialog.isShowing());
        assertEquals("提示", text(dialog, R.id.title));
        assertEquals("是否确定删除所选内容？", text(dialog, R.id.message));
        // With both buttons set, the divider between them is visible; the one-button test expects
        // it gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_line).getVisibility());

        dialog.findViewById(R.id.positiveButton).performClick();

        // The listener receives DialogInterface.BUTTON_POSITIVE as which, exactly once.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonWithoutListenerStillCloses() {
        Dialog dialog = new CustomDialog.Builder(activity)
                .setMessage("登录已过期")
                .setPositiveButton("确定", (d, which) -> clicks.add(which))
                .setNegativeButton("取消", null)
                .show();

        dialog.findViewById(R.id.negativeButton).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void customLayoutIsHandedToTheCallbackAndAOneButtonDialogHidesTheOther() {
        List<View> inflated = new ArrayList<>();
        Dialog dialog = new CustomDialog.Builder(activity)
                .setTitle("退出登录")
                .setPositiveButton("确定", null)
                .showCustom(R.layout.token_timeout_dialog, inflated::add);

        assertEquals(1, inflated.size());
        assertEquals("退出登录", ((TextView) inflated.get(0).findViewById(R.id.title)).getText().toString());
        // With no negative button set, both the negative button and the divider are GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.view_line).getVisibility());
    }

    @Test
    public void singleItemDialogReportsItsItemAndCloses() {
        // SingleItemDialog reports the index of the clicked item, so its one item gives 0.
        SingleItemDialog dialog = new SingleItemDialog(activity, clicks::add);
        dialog.setContent("删除");
        dialog.show();
        TextView item = dialog.findViewById(R.id.tvContent);
        assertEquals("删除", item.getText().toString());

        item.performClick();

        assertEquals(List.of(0), clicks);
        assertFalse(dialog.isShowing());
        // The most recently shown dialog the shadow tracks must be closed as well after the item
        // is picked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
