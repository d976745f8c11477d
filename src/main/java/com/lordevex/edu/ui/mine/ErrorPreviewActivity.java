/*
 * Shows a page for a path and title passed in the intent, with a back button and a share icon. The
 * share icon's visibility is switched by Boolean events on the default EventBus. onCreate sets the
 * layout, registers for events, wires the views in initView and then reads the extras in initData;
 * onDestroy unregisters. Tapping the share icon hands the stored path and title to ShareHelper.
 */
package com.lordevex.edu.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.widgetlibrary.base.BaseFragmentActivity;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.lordevex.edu.util.ShareHelper;
import com.zalvarel.lordevex.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ErrorPreviewActivity extends BaseFragmentActivity {
    public static final String EXTRA_ERROR_PATH = "extra_error_path";
    public static final String EXTRA_ERROR_TITLE = "extra_error_title";

    public static void startFromActivity(Activity activity, String path, String title) {
        Intent intent = new Intent(activity, ErrorPreviewActivity.class);
        intent.putExtra(EXTRA_ERROR_PATH, path);
        intent.putExtra(EXTRA_ERROR_TITLE, title);
        activity.startActivity(intent);
    }

    /**
     * Unlike startFromActivity, this adds FLAG_ACTIVITY_NEW_TASK when the context is not an
     * Activity, as starting an activity from outside an Activity requires.
     */
    public static void startFromContext(Context context, String path, String title) {
        Intent intent = new Intent(context, ErrorPreviewActivity.class);
        intent.putExtra(EXTRA_ERROR_PATH, path);
        intent.putExtra(EXTRA_ERROR_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public View titleBar;
    public TextView tvTitle;
    public ImageView ivShare;

    public String path;
    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.activity_error_preview;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.rlTitle);
        tvTitle = findViewById(R.id.tvTitle);
        ivShare = findViewById(R.id.ivShare);
        // Pushes the title bar down by the status bar height. The cast assumes the bar's parent
        // gives it margin layout params.
        if (titleBar != null && titleBar.getLayoutParams() != null) {
            ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(this);
        }
        findViewById(R.id.ivBack).setOnClickListener(this::onBackClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_error_preview);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Receives every Boolean posted to the default bus while registered, delivered on the main
     * thread. True shows the share icon and false hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Boolean showShare) {
        if (showShare) {
            ivShare.setVisibility(View.VISIBLE);
        } else {
            ivShare.setVisibility(View.GONE);
        }
    }

    public void initData() {
        path = getIntent().getStringExtra(EXTRA_ERROR_PATH);
        title = getIntent().getStringExtra(EXTRA_ERROR_TITLE);
        // The lambda reads the path and title fields when tapped, not when it is set up.
        ivShare.setOnClickListener(v -> ShareHelper.share(activity, path, title));
        // A missing or empty title leaves the layout's own title text in place.
        if (title != null && !title.isEmpty()) {
            tvTitle.setText(title);
        }
    }

    private void onBackClick(View view) {
        finish();
    }
}
