/*
 * Runs MainActivity under Robolectric to check its two tabs, its start extras, the back-button
 * exit and the home page reloads. Each test starts logged out and builds the activity through
 * start, which also drains the main looper so posted fragment work has run. tearDown winds the
 * controller down if a test built one. Tab checks go through shownTab, which looks only at whether
 * each fragment is hidden, so switching tabs shows and hides fragments instead of replacing them.
 */
package com.lordevex.edu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.net.bean.LordeVexUserInfoBean;
import com.lordevex.edu.ui.web.CommDsBridgeWebView;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.lordevex.edu.util.UserSession;
import com.zalvarel.lordevex.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void loggedOut() {
        // UserSession state outlives a test, so clearing it stops a login in one test from
        // changing what the tabs show in the next.
        UserSession.clearUser();
    }

    @After
    public void tearDown() {
        // The controller is null when a test never reached start, because start is the only place
        // it is set.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Returns the last fragment that is not hidden, or null if all are hidden. With exactly one
     * tab visible, this is the tab on screen.
     */
    private Fragment shownTab(MainActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown = f;
            }
        }
        return shown;
    }

    private WebView homeWebView(MainActivity activity) {
        // The home tab is taken to be the first fragment added. Its web container wraps the
        // WebView that the page loads into.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        return ((CommDsBridgeWebView) home.getView().findViewById(R.id.webContainer)).getRealWebView();
    }

    @Test
    public void tabsSwitchByTapByExtraAndByEvent() {
        MainActivity activity = start(new Intent());
        assertTrue(shownTab(activity) instanceof HomeFragment);

        activity.findViewById(R.id.userTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(activity) instanceof MySelfFragment);
        // While logged out, the mine tab shows its login prompt.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noLoginLayout).getVisibility());

        // newIntent delivers the extra the way it would arrive at an already running activity. Tab
        // 0 is home.
        controller.newIntent(new Intent().putExtra("tab", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(activity) instanceof HomeFragment);

        // A TabEvent posted on the default EventBus also switches tabs. Tab 1 is the mine tab.
        EventBus.getDefault().post(new MainActivity.TabEvent(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(activity) instanceof MySelfFragment);
    }

    @Test
    public void recreatingKeepsOneCopyOfEachTabAndTheTabShown() {
        start(new Intent());
        controller.get().findViewById(R.id.userTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity. Exactly two fragments afterwards shows the
        // restored tabs were not added a second time.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        int shown = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) shown++;
        }
        assertEquals(1, shown);
        assertTrue(shownTab(activity) instanceof MySelfFragment);
    }

    @Test
    public void urlExtraOpensThePageOnTop() {
        MainActivity activity = start(new Intent().putExtra("url", "https://page.example/a").putExtra("isFullScreen", true));
        // The url extra starts CommWebActivity on top while home stays the shown tab. isFullScreen
        // is passed on under the name fullScreen.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://page.example/a", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("fullScreen", false));
        assertTrue(shownTab(activity) instanceof HomeFragment);
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity activity = start(new Intent());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("再按一次返回键退出应用", toast.getText().toString());

        // At 2.1 s after the first press, the two-second window has closed, so this press only
        // opens a new window. The press 1 s later falls inside that window and finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeTabLoadsTheHomePageAndReloadsWhenLoginChanges() {
        MainActivity activity = start(new Intent());
        WebView webView = homeWebView(activity);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(UrlConfig.webBaseUrl() + "home?t="));

        // Loading a blank page marks the WebView, so a reload can be told apart from nothing
        // happening.
        webView.loadUrl("about:blank");
        controller.pause().resume();
        // A pause and resume with no change in login state leaves the page alone.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        // Saving a user changes the login state, so the next resume loads the home URL with its t
        // parameter again.
        UserSession.saveUser(new Gson().fromJson("{\"token\":\"t1\"}", LordeVexUserInfoBean.class));
        controller.pause().resume();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(UrlConfig.webBaseUrl() + "home?t="));
    }
}
