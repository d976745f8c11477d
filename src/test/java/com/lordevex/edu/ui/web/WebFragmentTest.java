/*
 * Checks that WebFragment.start opens the fragment in a new AtyFragmentContainer screen, not in
 * the calling one. The intent it starts is captured from the host and used to build that second
 * container. After the looper is idled, the fragment's web container must have loaded the given
 * url.
 */
package com.lordevex.edu.ui.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cy.widgetlibrary.base.AtyFragmentContainer;
import com.zalvarel.lordevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Test
    public void startOpensTheFragmentInItsOwnScreenAndLoadsTheUrl() {
        AtyFragmentContainer host = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
        // start() only starts an activity, so the intent is read back from the host's shadow.
        WebFragment.start(host, "https://h5.app.example/about");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AtyFragmentContainer.class.getName(), started.getComponent().getClassName());

        AtyFragmentContainer screen = Robolectric.buildActivity(AtyFragmentContainer.class, started).setup().get();
        // Running the looper commits the fragment, so its CommDsBridgeWebView is in the layout and
        // has loaded the url.
        shadowOf(Looper.getMainLooper()).idle();
        CommDsBridgeWebView web = screen.findViewById(R.id.webContainer);
        assertEquals("https://h5.app.example/about", shadowOf(web.getRealWebView()).getLastLoadedUrl());
    }
}
