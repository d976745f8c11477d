/*
 * Hosts two bottom tabs, the home web page and the personal page, and switches between them by
 * hiding and showing fragments in one container. Checking a radio button drives selectTab, which
 * picks the fragment by position and hands it to switchFragment. Startup, tab events and the "tab"
 * intent extra all select a tab by checking its button rather than by switching directly. EventBus
 * events either select a tab or make the visible tab re-run its onResume checks. The activity can
 * also open a web page on top at launch, and it needs two back presses within two seconds to exit.
 */
package com.lordevex.edu.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.nd.base.util.ToastUtils;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.lordevex.edu.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends CommonFragmentAty {

    private RadioGroup tabRadioGroup;
    private View homeTabView;
    private View userTabView;
    private View currentTabView;
    private HomeFragment homeFragment;
    private MySelfFragment mySelfFragment;
    private FragmentManager fragmentManager;
    /**
     * Index 0 is the home fragment and index 1 the personal fragment; selectTab relies on this
     * order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Fragment currently shown, or null before the first tab is selected. It is also the only
     * receiver of forwarded activity results.
     */
    private Fragment currentFragment = null;

    public static void start(Activity mContext) {
        Intent intent = new Intent(mContext, MainActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A non-empty "url" extra, as set by startWithUrl, opens that page in a web activity above
        // this one, while the tabs are still built underneath.
        String scheme_url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(scheme_url)) {
            boolean isFullScreen = getIntent().getBooleanExtra("isFullScreen", false);
            if (isFullScreen) {
                CommWebActivity.startFullScreen(activity, scheme_url);
            } else {
                CommWebActivity.start(activity, scheme_url);
            }
        }

        setupStatusBar();

        // Must run before any tab is checked, since the checked-change listener reads the
        // fragments list.
        initFragments();
        homeTabView = findViewById(R.id.homeTab);
        userTabView = findViewById(R.id.userTab);

        tabRadioGroup = findViewById(R.id.radioGroup);
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectTab(checkedId);
            }
        });
        // Assigned before the home button is checked below, because checking it fires the listener
        // at once and switchFragment needs the manager.
        fragmentManager = getSupportFragmentManager();

        ((RadioButton) homeTabView).setChecked(true);
        // Registered here and unregistered in onDestroy, so the tab and token-timeout events reach
        // only a live activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventChangTab(TabEvent event) {
        if (event.tab == 0) {
            ((RadioButton) homeTabView).setChecked(true);
        } else if (event.tab == 1) {
            ((RadioButton) userTabView).setChecked(true);
        }
    }

    @Subscribe
    public void onEventTokenTimeout(TokenTimeoutEvent event) {
        if (currentTabView == homeTabView) {
            if (homeFragment != null) {
                homeFragment.onResume();
            }
        } else {
            if (mySelfFragment != null) {
                mySelfFragment.onResume();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("tab")) {
            int tab = intent.getIntExtra("tab", 0);
            if (tab == 0) {
                if (homeTabView != null) {
                    ((RadioButton) homeTabView).setChecked(true);
                    return;
                }
            }
            if (tab == 1) {
                if (userTabView != null) {
                    ((RadioButton) userTabView).setChecked(true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Maps the checked button id to a list position. An unknown id keeps position 0 and leaves
     * currentTabView as it was.
     */
    private void selectTab(int id) {
        Fragment targetFragment = null;
        int pos = 0;
        if (id == R.id.homeTab) {
            currentTabView = homeTabView;
            pos = 0;
        } else if (id == R.id.userTab) {
            currentTabView = userTabView;
            pos = 1;
        }
        targetFragment = fragments.get(pos);
        switchFragment(currentFragment, targetFragment);
    }

    /**
     * Does nothing when the target is already current. Otherwise it hides the old fragment and
     * either adds the target to the container on first use or shows it again, so each tab keeps
     * its state while hidden. Committing with state loss allowed lets the switch go through even
     * after the activity's state is saved.
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment) {
        if (fromFragment != toFragment) {
            this.currentFragment = toFragment;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!toFragment.isAdded()) {
                if (fromFragment != null) {
                    transaction.hide(fromFragment);
                }
                if (toFragment != null) {
                    transaction.add(R.id.mainContent, toFragment).commitAllowingStateLoss();
                }
            } else {
                if (fromFragment != null) {
                    transaction.hide(fromFragment);
                }
                if (toFragment != null) {
                    transaction.show(toFragment).commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds fresh fragments, then swaps in any of the same type the manager already holds, so the
     * list ends with exactly home followed by personal.
     */
    private void initFragments() {
        fragments.clear();
        homeFragment = HomeFragment.newInstance();
        mySelfFragment = MySelfFragment.newInstance();
        // After a recreation the manager has already restored both tabs, so those are reused
        // rather than adding a second copy of each.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof HomeFragment) {
                homeFragment = (HomeFragment) restored;
            } else if (restored instanceof MySelfFragment) {
                mySelfFragment = (MySelfFragment) restored;
            }
        }
        fragments.add(homeFragment);
        fragments.add(mySelfFragment);
    }

    /**
     * Posted on EventBus to switch tabs; tab holds the position, 0 or 1.
     */
    public static class TabEvent {
        int tab;

        public TabEvent(int tab) {
            this.tab = tab;
        }
    }

    /**
     * Posted on EventBus to make the visible tab re-check login state; it carries no data.
     */
    public static class TokenTimeoutEvent {
    }

    /**
     * Opens the main screen. When a user is logged in but has an empty identity, it also passes
     * the login-who page and the full-screen flag, which onCreate uses to open that page on top.
     */
    public static void startWithUrl(Activity activity) {
        String url = null;
        if (UserSession.isLoggedIn() && TextUtils.isEmpty(UserSession.getUser().identity)) {
            url = UrlConfig.loginWhoUrl();
        }
        Intent intent = new Intent(activity, MainActivity.class);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
            intent.putExtra("isFullScreen", true);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the main screen asking for a tab. The extra is read only in onNewIntent, since
     * onCreate does not read it and selects home.
     */
    public static void startWithTab(Activity activity, int tab) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tab", tab);
        activity.startActivity(intent);
    }

    /**
     * True during the two seconds after a first back press.
     */
    private boolean exitPending = false;

    /**
     * A first press sets the flag, shows a toast and clears the flag 2000 ms later. A second press
     * within that window finishes the activity and ends the process 500 ms after that.
     */
    private void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            ToastUtils.showCustomToast("再按一次返回键退出应用");
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000L);
        } else {
            finish();
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 500L);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }
}
