/*
 * Checks BaseListAdapter's edits to its backing list: prependItems puts items before the existing
 * ones, even when the list is empty, and insertItems places them at the given index.
 */
package com.cy.widgetlibrary.base;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    @Test
    public void itemsArePrependedToAnEmptyListAndInsertedAtItsEnd() {
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(RuntimeEnvironment.getApplication(), new ArrayList<>()) {
            @Override
            protected View createItemView(int position, View contentView, ViewGroup parentView, String item) {
                // No row is ever built here, so a null view is enough.
                return null;
            }
        };
        // Trace: [] → [b]; inserting at index 1, which equals the size, appends → [b, c];
        // prepending gives [a, b, c].
        adapter.prependItems(List.of("b"));
        adapter.insertItems(List.of("c"), 1);
        adapter.prependItems(List.of("a"));

        assertEquals(List.of("a", "b", "c"), adapter.getItems());
    }
}
