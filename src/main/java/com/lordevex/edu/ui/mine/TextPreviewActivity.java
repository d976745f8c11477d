/*
 * Shows a text file whose path and display name arrive as intent extras, reading the file on a
 * background thread and posting the text to the content view on the UI thread. initView binds the
 * views, seeds the font size from the content view, starts the load and routes touches on the text
 * into a ScaleGestureDetector. That detector's listener then scales currentTextSize within fixed
 * bounds. Boolean events on the default EventBus show or hide the share button; the subscription
 * is registered in onCreate and removed in onDestroy.
 */
package com.lordevex.edu.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.widgetlibrary.base.BaseFragmentActivity;
import com.zalvarel.lordevex.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import com.lordevex.edu.util.ShareHelper;
import com.nd.base.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextPreviewActivity extends BaseFragmentActivity {

    public TextView titleView;
    public TextView contentView;

    public ScaleGestureDetector scaleDetector;

    public ImageView shareButton;

    /**
     * All four sizes are in sp. initView overwrites the initial and current values with the
     * content view's real size, and pinch zoom then scales currentTextSize between minTextSize and
     * maxTextSize.
     */
    public float initialTextSize = 12f;
    public float currentTextSize = 12f;
    public float minTextSize = 8f;
    public float maxTextSize = 32f;
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_FILE_NAME = "extra_file_name";

    @Override
    public int getLayoutId() {
        return R.layout.activity_text_preview;
    }

    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (contentView == null) return false;
            
            // The scale factor is relative to the last handled event, so sizes compound: 12 sp at
            // factor 1.1 becomes 13.2 sp.
            float scale = detector.getScaleFactor();
            float newTextSize = currentTextSize * scale;
            
            // A step that would leave 8–32 sp is dropped rather than clamped; from 31 sp at 1.1
            // the result 34.1 sp is rejected and the size stays at 31.
            if (newTextSize >= minTextSize && newTextSize <= maxTextSize) {
                currentTextSize = newTextSize;
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize);
            }
            
            // Returning true marks the event handled, so a rejected step is discarded instead of
            // accumulating into the next factor.
            return true;
        }
    }

    @Override
    public void initView() {
        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        String fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);

        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        shareButton = findViewById(R.id.ivShare);

        if (titleView != null) {
            titleView.setText(fileName);
        }

        if (contentView != null) {
            // getTextSize is in pixels; dividing by density gives the value later passed as sp,
            // e.g. 36 px at density 3 gives 12.
            initialTextSize = contentView.getTextSize() / getResources().getDisplayMetrics().density;
            currentTextSize = initialTextSize;

            loadContentAsync(filePath);
            scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener());
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    scaleDetector.onTouchEvent(event);
                    // Consuming every touch means the TextView's own onTouchEvent never runs, so
                    // only the scale detector sees gestures on it.
                    return true;
                }
            });
        }

        findViewById(R.id.ivBack).setOnClickListener(this::onBackClicked);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the path and name read from the intent when the view was set up.
                ShareHelper.share(activity, filePath, fileName);
            }
        });
    }

    public void initData() {

    }

    private void onBackClicked(View v) {
        finish();
    }

    public final void loadContentAsync(String filePath) {
        // The file is read off the main thread; both the text and the failure toast are posted
        // back through runOnUiThread.
        new Thread(() -> loadTextFile(filePath)).start();
    }

    private void loadTextFile(String filePath) {
        StringBuilder content = new StringBuilder();
        // Reads with the platform default charset; try-with-resources closes the reader on both
        // success and failure.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(filePath)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a newline, so line endings are normalized
                // to \n and an empty file yields an empty string.
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            Log.e("TextPreviewActivity", "读取文本文件失败", e);
            runOnUiThread(() -> ToastUtils.show("读取文件失败"));
            // On failure the view is left untouched and only the toast is shown.
            return;
        }

        // 将内容传回主线程
        runOnUiThread(() -> setContentText(content.toString()));
    }

    private void setContentText(String text) {
        if (contentView != null) {
            contentView.setText(text);
        }
    }

    public static void start(Context context, String filePath, String fileName) {
        Intent intent = new Intent(context, TextPreviewActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task, since there is no
            // calling task to join.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Boolean showShare) {
        if (showShare) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

}
