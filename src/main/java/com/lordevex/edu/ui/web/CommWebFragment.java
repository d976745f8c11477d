/*
 * Fragment version of the shared web screen. newInstance stores the URL and title in arguments,
 * and initViews reads them, registers a JsBridge whose navigation calls the fragment's back
 * handling, and loads the URL. back pops the fragment back stack or, when the stack is empty, lets
 * a close listener or the activity finish handle closing. Activity results and destruction are
 * forwarded to the CommDsBridgeWebView.
 */
package com.lordevex.edu.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cy.widgetlibrary.base.BaseFragment;
import com.zalvarel.lordevex.R;
import com.nd.base.util.StringUtils;

public class CommWebFragment extends BaseFragment {

    private CommDsBridgeWebView webView;
    private String title;

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * When set, it replaces finishing the activity when the fragment closes with an empty back
     * stack.
     */
    private OnCloseListener closeListener;

    /**
     * Walks the page history before closing the fragment.
     */
    private void goBackOrClose() {
        if (webView.getRealWebView().canGoBack()) {
            webView.getRealWebView().goBack();
        } else {
            back();
        }
    }

    /**
     * A null URL is stored as empty, and initViews then skips loading.
     */
    public static CommWebFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString("url", StringUtils.nullToEmpty(url));
        args.putString("title", title);
        args.putBoolean("showAsk", false);
        args.putBoolean("showSearch", false);
        args.putBoolean("showClose", true);
        CommWebFragment fragment = new CommWebFragment();
        fragment.withArguments(args);
        return fragment;
    }

    protected void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void back() {
        // With an empty back stack the close listener takes priority over finishing the activity.
        // A null activity falls through to popBackStack.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            Activity currentActivity = activity;
            if (currentActivity != null) {
                if (closeListener != null) {
                    closeListener.onClose();
                    return;
                }
                currentActivity.finish();
                return;
            }
        }
        fragmentManager.popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            webView.dispatchActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroyWebView();
        }
    }

    public void setCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    private void initViews(View view) {
        // Arguments must be set, as newInstance does, because getArguments() is dereferenced
        // directly.
        String url = StringUtils.nullToEmpty(getArguments().getString("url"));

        webView = findView(R.id.webContainer);
        // onBack walks history first; onClose closes immediately.
        webView.setBridgeClient(new JsBridge(activity, webView.getRealWebView(), new JsBridge.Navigation() {
            @Override
            public void onBack() {
                goBackOrClose();
            }

            @Override
            public void onClose() {
                back();
            }
        }));

        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
        title = StringUtils.nullToEmpty(getArguments().getString("title"));

    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comm_web;
    }
}
