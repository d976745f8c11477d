/*
 * Checks that AtyFragmentContainer builds the fragment named in its intent extra, and that
 * BaseFragment inflates getLayoutId before it calls initViews and then initData. RecordingFragment
 * logs each hook with whether the layout's view was found and whether the activity field was
 * already set. host starts the container and returns the fragment held in its container view. The
 * container passes its remaining extras on as the fragment's arguments, and when there are none
 * the fragment gets null.
 */
package com.cy.widgetlibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cy.widgetlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Logs the hooks in call order, as "initViews <view found> <activity set>" and then
     * "initData".
     */
    public static class RecordingFragment extends BaseFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_common_error;
        }

        @Override
        protected void initViews(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            calls.add("initViews " + (contentView.findViewById(R.id.tv_error_message) != null) + " " + (activity != null));
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
            calls.add("initData");
        }
    }

    private RecordingFragment host(Intent intent) {
        AtyFragmentContainer activity = Robolectric.buildActivity(AtyFragmentContainer.class, intent).setup().get();
        // Idling the main looper runs pending fragment transactions, so the fragment is attached
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecordingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frmFragmentContainer);
    }

    @Test
    public void containerHostsTheNamedFragmentWhichInflatesThenRunsInitViewsAndInitData() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtyFragmentContainer.class)
                .putExtra(AtyFragmentContainer.EXTRA_FRAGMENT_CLASS_NAME, RecordingFragment.class.getName())
                .putExtra("url", "about:blank");

        RecordingFragment fragment = host(intent);

        assertEquals(Arrays.asList("initViews true true", "initData"), fragment.calls);
        assertTrue(fragment.getView().findViewById(R.id.iv_error_icon) != null);
        assertEquals("about:blank", fragment.getArguments().getString("url"));
        // A size of 1 shows that the class-name extra is dropped and only url is passed on.
        assertEquals(1, fragment.getArguments().size());
    }

    @Test
    public void fragmentWithoutOtherExtrasGetsNoArguments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtyFragmentContainer.class)
                .putExtra(AtyFragmentContainer.EXTRA_FRAGMENT_CLASS_NAME, RecordingFragment.class.getName());

        // With the class-name extra as the only extra, the fragment gets no Bundle at all rather
        // than an empty one.
        assertNull(host(intent).getArguments());
    }
}
