/*
 * Activity that shows one web page in a CommDsBridgeWebView. The static start methods pack the URL
 * (null becomes empty) plus an optional full-screen flag or title into the intent. onCreate reads
 * those extras, picks the layout, wires the back button and JsBridge navigation, loads the URL and
 * sets the title. Back actions walk the WebView history before finishing. Activity results are
 * forwarded to the web view, and the web view is destroyed with the activity.
 */
package com.lordevex.edu.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.zalvarel.lordevex.R;
import com.nd.base.util.StringUtils;
import com.lordevex.edu.util.UserSession;

public class CommWebActivity extends CommonFragmentAty {


    private CommDsBridgeWebView webView;
    private String title;

    /**
     * Returns the URL unchanged when the token or URL is empty or the token text already appears
     * anywhere in it. Otherwise the token becomes the first query parameter: with token "t",
     * "a/b?x=1" becomes "a/b?token=t&x=1" and "a/b" becomes "a/b?token=t".
     */
    private static String appendToken(String url) {
        String token = UserSession.getToken();
        if (TextUtils.isEmpty(token)) {
            return url;
        }
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!url.contains(token)) {
            if (url.contains("?")) {
                return url.replaceFirst("\\?", "?token=" + token + "&");
            } else {
                url += "?token=" + token;
            }
        }
        return url;
    }

    /**
     * Steps back through the page history and finishes only when there is no history left.
     */
    private void goBackOrFinish() {
        if (webView.getRealWebView().canGoBack()) {
            webView.getRealWebView().goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before super so the web view sees every result.
        if (webView != null) {
            webView.dispatchActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    /** 跳转到指定的webview的url */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CommWebActivity.class);
        intent.putExtra("url", StringUtils.nullToEmpty(url));
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the full-screen layout, where no title view is connected.
     */
    public static void startFullScreen(Context context, String url) {
        Intent intent = new Intent(context, CommWebActivity.class);
        intent.putExtra("url", StringUtils.nullToEmpty(url));
        intent.putExtra("fullScreen", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The title is shown only in the normal layout.
     */
    public static void startWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, CommWebActivity.class);
        intent.putExtra("url", StringUtils.nullToEmpty(url));
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = StringUtils.nullToEmpty(getIntent().getStringExtra("url"));
        boolean isFullScreen = getIntent().getBooleanExtra("fullScreen", false);

        // Both layouts must contain ivBack and webContainer; tvTitle is used only in the normal
        // one.
        setContentView(isFullScreen ? R.layout.activity_comm_web_fullscreen : R.layout.activity_comm_web);

        View ivBack = findView(R.id.ivBack);
        if(isFullScreen) {
            setupStatusBar();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivBack.getLayoutParams();
            // Moves the back button down by the status bar height so it sits below the status bar.
            params.topMargin = StatusBarUtils.getStatusBarHeight(activity);
        }

        webView = findViewById(R.id.webContainer);
        if(!isFullScreen) {
            // Passes the title view to the web view's chrome client; it is skipped in full screen,
            // where tvTitle is not used.
            webView.setTitleView(findView(R.id.tvTitle));
        }

        // Same behaviour as goBackOrFinish.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.getRealWebView().canGoBack()) {
                    webView.getRealWebView().goBack();
                } else {
                    finish();
                }
            }
        });
        // From the page, onBack walks the history first, but onClose finishes at once regardless
        // of history.
        webView.setBridgeClient(new JsBridge(activity, webView.getRealWebView(), new JsBridge.Navigation() {
            @Override
            public void onBack() {
                goBackOrFinish();
            }

            @Override
            public void onClose() {
                finish();
            }
        }));


        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // A non-empty title extra replaces whatever tvTitle shows at this point.
        title = StringUtils.nullToEmpty(getIntent().getStringExtra("title"));
        if (!isFullScreen && !TextUtils.isEmpty(title)) {
            ((TextView) findView(R.id.tvTitle)).setText(title);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before the view was found.
        if (webView != null) {
            webView.destroyWebView();
        }
    }
}
