/*
 * Shows the home web page and reloads it when the user's login state has changed since the page
 * was last loaded. The state is sampled when the fragment is created and compared each time it
 * resumes or is shown again.
 */
package com.lordevex.edu.main;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.ui.web.CommWebFragment;
import com.lordevex.edu.util.UserSession;

public class HomeFragment extends CommWebFragment {
    /**
     * Login state as of the last load. onResume compares the current session state against it.
     */
    boolean loggedInState;

    public static HomeFragment newInstance() {
        Bundle bundle = new Bundle();
        HomeFragment fragment = new HomeFragment();
        bundle.putString("url", UrlConfig.urlWithTimestamp());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loggedInState = UserSession.isLoggedIn();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing through a fragment transaction does not resume the fragment, so
        // becoming visible runs the reload check by hand.
        if (!isHidden()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the page when the login state changed since the last load
        if (UserSession.isLoggedIn()!=loggedInState){
            loadUrl(UrlConfig.urlWithTimestamp());
            loggedInState = UserSession.isLoggedIn();
        }
    }
}
