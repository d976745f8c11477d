/*
 * Shows a list of image paths in a swipeable ViewPager under a title bar with back and share
 * buttons. The static launchers put the path list, the start index and a title into an Intent.
 * onCreate binds the views, then loadImages reads those extras back, wires the share button,
 * builds the adapter and moves to the start index. Between onCreate and onDestroy the activity
 * listens on the default EventBus for a Boolean that shows or hides the share button.
 */
package com.lordevex.edu.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.zalvarel.lordevex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lordevex.edu.ui.mine.adapter.ImageAdapter;
import com.lordevex.edu.ui.mine.adapter.ItemListeners;
import com.lordevex.edu.ui.mine.adapter.WrappedPagerAdapter;
import com.lordevex.edu.util.ShareHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片预览
 */
public final class ImagePreviewActivity extends CommonFragmentAty implements ViewPager.OnPageChangeListener,
        ItemListeners.OnItemClickListener {
    /**
     * 图片地址列表
     */
    public static final String EXTRA_IMAGE_LIST = "imageList";
    /**
     * 图片地址默认选中位置
     */
    public static final String EXTRA_IMAGE_INDEX = "imageIndex";

    /**
     * Wraps one path in a one-element list and opens it with an empty title and start index 0.
     */
    public static void startSingle(Context context, String singleImage) {
        ArrayList<String> list = new ArrayList<>(1);
        list.add(singleImage);
        startWithList(context, list,"");
    }

    public static void startWithList(Context context, List<String> imageList,String imgTitle) {
        startWithIndex(context, imageList, 0,imgTitle);
    }

    /**
     * A null or empty list opens nothing. The index is not range-checked here; loadImages ignores
     * an index at or past the end of the list.
     */
    public static void startWithIndex(Context context, List<String> imageList, int index,String imgTitle) {
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // 图片超过 2000 张时只传递选中的那一张
        if (imageList.size() > 2000) {
             imageList = Collections.singletonList(imageList.get(index));
        }
        // A list that is not an ArrayList, including the singleton list made above, is copied into
        // a new ArrayList. loadImages reads the extra back with getStringArrayListExtra.
        if (imageList instanceof ArrayList) {
            intent.putExtra(EXTRA_IMAGE_LIST, (ArrayList<String>) imageList);
        } else {
            intent.putExtra(EXTRA_IMAGE_LIST, new ArrayList<>(imageList));
        }
        intent.putExtra(EXTRA_IMAGE_INDEX, index);
        intent.putExtra("imgTitle", imgTitle);
        // Starting an activity from a non-Activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public ViewPager viewPager;
    public ImageAdapter imagePagerAdapter;

    public ImageView backButton;
    public TextView titleView;
    public ImageView shareButton;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // Registration is undone in onDestroy, and the subscriber writes to shareButton, which
        // initViews assigns.
        EventBus.getDefault().register(this);
        initViews();
        loadImages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Detaches the page listener that loadImages attaches when there are 10 or more images.
        viewPager.removeOnPageChangeListener(this);
    }

    /**
     * Relies on initViews having run, because it writes to titleView, shareButton and viewPager.
     */
    public final void loadImages() {
        ArrayList<String> imageList = getIntent().getStringArrayListExtra(EXTRA_IMAGE_LIST);
        String imgTitle=getIntent().getStringExtra("imgTitle");
        titleView.setText(imgTitle);
        // Every share click sends the first path in the list, whichever page is showing, and uses
        // that file's name as the share name.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(ImagePreviewActivity.this,imageList.get(0),new File(imageList.get(0)).getName());
            }
        });
        // With no usable list the activity closes. The share listener set above is already in
        // place by then.
        if (imageList == null || imageList.isEmpty()) {
            finish();
            return;
        }
        imagePagerAdapter = new ImageAdapter(this);
        imagePagerAdapter.setData(imageList);
        imagePagerAdapter.setItemClickListener(this);
        viewPager.setAdapter(new WrappedPagerAdapter(imagePagerAdapter));
        // A single image needs no page listener or start position. From 2 to 9 images the start
        // page is set, but no page listener is added.
        if (imageList.size() != 1) {
            if (imageList.size() >= 10) {
                viewPager.addOnPageChangeListener(this);
            }
            int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
            // An out-of-range index leaves the pager on page 0. For example, index 5 with 3 images
            // does nothing here.
            if (index < imageList.size()) {
                viewPager.setCurrentItem(index);
                // The start page is also reported to onPageSelected directly, besides any listener
                // callback.
                onPageSelected(index);
            }
        }
    }

    public final void initViews() {
        backButton = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.tvTitle);
        shareButton = findViewById(R.id.ivShare);
        viewPager = findViewById(R.id.vp_image_preview_pager);
        // The back arrow closes the activity the same way the system back action does.
        backButton.setOnClickListener(view -> finish());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onPageSelected(final int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
    }
    /**
     * Runs on the main thread. true makes the share button VISIBLE; false makes it GONE, so it
     * takes no layout space.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(Boolean showShare) {
            if (showShare){
                shareButton.setVisibility(View.VISIBLE);
            }else {
                shareButton.setVisibility(View.GONE);
            }
    }
}
