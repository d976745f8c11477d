/*
 * Fragment that loads a single URL from its arguments into a CommDsBridgeWebView. start opens it
 * through the host activity's startFragment, passing the URL under "url".
 */
package com.lordevex.edu.ui.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cy.widgetlibrary.base.BaseFragment;
import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.zalvarel.lordevex.R;

public class WebFragment extends BaseFragment {

    public static void start(CommonFragmentAty activity, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        activity.startFragment(WebFragment.class, args);
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommDsBridgeWebView webContainer = view.findViewById(R.id.webContainer);
        // Missing arguments or an empty URL leave the page blank. Unlike CommWebFragment, no
        // JsBridge is registered here.
        if (getArguments() != null) {
            String url = getArguments().getString("url");
            if (!TextUtils.isEmpty(url)) {
                webContainer.loadUrl(url);
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_comm_web;
    }
}
